/*
 * Checks that starting MainActivity hands it to FrameworkWrapper, and that runOnUiThread called on
 * the main thread runs its action before returning. It also checks that a CloudStorageManager fire
 * method reaches the shadowed native method with object, code, identifier, arguments and data
 * unchanged.
 */
package com.hg.pacificfront;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.framework.CloudStorageManager;
import com.hg.framework.FrameworkWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowNativeMessageHandler;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startHandsActivityToFramework() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(activity, FrameworkWrapper.getActivity());
		final boolean[] ran = {false};
		FrameworkWrapper.getActivity().runOnUiThread(() -> ran[0] = true);
		assertTrue(ran[0]);
	}

	@Test
	public void fireMethodReachesNativeSide() {
		// The recorded list is static and may hold callbacks from other tests, so it is emptied
		// first.
		ShadowNativeMessageHandler.CALLBACKS.clear();
		CloudStorageManager.configure(7);
		CloudStorageManager.fireCreateNativeCoverImage("cloud", "slot1", new byte[] {1, 2});
		ShadowNativeMessageHandler.Callback callback = ShadowNativeMessageHandler.CALLBACKS.get(0);
		assertEquals(7, callback.callbackObject);
		// Code 16 is the cover image callback; the snapshot identifier is its single argument and
		// the image bytes travel as data.
		assertEquals(16, callback.callback);
		assertEquals("cloud", callback.callbackID);
		assertArrayEquals(new String[] {"slot1"}, callback.args);
		assertArrayEquals(new byte[] {1, 2}, callback.data);
	}
}
