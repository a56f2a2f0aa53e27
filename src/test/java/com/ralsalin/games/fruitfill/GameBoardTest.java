/*
 * Robolectric tests of GameBoard's rules: board size, moves and level per difficulty, how a move
 * floods the top-left region and scores, multiplier bonuses, winning, losing, refreshing and the
 * lifecycle. Each test starts a board through Host, then repaints it with Host.fill and single
 * cells so the outcome doesn't depend on the deal. It taps fruit buttons by index. Results are
 * read from the texts, the progress bar, the latest alert and the saved preferences. The scores
 * asserted here all come to 10 points per cell reached, times any multiplier.
 */
package com.ralsalin.games.fruitfill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {

	ActivityController<GameBoard> game;
	GameBoard board;

	void start(int difficultyButton) throws Exception {
		game = Host.start(difficultyButton);
		board = game.get();
	}

	String text(int id) {
		return ((TextView) board.findViewById(id)).getText().toString();
	}

	/** Taps fruit button i. */
	void tap(int i) {
		Host.fruitButton(board, i).performClick();
	}

	/** Spends all 20 Easy moves, the top-left cell going from cherry to plum and back. */
	AlertDialog runOutOfMoves() {
		// Ten rounds of two taps spend exactly the 20 Easy moves. Every other cell is apple, so
		// the region never grows and the game is lost, not won.
		Host.fill(board, R.drawable.apple, R.drawable.cherrie);
		for (int n = 0; n < 10; n++) {
			tap(1);
			tap(0);
		}
		return dialog("No more moves!");
	}

	AlertDialog dialog(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void eachDifficultyDealsItsBoardMovesAndLevel() throws Exception {
		start(R.id.easy);
		// The first start only makes MainActivity create the preferences and editor. The stored
		// levels are then read by the Medium and Hard boards.
		MainActivity.getSharedPreferencesEditor().putInt("levelMedi", 4).putInt("levelHard", 7).commit();
		start(R.id.medium);
		// Medium is 12 by 12, so the progress bar's maximum is 12 × 12 = 144. Hard is 17 by 17,
		// which gives 289.
		assertEquals(12, ((TableLayout) board.findViewById(R.id.tablelayout)).getChildCount());
		assertEquals("Moves Left 22", text(R.id.step));
		assertEquals("Medium", text(R.id.modetxt));
		assertEquals("Level 4", text(R.id.lvlText));
		assertEquals(144, ((ProgressBar) board.findViewById(R.id.progressBar2)).getMax());

		start(R.id.hard);
		assertEquals(17, ((TableLayout) board.findViewById(R.id.tablelayout)).getChildCount());
		assertEquals("Moves Left 33", text(R.id.step));
		assertEquals("Hard", text(R.id.modetxt));
		assertEquals("Level 7", text(R.id.lvlText));
		assertEquals(289, ((ProgressBar) board.findViewById(R.id.progressBar2)).getMax());
	}

	@Test
	public void aMovePaintsTheRegionAndScoresTheNewFruitItReaches() throws Exception {
		start(R.id.easy);
		Host.fill(board, R.drawable.apple, R.drawable.cherrie);
		Host.cell(board, 0, 1).setBackgroundResource(R.drawable.cherrie);
		Host.cell(board, 1, 0).setBackgroundResource(R.drawable.plum);
		Host.cell(board, 1, 1).setBackgroundResource(R.drawable.plum);
		Host.cell(board, 2, 0).setBackgroundResource(R.drawable.plum);

		// The corner region is the cherries at (0,0) and (0,1). Painting it plum joins the plums
		// at (1,0), (1,1) and (2,0): three new cells at 10 each give +30, too few for a
		// multiplier.
		tap(1); // the plum button

		assertEquals(R.drawable.plum, Host.cell(board, 0, 0).getBackgroundResource());
		assertEquals(R.drawable.plum, Host.cell(board, 0, 1).getBackgroundResource());
		assertEquals(R.drawable.apple, Host.cell(board, 0, 2).getBackgroundResource());
		assertEquals("Moves Left 19", text(R.id.step));
		assertEquals("Score 30", text(R.id.scoreText));
		assertEquals("+30", text(R.id.animText));
		assertEquals(View.INVISIBLE, board.findViewById(R.id.multiText).getVisibility());
		assertEquals(4, ((ProgressBar) board.findViewById(R.id.progressBar2)).getProgress());

		// Tapping the top-left cell's own fruit costs no move and paints nothing.
		tap(1);
		assertEquals("Moves Left 19", text(R.id.step));
		assertEquals(R.drawable.apple, Host.cell(board, 0, 2).getBackgroundResource());
	}

	/** One move of a one-cell cherry region into n kiwis laid row by row below it. */
	void moveIntoKiwis(int n) {
		// Kiwis fill row 1 from the left and wrap into row 2 after width cells. On Easy, 12 kiwis
		// are the whole of row 1 and four of row 2, all joined to the corner through (1,0).
		int width = ((TableLayout) board.findViewById(R.id.tablelayout)).getChildCount();
		Host.fill(board, R.drawable.apple, R.drawable.cherrie);
		for (int c = 0; c < n; c++) {
			Host.cell(board, 1 + c / width, c % width).setBackgroundResource(R.drawable.kiwi);
		}
		tap(5); // the kiwi button
	}

	@Test
	public void largeBonusesAreDoubledOrTripled() throws Exception {
		start(R.id.easy);
		moveIntoKiwis(8);
		assertEquals("2X MULTIPLIER!", text(R.id.multiText));
		assertEquals("+160", text(R.id.animText));
		moveIntoKiwis(12);
		assertEquals("3X MULTIPLIER!", text(R.id.multiText));
		// Score adds both moves: 8 kiwis × 10 × 2 = 160, then 12 × 10 × 3 = 360. Host.fill
		// repaints the board but leaves the score.
		assertEquals("Score " + (160 + 360), text(R.id.scoreText));

		start(R.id.medium);
		moveIntoKiwis(10);
		// Medium doubles 10 cells to 200, and Hard triples 20 cells to 600.
		assertEquals("+200", text(R.id.animText));
		start(R.id.hard);
		moveIntoKiwis(20);
		assertEquals("+600", text(R.id.animText));
	}

	@Test
	public void aWinKeepsTheNextLevelAndOnlyABetterRecord() throws Exception {
		start(R.id.easy);
		Host.fill(board, R.drawable.cherrie, R.drawable.plum);
		tap(0);

		AlertDialog win = dialog("You Win!");
		// One move reaches the 63 other cells: 63 × 10 × 3 = 1890.
		assertEquals("You scored: 1890 After 1 moves!",
				((TextView) win.findViewById(android.R.id.message)).getText().toString());
		SharedPreferences pre = MainActivity.getSharedPreferences();
		// A win saves the next level under levelEasy. Under easy and easyTotalScore it saves the
		// move count and score of the best win so far.
		assertEquals(2, pre.getInt("levelEasy", 1));
		assertEquals("1", pre.getString("easy", ""));
		assertEquals("1890", pre.getString("easyTotalScore", ""));

		win.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Next Level
		Host.idle();
		// The board is read again from the controller after the button's work has run on the
		// looper.
		board = game.get();
		assertEquals("Level 2", text(R.id.lvlText));
		assertEquals("Moves Left 20", text(R.id.step));
		assertEquals("Score 0", text(R.id.scoreText));

		// A win in more moves leaves the record alone.
		Host.fill(board, R.drawable.cherrie, R.drawable.plum);
		// Plum, then cherry, wins in 2 moves, which is worse than the kept 1. The record stays,
		// while the level still rises to 3.
		tap(2);
		tap(0);
		dialog("You Win!").getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Main Menu
		Host.idle();
		assertEquals(3, pre.getInt("levelEasy", 1));
		assertEquals("1", pre.getString("easy", ""));
		assertEquals("1890", pre.getString("easyTotalScore", ""));
		assertTrue(board.isFinishing());
	}

	@Test
	public void noMovesLeftLosesAndTryAgainRestartsTheLevel() throws Exception {
		start(R.id.easy);
		runOutOfMoves().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Try again
		Host.idle();
		board = game.get();
		// Try again keeps level 1 and restores all 20 moves.
		assertEquals("Moves Left 20", text(R.id.step));
		assertEquals("Level 1", text(R.id.lvlText));

		runOutOfMoves().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Main Menu
		Host.idle();
		assertTrue(board.isFinishing());
	}

	@Test
	public void refreshDealsANewBoardWithFullMoves() throws Exception {
		start(R.id.easy);
		Host.fill(board, R.drawable.apple, R.drawable.cherrie);
		tap(1);
		board.findViewById(R.id.refresh).performClick();
		assertEquals("Moves Left 20", text(R.id.step));
		boolean dealt = false;
		// Host.fill left row 7 all apple, so any other fruit in columns 1 to 7 shows that the
		// board was dealt again.
		for (int j = 1; j < 8; j++) {
			dealt |= Host.cell(board, 7, j).getBackgroundResource() != R.drawable.apple;
		}
		assertTrue(dealt);
	}

	@Test
	public void theLifecycleLogsTheKeyHashAndReleasesTheSounds() throws Exception {
		start(R.id.easy);
		// Starting the board logs the signing key that Host gave the package, under the tag
		// "KeyHash:".
		assertFalse(ShadowLog.getLogsForTag("KeyHash:").isEmpty());
		MediaPlayer multiplier = board.mpMultiplier;
		MediaPlayer bonus = board.mpBonus;
		// Pausing twice checks that the sounds survive a resume. After destroy both players must
		// be released, which Robolectric shows as the END state.
		game.pause().resume().pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(multiplier).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(bonus).getState());
	}
}
