package com.car.racing.gamefree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

/**
 * Takes the player's name for the intent's "score" and stores both at their rank in the ten
 * slots that Surface reads, keys "score0".."score9" and "name0".."name9", highest first.
 */
public class EnterHiscore extends Activity implements View.OnClickListener {
	EditText name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_hiscore);
		name = findViewById(R.id.name);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int score = getIntent().getIntExtra("score", 0);
		SharedPreferences hiscores = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor hiscores_editor = hiscores.edit();
		// Lower scores move down one slot; the tenth drops off.
		int rank = 9;
		// Reads come from the stored table, not the pending edits, so each slot copies its old
		// neighbour. With 100, 90 .. 10 stored, 55 stops at rank 5 because 60 is not below it. A
		// tie ranks below the earlier score.
		while (rank > 0 && hiscores.getInt("score"+(rank-1), 0) < score) {
			hiscores_editor.putInt("score"+rank, hiscores.getInt("score"+(rank-1), 0));
			hiscores_editor.putString("name"+rank, hiscores.getString("name"+(rank-1), "---"));
			rank--;
		}
		hiscores_editor.putInt("score"+rank, score);
		hiscores_editor.putString("name"+rank, name.getText().toString());
		hiscores_editor.commit();
		finish();
	}
}
