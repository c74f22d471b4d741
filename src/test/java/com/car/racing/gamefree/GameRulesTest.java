package com.car.racing.gamefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that play rests on. */
public class GameRulesTest extends GameTestBase {
	void place(int type, int x, int y) {
		surface.obstaclex.add(x);
		surface.obstacley.add(y);
		surface.obstacletype.add(type);
	}

	/** Steps once from this tick and tells how many obstacles that spawned. */
	int spawnedAfter(int time) {
		// Cleared so that the count holds only what this step spawned.
		surface.obstaclex.clear();
		surface.obstacley.clear();
		surface.obstacletype.clear();
		// The frame moves time one tick on, so 29 checks tick 30.
		surface.time = time;
		frame();
		return surface.obstaclex.size();
	}

	@Test
	public void spawnWindowsSetTheirRateAndSpeedCap() {
		play(PLAY_X, PLAY_Y);
		// Every 30 ticks before 500, every 20 after
		assertEquals(1, spawnedAfter(29));
		assertEquals(0, spawnedAfter(30));
		assertEquals(0, spawnedAfter(508));
		assertEquals(1, spawnedAfter(519));
		// The speed cap is 8 in the first window, 10 from tick 4020, and 15 from 10000.
		assertEquals(8, surface.max_speed, 0);
		spawnedAfter(4019);
		assertEquals(10, surface.max_speed, 0);
		spawnedAfter(9979);
		assertEquals(10, surface.max_speed, 0);
		// The last window has no end
		assertEquals(1, spawnedAfter(9999));
		assertEquals(15, surface.max_speed, 0);
		assertEquals(1, spawnedAfter(123459));
	}

	@Test
	public void passingACarScoresAndPickingUpAStarAddsTen() {
		play(PLAY_X, PLAY_Y);
		// A car at y 2020 is already below the 1920-pixel screen, so it counts as passed and is
		// removed.
		place(surface.pink_lane3, 600, 2020);
		frame();
		assertEquals(8, surface.score);
		assertEquals(0, surface.obstaclex.size());
		place(surface.star_lane1, 300, 2020);
		frame();
		// A star that goes by unpicked scores nothing.
		assertEquals(8, surface.score);
		// A star on the car adds 10 and ends nothing.
		place(surface.star_lane1, (int) surface.carx, (int) surface.cary);
		frame();
		assertEquals(18, surface.score);
		assertEquals(surface.play, surface.state);
		assertEquals(0, surface.obstaclex.size());
	}

	/** Steers hard for a while; the car stops within one step of the edge. */
	float steerToTheEdge(float tilt) {
		tilt(tilt);
		for (int i=0; i<80; i++) frame();
		float x = surface.carx;
		frame();
		assertEquals(x, surface.carx, 0);
		return x;
	}

	@Test
	public void theCarStaysBetweenTheScreenEdges() {
		play(PLAY_X, PLAY_Y);
		// Each step clamps to the edge before it steers
		assertEquals(1080*0.75f, steerToTheEdge(-9), 40);
		assertEquals(1080*0.18f, steerToTheEdge(9), 40);
	}

	@Test
	public void aCountdownPassedWhileAwayStartsPlayOnReturn() {
		tap(PLAY_X, PLAY_Y);
		tap(PLAY_X, PLAY_Y);
		tap(540, 960);
		frame();
		controller.pause();
		// Ten seconds away outlasts the three-second countdown.
		seconds(10);
		controller.resume();
		frame();
		assertTrue(surface.levelstarted);
		frame();
		assertEquals(1, surface.time);
	}
}
