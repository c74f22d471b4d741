package com.car.racing.gamefree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts the game as the launcher does, on a 1080x1920 phone, and plays the host's part of the
 * drawing loop: Step, then Draw on a Canvas over a Bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class GameTestBase {
	// Centres where Draw puts the buttons at 1080x1920. The vehicle menu's motorcycle, car, bus and
	// truck, and the Home button of settings and highscores, stand where Play, Highscores, Settings
	// and Exit do.
	static final int PLAY_X = 432, PLAY_Y = 288, HIGHSCORES_X = 648, HIGHSCORES_Y = 768;
	static final int SETTINGS_X = 378, SETTINGS_Y = 1248, EXIT_X = 864, EXIT_Y = 1632;
	static final int MUSIC_X = 1026, SOUND_X = 929, TOGGLE_Y = 60, PAUSE_X = 799, PAUSE_Y = 52;
	static final int BOOST_X = 950, BOOST_Y = 1690;

	ActivityController<MainActivity> controller;
	MainActivity activity;
	Surface surface;
	Bitmap screen;
	Canvas canvas;
	List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void startGame() {
		// Every media source reports a 1000 ms length and no preparation delay, so players can be
		// prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Every player the game creates is kept, so that playing() can count them.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		controller = Robolectric.buildActivity(MainActivity.class);
		// The accelerometer must exist before setup, while the activity is still being created and
		// resumed.
		shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		activity = controller.setup().get();
		surface = activity.surface;
		screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(screen);
		// One Draw before any test, as the host's loop would do.
		surface.Draw(canvas);
	}

	void frame() {
		surface.Step();
		surface.Draw(canvas);
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void touch(int action, int x, int y) {
		surface.onTouch(surface, MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tilt(float y) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Only the y axis steers; z holds gravity at 9.8.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(surface.s).setValues(new float[]{0, y, 9.8f}).build());
	}

	void seconds(int seconds) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
	}

	/** From the main menu: Play, the vehicle at (x, y), past the instructions and the countdown. */
	void play(int x, int y) {
		tap(PLAY_X, PLAY_Y);
		tap(x, y);
		// The centre tap dismisses the instructions; three seconds covers the 3, 2, 1 countdown.
		tap(540, 960);
		seconds(3);
		frame();
	}

	int playing() {
		int playing = 0;
		for (MediaPlayer player : players) if (player.isPlaying()) playing++;
		return playing;
	}
}
