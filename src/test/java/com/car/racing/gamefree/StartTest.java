/*
 * Checks what the launcher shows first: the Surface as the content view, on the main menu, with
 * buttons scaled to the screen.
 */
package com.car.racing.gamefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import org.junit.Test;

public class StartTest extends GameTestBase {
	@Test
	public void launcherShowsTheMainMenuScaledToTheScreen() {
		assertSame(surface, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		surface.Draw(canvas);
		assertEquals(surface.menu, surface.state);
		// 432 px is 0.4 of the 1080 px screen width.
		assertEquals(432, surface.play_img.getWidth());
		assertEquals(432, surface.exit_img.getWidth());
		// The Play button's colour where Draw puts it
		assertEquals(0xffe07800, screen.getPixel(PLAY_X - 150, PLAY_Y));
	}
}
