/*
 * Plays until a crash and follows the game over into ShowAd, whose ad here loads and closes at
 * once.
 */
package com.car.racing.gamefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShowAdTest extends GameTestBase {
	@Test
	public void crashEndsTheGameAndShowsAnAdThatFinishes() {
		play(PLAY_X, PLAY_Y);
		// A red car placed on the player's own position, so the next frame counts a crash.
		surface.obstaclex.add((int) surface.carx);
		surface.obstacley.add((int) surface.cary);
		surface.obstacletype.add(surface.red_lane1_car);
		frame();
		assertEquals(surface.gameover, surface.state);
		assertEquals(0, playing());
		Intent ad = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowAd.class.getName(), ad.getComponent().getClassName());
		// Load and close are reported during setup, so ShowAd is already finishing.
		assertTrue(Robolectric.buildActivity(ShowAd.class, ad).setup().get().isFinishing());
	}
}
