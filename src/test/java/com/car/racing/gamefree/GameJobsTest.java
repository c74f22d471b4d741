/*
 * Drives the game as a player would, through GameTestBase's taps, touches, tilts, clock advances
 * and frames, and checks the Surface state, fields and screen pixels that each job leaves. Each
 * test starts on the main menu that startGame draws, and music is judged by playing(), which
 * counts the created MediaPlayers that are playing.
 */
package com.car.racing.gamefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import org.junit.Test;

/** The game's jobs as a player meets them, one test each. */
public class GameJobsTest extends GameTestBase {
	@Test
	public void mainMenuOpensVehicleMenuHighscoresAndSettings() {
		tap(PLAY_X, PLAY_Y);
		assertEquals(surface.submenu, surface.state);
		// Back from the vehicle menu returns to the main menu, so the next tap lands on
		// Highscores.
		activity.onBackPressed();
		tap(HIGHSCORES_X, HIGHSCORES_Y);
		assertEquals(surface.hiscores, surface.state);
		tap(EXIT_X, EXIT_Y);
		assertEquals(surface.menu, surface.state);
		tap(SETTINGS_X, SETTINGS_Y);
		assertEquals(surface.settings, surface.state);
		tap(EXIT_X, EXIT_Y);
		assertEquals(surface.menu, surface.state);
	}

	@Test
	public void eachVehicleButtonPlaysWithThatVehicle() {
		// Index i pairs each vehicle button with its colour in colours below.
		int buttons[][] = {{PLAY_X, PLAY_Y}, {HIGHSCORES_X, HIGHSCORES_Y}, {SETTINGS_X, SETTINGS_Y}, {EXIT_X, EXIT_Y}};
		// The colours of the motorcycle, car, bus and truck
		int colours[] = {0xffff8c00, 0xff008b8b, 0xff7b3fc0, 0xff8b5a2b};
		for (int i=0; i<4; i++) {
			tap(PLAY_X, PLAY_Y);
			tap(buttons[i][0], buttons[i][1]);
			assertEquals(surface.play, surface.state);
			surface.Draw(canvas);
			// The pixel 40 px below the car's centre must carry the chosen vehicle's colour; the
			// casts truncate the float position.
			assertEquals(colours[i], screen.getPixel((int) surface.carx, (int) surface.cary + 40));
			// Two backs: play to the vehicle menu, then the vehicle menu to the main menu, so each
			// pass starts from the same place.
			activity.onBackPressed();
			activity.onBackPressed();
		}
	}

	@Test
	public void playWaitsForATapThenCountsDownThenDrives() {
		tap(PLAY_X, PLAY_Y);
		tap(PLAY_X, PLAY_Y);
		// Five seconds pass with no tap, yet the instructions stay up and time stays 0: nothing
		// starts until the tap.
		seconds(5);
		frame();
		assertTrue(surface.instructions);
		assertEquals(0, surface.time);
		tap(540, 960);
		// After each second the countdown reads one lower, 3, 2, 1, and the level has not started.
		for (int count=3; count>0; count--) {
			frame();
			assertEquals(count, surface.countdown);
			assertFalse(surface.levelstarted);
			seconds(1);
		}
		float road = surface.street_y[0];
		// The first frame after the countdown starts the level; the second makes time 1 and moves
		// the road down, so street_y[0] grows.
		frame();
		frame();
		assertTrue(surface.levelstarted);
		assertEquals(1, surface.time);
		assertTrue(surface.street_y[0] > road);
	}

	@Test
	public void tiltSteersRelativeToTheCalibration() {
		tap(SETTINGS_X, SETTINGS_Y);
		// A reading of -3 while in settings stores a calibratey of 3, with the sign flipped.
		tilt(-3);
		tap(540, 960);
		assertEquals(3, surface.calibratey, 0);
		tap(EXIT_X, EXIT_Y);
		play(PLAY_X, PLAY_Y);
		frame();
		// At the calibrated tilt the car sits at 540, the middle of the 1080 px screen.
		assertEquals(540, surface.carx, 0);
		tilt(-4);
		frame();
		assertTrue(surface.carx > 540);
		// -2 leans the other way past the calibration; two frames let the car travel back from
		// right of 540 to left of it.
		tilt(-2);
		frame();
		frame();
		assertTrue(surface.carx < 540);
	}

	/** How far behind the emitter the smoke reaches. */
	float smokeTrail() {
		// Starting at the emitter's y keeps the result at 0 or above even with no puff below it.
		float end = surface.smoke.y;
		for (float puff[] : surface.smoke.particles) end = Math.max(end, puff[1]);
		return end - surface.smoke.y;
	}

	@Test
	public void boostRaisesTheSpeedCapAndLengthensTheSmoke() {
		play(PLAY_X, PLAY_Y);
		for (int i=0; i<30; i++) frame();
		float cruising = surface.car_speed;
		float trail = smokeTrail();
		assertTrue(trail > 0 && trail < 100);
		// Only ACTION_DOWN is sent, so the boost stays held for the 30 frames.
		touch(MotionEvent.ACTION_DOWN, BOOST_X, BOOST_Y);
		for (int i=0; i<30; i++) frame();
		assertTrue(surface.car_speed > cruising * 1.4f);
		assertTrue(smokeTrail() > trail * 2);
		touch(MotionEvent.ACTION_UP, BOOST_X, BOOST_Y);
		assertFalse(surface.onspeed);
	}

	@Test
	public void pauseButtonPausesAndATapResumes() {
		play(PLAY_X, PLAY_Y);
		tap(PAUSE_X, PAUSE_Y);
		assertTrue(surface.paused);
		// Pausing stops the music, and a frame leaves time unchanged.
		assertEquals(0, playing());
		int time = surface.time;
		frame();
		assertEquals(time, surface.time);
		tap(540, 960);
		assertFalse(surface.paused);
		assertEquals(1, playing());
	}

	@Test
	public void soundAndMusicTogglesOnMenusAndInPlay() {
		// On the main menu both toggles mute; on the vehicle menu the same taps unmute, then music
		// is muted again.
		tap(MUSIC_X, TOGGLE_Y);
		tap(SOUND_X, TOGGLE_Y);
		assertTrue(surface.music_muted);
		assertTrue(surface.sound_muted);
		tap(PLAY_X, PLAY_Y);
		tap(SOUND_X, TOGGLE_Y);
		assertFalse(surface.sound_muted);
		tap(MUSIC_X, TOGGLE_Y);
		assertFalse(surface.music_muted);
		tap(MUSIC_X, TOGGLE_Y);
		play(PLAY_X, PLAY_Y);
		// Play starts with music muted, so no player runs until the toggle in play.
		assertEquals(0, playing());
		tap(MUSIC_X, TOGGLE_Y);
		assertEquals(1, playing());
		tap(MUSIC_X, TOGGLE_Y);
		assertEquals(0, playing());
		// Clearing the record makes only sounds after this point count; the next tap mutes sound,
		// so the pause must play no beep.
		shadowOf(surface.sp).clearPlayed();
		tap(SOUND_X, TOGGLE_Y);
		tap(PAUSE_X, PAUSE_Y);
		assertFalse(shadowOf(surface.sp).wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void backKeyLeadsBackToTheMenuAndFromGameOverToTheHighscoreOffer() {
		play(PLAY_X, PLAY_Y);
		activity.onBackPressed();
		assertEquals(surface.submenu, surface.state);
		activity.onBackPressed();
		assertEquals(surface.menu, surface.state);
		tap(SETTINGS_X, SETTINGS_Y);
		activity.onBackPressed();
		assertEquals(surface.menu, surface.state);
		tap(HIGHSCORES_X, HIGHSCORES_Y);
		activity.onBackPressed();
		assertEquals(surface.menu, surface.state);
		// A game over with score 5 and an empty table: back returns to the menu and starts
		// EnterHiscore.
		surface.state = surface.gameover;
		surface.score = 5;
		activity.onBackPressed();
		assertEquals(surface.menu, surface.state);
		assertEquals(EnterHiscore.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingDuringPlayPausesTheGameAndItsMusic() {
		play(PLAY_X, PLAY_Y);
		// Leaving the activity stops the music; on return the game stays paused and a frame does
		// not advance time.
		controller.pause();
		assertEquals(0, playing());
		controller.resume();
		assertTrue(surface.paused);
		int time = surface.time;
		frame();
		assertEquals(time, surface.time);
	}

	@Test
	public void musicPlaysInPlayAloneAndNoneIsLeftOnTheMenus() {
		// The vehicle menu plays no music; picking a vehicle starts one player.
		tap(PLAY_X, PLAY_Y);
		assertEquals(0, playing());
		tap(PLAY_X, PLAY_Y);
		assertEquals(1, playing());
		activity.onBackPressed();
		assertEquals(0, playing());
		// Unmuted while paused: the tap also resumes, which starts the one player
		play(HIGHSCORES_X, HIGHSCORES_Y);
		tap(MUSIC_X, TOGGLE_Y);
		tap(PAUSE_X, PAUSE_Y);
		tap(MUSIC_X, TOGGLE_Y);
		assertFalse(surface.paused);
		assertEquals(1, playing());
		// Back from play leaves no player running.
		activity.onBackPressed();
		assertEquals(0, playing());
	}
}
