/*
 * Checks the first start from the menu. The loading dialog has been dismissed, and the Easy board
 * is 8 by 8 with 20 moves, level 1 and 64 steps on the progress bar. The fill hint shows as a
 * toast. A second start, with the same preferences, must not show the hint again.
 */
package com.ralsalin.games.fruitfill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void easyPickOpensTheBoardAndTheHintShowsOnlyOnce() throws Exception {
		GameBoard board = Host.start(R.id.easy).get();

		assertFalse(MainActivity.progress2.isShowing());
		TableLayout table = (TableLayout) board.findViewById(R.id.tablelayout);
		assertEquals(8, table.getChildCount());
		assertEquals(8, ((TableRow) table.getChildAt(0)).getChildCount());
		assertEquals("Moves Left 20", ((TextView) board.findViewById(R.id.step)).getText().toString());
		assertEquals("Easy", ((TextView) board.findViewById(R.id.modetxt)).getText().toString());
		assertEquals("Level 1", ((TextView) board.findViewById(R.id.lvlText)).getText().toString());
		assertEquals(64, ((ProgressBar) board.findViewById(R.id.progressBar2)).getMax());
		assertTrue(ShadowToast.showedToast("Click below to fill the board"));

		// Clearing the toasts first means any toast found afterwards came from the second start.
		ShadowToast.reset();
		Host.start(R.id.easy);
		assertNull(ShadowToast.getLatestToast());
	}
}
