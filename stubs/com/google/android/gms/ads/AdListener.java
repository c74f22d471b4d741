/*
 * Stand-in for the ad SDK's AdListener (see InterstitialAd): the calls an ad makes back.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}

	public void onAdClosed() {}

	public void onAdFailedToLoad(int errorCode) {}
}
