// Stand-in for an ad network: no ads are fetched or shown. Parameters: loadtime (ms a load takes),
// fill (false: the network has no ad to give), reward (default 0). A shown ad is closed at once.
package standin;

import android.os.Handler;
import android.os.Looper;

import com.hg.framework.AbstractInterstitialBackend;
import com.hg.framework.InterstitialManager;

import java.util.HashMap;

public class AdNetworkStandIn extends AbstractInterstitialBackend {
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final long mLoadTime;
	private final boolean mFill;
	private final int mReward;
	private boolean mHasAd = false;

	public AdNetworkStandIn(String identifier, HashMap<String, String> parameters) {
		super(identifier, parameters);
		mLoadTime = Long.parseLong(parameters.getOrDefault("loadtime", "0"));
		mFill = !"false".equals(parameters.get("fill"));
		mReward = Integer.parseInt(parameters.getOrDefault("reward", "0"));
	}

	@Override
	protected InterstitialManager.InterstitialRequestStatus doRequestInterstitial() {
		mMainHandler.postDelayed(new Runnable() {
			public void run() {
				if (mFill) {
					mHasAd = true;
					onInterstitialReceived();
				} else {
					onInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
				}
			}
		}, mLoadTime);
		return InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
	}

	@Override
	protected boolean hasInterstitialReady() {
		return mHasAd;
	}

	@Override
	protected boolean doShowInterstitial() {
		mHasAd = false;
		InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
		return true;
	}

	@Override
	protected int getInterstitialReward() {
		return mReward;
	}
}
