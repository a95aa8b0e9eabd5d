/*
 * Checks InterstitialManager with two backends built on AbstractInterstitialBackend:
 * AdNetworkStandIn, whose loads finish in a delayed main-looper post, and InstantBackend, whose
 * request ends during the call. Time moves only when advanceClock idles the main looper, so
 * delayed loads and the ten-second request timeout fire exactly when the tests reach them.
 * Callbacks go to object 1 and are read back as "code id args;".
 */
package com.hg.framework;

import static com.hg.framework.NativeCallbacks.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.pacificfront.MainActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {
	private static final String AD_NETWORK = "standin.AdNetworkStandIn";
	private static final String INSTANT = InstantBackend.class.getName();

	/** A backend whose request ends at once with the status given as "status". */
	public static class InstantBackend extends AbstractInterstitialBackend {
		private final InterstitialManager.InterstitialRequestStatus mStatus;

		public InstantBackend(String identifier, HashMap<String, String> parameters) {
			super(identifier, parameters);
			// valueOf throws when "status" is missing or names no constant; the constructor then
			// fails and create returns false.
			mStatus = InterstitialManager.InterstitialRequestStatus.valueOf(parameters.get("status"));
		}

		protected InterstitialManager.InterstitialRequestStatus doRequestInterstitial() {
			return mStatus;
		}

		/**
		 * True even for the FAILED backend, yet the test expects it not ready, so readiness also
		 * rests on state kept by the base class.
		 */
		protected boolean hasInterstitialReady() {
			return true;
		}

		protected boolean doShowInterstitial() {
			return true;
		}
	}

	@Before
	public void start() {
		Robolectric.buildActivity(MainActivity.class).setup();
		InterstitialManager.configure(1);
		received();
	}

	private static void create(String name, String classname, Map<String, String> params) {
		// Copied because Map.of gives an immutable Map, while create takes a HashMap.
		assertTrue(InterstitialManager.create(name, classname, new HashMap<String, String>(params)));
		InterstitialManager.init(name);
	}

	private static void advanceClock(int ms) {
		// Runs, in time order, every main-looper task that falls due within the given span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void requestReadyShowDismissed() {
		// With loadtime 1000 nothing is ready until the clock has moved 1000 ms; then code 0
		// arrives.
		create("ads", AD_NETWORK, Map.of("loadtime", "1000"));
		InterstitialManager.requestInterstitial("ads");
		assertFalse(InterstitialManager.isInterstitialReady("ads"));
		advanceClock(1000);
		assertEquals("0 ads;", received());
		assertTrue(InterstitialManager.isInterstitialReady("ads"));
		// Passing the ten-second mark after a successful load sends no timeout failure.
		advanceClock(10000);
		assertEquals("", received());
		InterstitialManager.showInterstitial("ads");
		// AdNetworkStandIn dismisses as soon as it shows, so code 3 follows at once.
		assertEquals("3 ads;", received());
		assertFalse(InterstitialManager.isInterstitialReady("ads"));
	}

	@Test
	public void rewardIsSentAndNegativeRewardAsZero() {
		create("rewarded", AD_NETWORK, Map.of("reward", "25"));
		create("negative", AD_NETWORK, Map.of("reward", "-5"));
		InterstitialManager.requestInterstitial("rewarded");
		InterstitialManager.requestInterstitial("negative");
		advanceClock(0);
		// Code 1 carries the reward as text; the backend's -5 reaches the game as 0.
		// advanceClock(0) runs the loads posted with no delay.
		assertEquals("1 rewarded 25;1 negative 0;", received());
	}

	@Test
	public void timeoutFailsRequestAndLateLoadIsIgnored() {
		create("slow", AD_NETWORK, Map.of("loadtime", "15000"));
		InterstitialManager.requestInterstitial("slow");
		// One millisecond short of ten seconds nothing has arrived; at 10000 the request fails
		// with error 1 (network), before the 15000 ms load, and that late load later sends
		// nothing.
		advanceClock(9999);
		assertEquals("", received());
		advanceClock(1);
		assertEquals("2 slow 1;", received());
		advanceClock(5000);
		assertEquals("", received());
		assertFalse(InterstitialManager.isInterstitialReady("slow"));
	}

	@Test
	public void repeatWhilePendingAndShowWithNothingReady() {
		create("ads", AD_NETWORK, Map.of("loadtime", "1000"));
		InterstitialManager.requestInterstitial("ads");
		// A second request while one is pending adds no callback of its own.
		InterstitialManager.requestInterstitial("ads");
		advanceClock(1000);
		assertEquals("0 ads;", received());
		// Requesting with an ad already loaded answers 0 at once, without a new load.
		InterstitialManager.requestInterstitial("ads");
		assertEquals("0 ads;", received());
		// Both shows report dismissal, though nothing was loaded for the second.
		InterstitialManager.showInterstitial("ads");
		InterstitialManager.showInterstitial("ads");
		assertEquals("3 ads;3 ads;", received());
	}

	@Test
	public void backendErrorCodeReachesGame() {
		create("nofill", AD_NETWORK, Map.of("fill", "false"));
		InterstitialManager.requestInterstitial("nofill");
		advanceClock(0);
		// A network with no fill fails with error 0 (unknown).
		assertEquals("2 nofill 0;", received());
	}

	@Test
	public void backendAnsweringAtOnce() {
		create("failed", INSTANT, Map.of("status", "INTERSTITIAL_FAILED"));
		create("available", INSTANT, Map.of("status", "INTERSTITIAL_AVAILABLE"));
		InterstitialManager.requestInterstitial("failed");
		InterstitialManager.requestInterstitial("available");
		// Both answer inside requestInterstitial with no clock moved: FAILED as error 0 and
		// AVAILABLE as received.
		assertEquals("2 failed 0;0 available;", received());
		assertFalse(InterstitialManager.isInterstitialReady("failed"));
		assertTrue(InterstitialManager.isInterstitialReady("available"));
	}

	@Test
	public void disposeMissingClassAndUnknownName() {
		create("ads", AD_NETWORK, Map.of());
		InterstitialManager.dispose("ads");
		// Requests to a disposed name and to a name never created are dropped, so even ten seconds
		// bring no timeout callback.
		InterstitialManager.requestInterstitial("ads");
		InterstitialManager.requestInterstitial("unknown");
		advanceClock(10000);
		assertEquals("", received());
		assertFalse(InterstitialManager.isInterstitialReady("ads"));
		assertFalse(InterstitialManager.create("missing", "standin.NoSuchNetwork", new HashMap<String, String>()));
	}
}
