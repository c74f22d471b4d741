package com.car.racing.gamefree;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: shows the Surface and hands it the lifecycle and the back key.
 */
public class MainActivity extends Activity {
	Surface surface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surface = new Surface(this, this);
		setContentView(surface);
	}

	@Override
	protected void onResume() {
		super.onResume();
		surface.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		surface.pause();
	}

	@Override
	public void onBackPressed() {
		// Back never calls super, so it never finishes the activity; Surface decides what back
		// does.
		surface.back();
	}
}
