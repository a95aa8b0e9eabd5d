/*
 * Wraps a subclass's request and show hooks in a small state machine that allows one outstanding
 * request at a time. requestInterstitial sets a pending flag and calls doRequestInterstitial. For
 * an asynchronous result it posts a timeout on the Handler made in init, so init must run first.
 * The subclass later reports through onInterstitialReceived or onInterstitialFailed, which cancel
 * that timer and clear the flag. Every outcome leaves through an InterstitialManager fire method.
 * Readiness needs both the cached flag and the subclass's own hasInterstitialReady check.
 */
package com.hg.framework;

import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

public abstract class AbstractInterstitialBackend implements InterstitialBackend {
	protected String mModuleIdentifier;
	protected String mLogTag;
	protected boolean mEnableDebugLogs;
	protected boolean mHasInterstitialReady;
	protected float mRequestTimeout;
	/**
	 * True from the start of a request until success, failure or timeout; while set, further
	 * requestInterstitial calls are dropped.
	 */
	protected boolean mHasPendingRequest;
	/**
	 * True only while mRequestTimer is posted on mHandler and not yet run or removed.
	 */
	private boolean mCancelTaskScheduled; 
	/**
	 * Handler() binds to the Looper of the thread that calls init, which is where the timeout will
	 * run.
	 */
	private Handler mHandler;
	
	public AbstractInterstitialBackend(final String identifier, HashMap<String, String> parameters) {
		mModuleIdentifier = identifier;
		mLogTag = "";
		mEnableDebugLogs = false;
		mHasInterstitialReady = false;
		// Seconds, not milliseconds: 10.0f becomes a postDelayed delay of 10000 ms.
		mRequestTimeout = 10.0f;
		mHasPendingRequest = false;
		mCancelTaskScheduled = false;
	}

	protected abstract InterstitialManager.InterstitialRequestStatus doRequestInterstitial();
	protected abstract boolean hasInterstitialReady();
	protected abstract boolean doShowInterstitial();
	
	public void init() {
		mHandler = new Handler();
	}

	public void dispose() {
	}

	protected int getInterstitialReward() {
		// by default, Interstitials give no reward
		// backend implementations can override this if rewarded Interstitials are supported
		return 0;
	}
	
	public boolean isInterstitialReady() {
		if (mEnableDebugLogs) {
			Log.i(mLogTag, mLogTag + "(" + mModuleIdentifier + "): isInterstitialReady()");
			Log.i(mLogTag, "  Has Interstitial: " + ((mHasInterstitialReady) ? "YES" : "NO"));
			Log.i(mLogTag, "  Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// The flag is cleared on show, so one received interstitial counts as ready only until it
		// is shown.
		return mHasInterstitialReady && hasInterstitialReady();
	}
	
	public void requestInterstitial() {
		if (mEnableDebugLogs) {
			Log.i(mLogTag, mLogTag + "(" + mModuleIdentifier + "): requestInterstitial()");
			Log.i(mLogTag, "  Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// A duplicate request while one is in flight gets no callback of its own; the outcome of
		// the first one answers both.
		if (mHasPendingRequest) return;
		
		// The receive and fail paths remove the timer through runOnUiThread, so the flag can still
		// be set here; removing it at once stops an old timeout from failing this new request.
		if (mCancelTaskScheduled) mCancelRequestTimer.run();
		
		// An interstitial already held is reported at once without asking the subclass again.
		if (mHasInterstitialReady && hasInterstitialReady()) {
			generateSuccessCallback();
		} else {
			mHasInterstitialReady = false;
			mHasPendingRequest = true;
			
			InterstitialManager.InterstitialRequestStatus status = doRequestInterstitial();
			switch (status) {
			case INTERSTITIAL_FAILED:
				mHasPendingRequest = false;
				InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
				break;

			case INTERSTITIAL_AVAILABLE:
				onInterstitialReceived();
				break;
				
			case INTERSTITIAL_REQUESTED:
				// doRequestInterstitial may already have called onInterstitialReceived or
				// onInterstitialFailed synchronously, which clears the pending flag; then no
				// timeout is posted.
				if (mHasPendingRequest) {
					// The cast truncates: a timeout of 2.5f gives 2500 ms, and 0.0005f gives 0 ms.
					mHandler.postDelayed(mRequestTimer, (long)(1000 * mRequestTimeout));
					mCancelTaskScheduled = true;
				}
				break;
			}
		}
	}
	
	public void showInterstitial() {
		if (mEnableDebugLogs) {
			Log.i(mLogTag, mLogTag + "(" + mModuleIdentifier + "): showInterstitial()");
			Log.i(mLogTag, "  Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		if (mHasInterstitialReady && hasInterstitialReady()) {
			mHasInterstitialReady = false;
			doShowInterstitial();
		} else {
			// With nothing to show, a dismissal is fired so the caller's show flow still ends.
			InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
		}
	}
	
	protected void onInterstitialReceived() {
		// if this has been called from a thread other than the main thread (e.g. from a message callback),
		// close the pending request timer executed on the main thread first
		if (mCancelTaskScheduled) FrameworkWrapper.getActivity().runOnUiThread(mCancelRequestTimer);
		
		// A result that arrives after the timeout already fired finds no pending request and
		// produces no callback.
		if (mHasPendingRequest) {
			mHasPendingRequest = false;
			mHasInterstitialReady = true;
			
			// store interstitial as ready, then generate callback depending on if it's supposed to be rewarded or not
			generateSuccessCallback();
		}
	}
	
	protected void onInterstitialFailed(InterstitialManager.InterstitialErrors errorCode) {
		// if this has been called from a thread other than the main thread (e.g. from a message callback),
		// close the pending request timer executed on the main thread first
		if (mCancelTaskScheduled) FrameworkWrapper.getActivity().runOnUiThread(mCancelRequestTimer);
		
		// Cleared whether or not a request is pending, so a late failure also drops any held
		// interstitial.
		mHasInterstitialReady = false;
		
		if (mHasPendingRequest) {
			mHasPendingRequest = false;
			// fire error callback
			InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, errorCode);
		}
	}

	/**
	 * A reward of 0 sends a plain receive; any other value sends a rewarded receive with negatives
	 * clamped, e.g. -5 fires a rewarded receive with 0.
	 */
	private void generateSuccessCallback() {
		int reward = getInterstitialReward();
		if (reward == 0) {
			InterstitialManager.fireOnInterstitialReceived(mModuleIdentifier);
		} else {
			if (reward < 0) reward = 0;
			InterstitialManager.fireOnRewardedInterstitialReceived(mModuleIdentifier, reward);
		}
	}
	
	/**
	 * Runs on mHandler's thread once the timeout elapses and reports the stalled request as a
	 * network error.
	 */
	private Runnable mRequestTimer = new Runnable() {
		public void run() {
			if (mEnableDebugLogs) {
				Log.i(mLogTag, mLogTag + "(" + mModuleIdentifier + "): cancelRequest()");
				Log.i(mLogTag, "  Thread: " + FrameworkWrapper.getThreadInfo());
			}
			
			mCancelTaskScheduled = false;
			mHasInterstitialReady = false;
			
			if (mHasPendingRequest) {
				mHasPendingRequest = false;
				InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NETWORK);
			}
		}
	};
	
	/**
	 * Removing an unposted runnable is harmless, so this may run even when the timer already
	 * fired.
	 */
	private Runnable mCancelRequestTimer = new Runnable() {
		public void run() {
			mHandler.removeCallbacks(mRequestTimer);
			mCancelTaskScheduled = false;
		}
	};
}
