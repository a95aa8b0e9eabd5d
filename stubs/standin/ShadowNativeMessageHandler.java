// Stand-in for the game's native engine on the receiving side: a Robolectric shadow of
// NativeMessageHandler's native method that prints each callback and keeps it for tests.
package standin;

import com.hg.framework.NativeMessageHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeMessageHandler.class)
public class ShadowNativeMessageHandler {
	public static class Callback {
		public final int callbackObject, callback;
		public final String callbackID;
		public final String[] args;
		public final byte[] data;

		Callback(int callbackObject, int callback, String callbackID, String[] args, byte[] data) {
			this.callbackObject = callbackObject;
			this.callback = callback;
			this.callbackID = callbackID;
			this.args = args;
			this.data = data;
		}

		@Override
		public String toString() {
			return "callback object=" + callbackObject + " code=" + callback + " id=" + callbackID + " args=" + Arrays.toString(args)
					+ " data=" + (data == null ? "null" : data.length + " bytes \"" + new String(data, StandardCharsets.UTF_8) + "\"");
		}
	}

	public static final List<Callback> CALLBACKS = new ArrayList<Callback>();

	/**
	 * Instead of passing the call into the native engine, this keeps it in CALLBACKS, which keeps
	 * growing until a test clears it.
	 */
	@Implementation
	protected static void nativeCallback(int callbackObject, int callback, String callbackID, String[] args, byte[] data) {
		Callback received = new Callback(callbackObject, callback, callbackID, args, data);
		CALLBACKS.add(received);
		System.out.println("  " + received);
	}
}
