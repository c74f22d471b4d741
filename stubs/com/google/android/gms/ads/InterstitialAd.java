/*
 * Stand-in for the ad SDK's InterstitialAd, which no registry here serves; ad services are not
 * rebuilt. It shows no ad and uses no network: a load reports at once that the ad has loaded,
 * and showing it reports at once that it was closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Context context) {}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// Reports a load at once; the SDK loads over the network later.
		listener.onAdLoaded();
	}

	public void show() {
		listener.onAdClosed();
	}
}
