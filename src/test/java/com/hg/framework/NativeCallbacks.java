package com.hg.framework;

import java.nio.charset.StandardCharsets;

import standin.ShadowNativeMessageHandler;

/**
 * What reached the native side since the last call: "code id args data;" for each callback, with
 * the arguments joined by commas and the data as text; a null argument list or data adds nothing.
 */
final class NativeCallbacks {
	static String received() {
		StringBuilder received = new StringBuilder();
		for (ShadowNativeMessageHandler.Callback callback : ShadowNativeMessageHandler.CALLBACKS) {
			received.append(callback.callback).append(' ').append(callback.callbackID)
					.append(callback.args == null ? "" : " " + String.join(",", callback.args))
					.append(callback.data == null ? "" : " " + new String(callback.data, StandardCharsets.UTF_8)).append(';');
		}
		ShadowNativeMessageHandler.CALLBACKS.clear();
		return received.toString();
	}
}
