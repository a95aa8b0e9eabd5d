/*
 * Ad backend operations that InterstitialManager forwards by name.
 */
package com.hg.framework;

public interface InterstitialBackend {
	public void init();
	public void dispose();
	public boolean isInterstitialReady();
	public void requestInterstitial();
	public void showInterstitial();
}
