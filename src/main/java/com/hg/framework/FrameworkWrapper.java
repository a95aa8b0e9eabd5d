package com.hg.framework;

import android.app.Activity;
import android.os.Looper;

public class FrameworkWrapper {
	private static Activity sActivity = null;

	/**
	 * Called by the launcher Activity's onCreate, before the native game makes any call.
	 */
	public static void setActivity(Activity activity) {
		sActivity = activity;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	public static String getThreadInfo() {
		Thread thread = Thread.currentThread();
		return thread.getName() + " (" + thread.getId() + ")" + ((Looper.myLooper() == Looper.getMainLooper()) ? ", main thread" : "");
	}
}
