/*
 * Keeps named interstitial ad backends, which are created by reflection from a class name, and
 * forwards the game's calls to them on the UI thread. isInterstitialReady is the exception and is
 * answered on the caller's thread. Backends report outcomes through the fire methods. Each fire
 * method sends a callback code, an identifier and optional string arguments to the native side,
 * addressed to the object set by configure. The backend map and the callback object are static
 * fields shared by all callers.
 */
package com.hg.framework;

import java.util.HashMap;
import java.util.function.Consumer;

public class InterstitialManager {
	public enum InterstitialRequestStatus {
		INTERSTITIAL_FAILED,
		INTERSTITIAL_AVAILABLE,
		INTERSTITIAL_REQUESTED,
	};

	/**
	 * Ordinals are sent as the error argument of the failure callback.
	 */
	public enum InterstitialErrors {
		/**
		 * Declaration order fixes the values: UNKNOWN is 0 and NETWORK is 1.
		 */
		INTERSTITIAL_ERROR_UNKNOWN,
		INTERSTITIAL_ERROR_NETWORK,
	};

	/**
	 * Ordinals are sent as callback codes.
	 */
	private enum InterstitialCallbacks {
		/**
		 * Codes follow declaration order: received is 0, rewarded 1, failed 2 and dismissed 3, and
		 * the tests read these numbers back. Adding or reordering constants changes what native
		 * code receives.
		 */
		CALLBACK_ON_INTERSTITIAL_RECEIVED,
		CALLBACK_ON_REWARDED_INTERSTITIAL_RECEIVED,
		CALLBACK_ON_FAILED_TO_RECEIVE_INTERSTITIAL,
		CALLBACK_ON_INTERSTITIAL_DISMISSED,
	};

	private static HashMap<String, InterstitialBackend> sBackends = new HashMap<String, InterstitialBackend>();
	/**
	 * Native object handle passed with every callback. It stays 0 until configure runs and is read
	 * when a callback fires, so a later configure applies to every callback sent after it.
	 */
	private static int sCallbackObject = 0;

	public static void configure(int callbackObject) {
		sCallbackObject = callbackObject;
	}

	/**
	 * The class needs a public constructor taking (String, HashMap); false when reflection fails.
	 */
	public static boolean create(String name, String classname, HashMap<String, String> params) {
		try {
			// Putting a backend under an existing name replaces the old one without calling its
			// dispose.
			sBackends.put(name, (InterstitialBackend)Class.forName(classname).getConstructor(String.class, HashMap.class).newInstance(name, params));
			return true;
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Backend calls are posted to the UI thread; unknown names are ignored with no callback.
	 */
	private static void runOnUiThread(final InterstitialBackend backend, final Consumer<InterstitialBackend> call) {
		if (backend != null) {
			// Called from the main thread, Activity.runOnUiThread runs the call before returning;
			// from any other thread it is queued.
			FrameworkWrapper.getActivity().runOnUiThread(() -> call.accept(backend));
		}
	}

	public static void init(String name) {
		runOnUiThread(sBackends.get(name), InterstitialBackend::init);
	}

	/**
	 * Removed from the map at once, so later calls find no backend.
	 */
	public static void dispose(String name) {
		runOnUiThread(sBackends.remove(name), InterstitialBackend::dispose);
	}

	public static boolean isInterstitialReady(String name) {
		InterstitialBackend backend = sBackends.get(name);
		// Not posted: the backend is asked on the calling thread, and an unknown or disposed name
		// gives false.
		return backend != null && backend.isInterstitialReady();
	}

	public static void requestInterstitial(String name) {
		runOnUiThread(sBackends.get(name), InterstitialBackend::requestInterstitial);
	}

	public static void showInterstitial(String name) {
		runOnUiThread(sBackends.get(name), InterstitialBackend::showInterstitial);
	}

	public static void fireOnInterstitialReceived(String callbackID) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, InterstitialCallbacks.CALLBACK_ON_INTERSTITIAL_RECEIVED.ordinal(), callbackID);
	}

	public static void fireOnRewardedInterstitialReceived(String callbackID, int reward) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, InterstitialCallbacks.CALLBACK_ON_REWARDED_INTERSTITIAL_RECEIVED.ordinal(), callbackID, new String[] {String.valueOf(reward)} );
	}

	public static void fireOnFailedToReceiveInterstitial(String callbackID, InterstitialErrors error) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, InterstitialCallbacks.CALLBACK_ON_FAILED_TO_RECEIVE_INTERSTITIAL.ordinal(), callbackID, new String[] {String.valueOf(error.ordinal())} );
	}

	public static void fireOnInterstitialDismissed(String callbackID) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, InterstitialCallbacks.CALLBACK_ON_INTERSTITIAL_DISMISSED.ordinal(), callbackID);
	}
}
