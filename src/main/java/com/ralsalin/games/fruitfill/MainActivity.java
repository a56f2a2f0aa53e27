/*
 * Shows the difficulty menu and, on a pick, opens a loading dialog and starts GameBoard with the
 * pick as a text extra. The default preferences and one editor are kept in static fields and read
 * through the static getters, which return null until onCreate has run once.
 */
package com.ralsalin.games.fruitfill;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * This activity is the main menu <p> The player picks the difficulty here and
 * the gameboard starts
 */
public class MainActivity extends Activity {

	// the loading dialog, dismissed by GameBoard once the board is shown
	public static ProgressDialog progress2;
	// the game's preferences, shared with GameBoard
	static SharedPreferences pre;
	// for storing preferences
	static SharedPreferences.Editor editor;

	// the difficulty buttons, in the order of the "difficulty" extra 0, 1, 2
	final int difficulties[] = { R.id.easy, R.id.medium, R.id.hard };

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		pre = PreferenceManager.getDefaultSharedPreferences(this);
		editor = pre.edit();

		// Button i sends the difficulty as the text of i, so Easy, Medium and Hard give "0", "1"
		// and "2". The value is copied into a final local so that each listener keeps its own.
		for (int i = 0; i < difficulties.length; i++) {
			final String difficulty = Integer.toString(i);
			findViewById(difficulties[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Each click shows a new dialog and overwrites the static field, so only the
					// latest dialog can be reached from it.
					progress2 = ProgressDialog.show(MainActivity.this, "Loading",
							"Loading the board, please wait...", true);
					Intent intent = new Intent(MainActivity.this, GameBoard.class);
					intent.putExtra("difficulty", difficulty);
					startActivity(intent);
				}
			});
		}
	}

	public static SharedPreferences getSharedPreferences() {
		return pre;
	}

	public static SharedPreferences.Editor getSharedPreferencesEditor() {
		return editor;
	}
}
