package com.car.racing.gamefree;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shown at game over: loads an interstitial ad, shows it once loaded, and finishes when it is
 * closed or fails to load, back to the game over screen.
 */
public class ShowAd extends Activity {
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		interstitial = new InterstitialAd(this);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The ad is shown only once it has loaded.
				interstitial.show();
			}

			@Override
			public void onAdClosed() {
				finish();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// A failed load also finishes, so the player is never left on an empty activity.
				finish();
			}
		});
		interstitial.loadAd(new AdRequest.Builder().build());
	}
}
