/*
 * Starts GameBoard the way a player reaches it: through the launcher activity and a difficulty
 * button. First it gives the app what a device would: a signing key, sounds that load,
 * FacebookServer, and an executor for the Facebook SDK that runs on the calling thread. The other
 * helpers find cells and fruit buttons by their place in the layout, repaint the board and drain
 * the main looper.
 */
package com.ralsalin.games.fruitfill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.facebook.Settings;
import com.ralsalin.games.fruitfill.stubs.FacebookServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the game in Robolectric as Android starts it, with what a device gives beside. */
final class Host {

	private Host() {
	}

	/**
	 * From the launcher intent to MainActivity, picks the difficulty button and starts the
	 * activity that it asks for.
	 */
	@SuppressWarnings("unchecked")
	static ActivityController<GameBoard> start(int difficultyButton) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A device gives a signing key (logged as the key hash) and plays the two sounds.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.signatures = new Signature[] { new Signature("0a0b0c0d") };
		// Robolectric's MediaPlayer needs media info for a source before it can load it, so every
		// sound gets a length of 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Facebook's servers are the stand-in's, and the SDK's calls run one after another.
		FacebookServer.install();
		// Runs the SDK's background work on the calling thread, so a request has finished when the
		// call that started it returns.
		Settings.setExecutor(Runnable::run);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launcher intent rather than from MainActivity.class, so the
		// manifest's launcher entry is part of what is tested.
		Activity main = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		main.findViewById(difficultyButton).performClick();
		// The board is built from the intent that MainActivity actually started, so it carries the
		// difficulty extra.
		Intent started = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(
				(Class<GameBoard>) Class.forName(started.getComponent().getClassName()), started).setup();
	}

	/** The board cell in row i, column j. */
	static MyTextView cell(GameBoard board, int i, int j) {
		TableLayout table = (TableLayout) board.findViewById(R.id.tablelayout);
		// Assumes each row is a TableRow and each cell a MyTextView; another layout makes these
		// casts throw.
		return (MyTextView) ((TableRow) table.getChildAt(i)).getChildAt(j);
	}

	/** The fruit button i: the buttons stand between spaces. */
	static android.view.View fruitButton(GameBoard board, int i) {
		// Children alternate between button and space, so button i is child 2i; for example,
		// button 5 is child 10.
		return ((LinearLayout) board.findViewById(R.id.linearLayout1)).getChildAt(2 * i);
	}

	/** Paints the board with one fruit and its top-left cell with another, as a deal could. */
	static void fill(GameBoard board, int fruit, int topLeft) {
		int width = ((TableLayout) board.findViewById(R.id.tablelayout)).getChildCount();
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < width; j++) {
				cell(board, i, j).setBackgroundResource(fruit);
			}
		}
		cell(board, 0, 0).setBackgroundResource(topLeft);
	}

	/** Runs what the main looper has been handed. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
