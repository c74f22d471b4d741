/*
 * Checks the high-score path end to end: a game over with a score, the tap that leaves it,
 * EnterHiscore run on the intent that tap starts, and Surface reading the table back.
 */
package com.car.racing.gamefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HiscoreTest extends GameTestBase {
	/** Stores 100, 90, .. 10 under the names A .. J. */
	void fillTable() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		// Slot 0 holds A with 100, down to slot 9 with J and 10.
		for (int i=0; i<10; i++) editor.putInt("score"+i, 100-10*i).putString("name"+i, "" + (char)('A'+i));
		editor.commit();
	}

	/** A game over with this score, then the tap on the game over screen. */
	Intent gameOver(int score) {
		surface.score = score;
		surface.state = surface.gameover;
		tap(540, 960);
		assertEquals(surface.menu, surface.state);
		// Null when the tap started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	void enter(Intent intent, String name) {
		EnterHiscore entry = Robolectric.buildActivity(EnterHiscore.class, intent).setup().get();
		((EditText) entry.findViewById(R.id.name)).setText(name);
		entry.findViewById(R.id.ok).performClick();
		assertTrue(entry.isFinishing());
	}

	@Test
	public void aBeatingScoreIsEnteredAtItsRankAndTheLastDropsOff() {
		fillTable();
		// 55 beats 50 in slot 5: EnterHiscore shifts slots 8..5 down one, J's 10 drops off, and 55
		// is written at slot 5, because 60 in slot 4 is not below it.
		Intent intent = gameOver(55);
		assertEquals(EnterHiscore.class.getName(), intent.getComponent().getClassName());
		assertEquals(55, intent.getIntExtra("score", 0));
		enter(intent, "Zoe");
		surface.loadscore();
		assertEquals(60, surface.hiscore[4]);
		assertEquals(55, surface.hiscore[5]);
		assertEquals("Zoe", surface.hiscorename[5]);
		assertEquals(50, surface.hiscore[6]);
		assertEquals("F", surface.hiscorename[6]);
		assertEquals(20, surface.hiscore[9]);
	}

	@Test
	public void aScoreThatOnlyTiesTheTenthOpensNothing() {
		fillTable();
		// 10 only ties J's 10, so no entry screen is started.
		assertNull(gameOver(10));
	}

	@Test
	public void twoGamesInARowShowInScoreOrder() {
		// On an empty table each shift copies the default "---", so slots past the entries read
		// "---"; Bob's 30 then moves Ann's 20 down to slot 1.
		enter(gameOver(20), "Ann");
		enter(gameOver(30), "Bob");
		// No loadscore call here: the names are checked as the highscores screen holds them.
		tap(HIGHSCORES_X, HIGHSCORES_Y);
		assertEquals(surface.hiscores, surface.state);
		assertEquals("Bob", surface.hiscorename[0]);
		assertEquals(30, surface.hiscore[0]);
		assertEquals("Ann", surface.hiscorename[1]);
		assertEquals(20, surface.hiscore[1]);
		assertEquals("---", surface.hiscorename[2]);
	}
}
