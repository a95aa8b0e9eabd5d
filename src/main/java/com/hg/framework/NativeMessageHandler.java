/*
 * Sends every Java-side callback into the game's native engine through a single native method. The
 * shorter overloads pass null for the missing argument array and data, so the receiver sees null
 * rather than empty values.
 */
package com.hg.framework;

public class NativeMessageHandler {
	public static void fireNativeCallback(int callbackObject, int callback, String callbackID) {
		fireNativeCallback(callbackObject, callback, callbackID, null, null);
	}

	public static void fireNativeCallback(int callbackObject, int callback, String callbackID, String[] args) {
		fireNativeCallback(callbackObject, callback, callbackID, args, null);
	}

	public static void fireNativeCallback(int callbackObject, int callback, String callbackID, String[] args, byte[] data) {
		nativeCallback(callbackObject, callback, callbackID, args, data);
	}

	/**
	 * Implemented by the game's native engine.
	 */
	private static native void nativeCallback(int callbackObject, int callback, String callbackID, String[] args, byte[] data);
}
