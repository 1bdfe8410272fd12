/*
 * Drives the puzzle screen through MainActivity's menu. It sends synthetic touches to cell
 * centres, which reach DragController through dispatchTouchEvent, and checks the swaps, scoring,
 * saved progress and timeout. The bundled database is served before the class, so the update check
 * started by each start gets an answer.
 */
package com.ellarex.entheroento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ellarex.entheroento.gridview.DynGridView;
import com.ellarex.entheroento.gridview.DynGridViewAdapter;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class PuzzleTest extends AppTest {

    @BeforeClass
    public static void serveTheBundledDatabase() throws Exception {
        serve(new File("src/main/assets/imagedb"));
    }

    DynGridView grid;

    Puzzle_Fragment openPuzzle() {
        start();
        menu(R.id.action_puzzle);
        grid = (DynGridView) activity.findViewById(R.id.imageGridView);
        return (Puzzle_Fragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    DynGridViewAdapter pieces() {
        return (DynGridViewAdapter) grid.getAdapter();
    }

    /**
     * getLeft and getTop are relative to the grid, so the event lands at the cell's centre in the
     * grid's own coordinates.
     */
    void touch(int action, View cell) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    void drag(int from, int to) {
        // The move goes to another cell's centre, a whole cell away and far past the touch slop,
        // so DragController treats it as a drag.
        touch(MotionEvent.ACTION_DOWN, grid.getChildAt(from));
        touch(MotionEvent.ACTION_MOVE, grid.getChildAt(to));
        touch(MotionEvent.ACTION_UP, grid.getChildAt(to));
        idle();
    }

    // Drags each piece onto the place it has in the picture.
    void solve() {
        // This places pieces in order: for each place it finds the piece that belongs there among
        // later slots and drags it in. Slots holding pieces [2, 0, 1] become [0, 2, 1] after place
        // 0 and [0, 1, 2] after place 1. getChildAt(slot) equals the item at slot because all 16
        // cells are visible from position 0.
        for (int place = 0; place < 16; place++) {
            for (int slot = place + 1; slot < 16; slot++) {
                if (pieces().getAllItems().get(slot).getPosition() == place) {
                    drag(slot, place);
                }
            }
        }
    }

    @Test
    public void puzzleShowsTheImageCutIntoSixteenShuffledPiecesAndCountsDown() {
        Puzzle_Fragment puzzle = openPuzzle();
        assertEquals(16, grid.getChildCount());
        boolean shuffled = false;
        for (int slot = 0; slot < 16; slot++) {
            // The test passes if at least one piece sits away from its place in the picture.
            shuffled |= pieces().getAllItems().get(slot).getPosition() != slot;
        }
        assertTrue(shuffled);
        // 99 is the countdown maximum, in seconds, read from the layout.
        assertEquals(99, puzzle.mCountdownBar1.getMax());
        int secondsLeft = puzzle.mCountdownBar1.getProgress();
        wait(1000);
        assertEquals(secondsLeft - 1, puzzle.mCountdownBar1.getProgress());
    }

    @Test
    public void draggingAPieceOntoAnotherSwapsThemAndATapDoesNot() {
        openPuzzle();
        Object first = pieces().getItem(0);
        Object second = pieces().getItem(1);
        touch(MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        touch(MotionEvent.ACTION_UP, grid.getChildAt(0));
        assertEquals(first, pieces().getItem(0));
        drag(0, 1);
        assertEquals(second, pieces().getItem(0));
        assertEquals(first, pieces().getItem(1));
    }

    @Test
    public void solvedPuzzleScoresSavesAndOpensTheNextAfterTwoSeconds() {
        Puzzle_Fragment puzzle = openPuzzle();
        solve();
        // A solved puzzle gives 5 PuzzlePoints and records puzzle 1 as done; the next screen opens
        // only after 2 seconds.
        assertEquals(5, pref("PuzzlePoints"));
        assertEquals(1, pref("PuzzleLastQuestion"));
        assertTrue(shows("Correct Answer"));
        wait(2000);
        Puzzle_Fragment next = (Puzzle_Fragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotSame(puzzle, next);
        assertEquals(1, next.LastQuestion);
    }

    @Test
    public void solvingTheLastPuzzleOpensTheFinishScreen() {
        // The test expects that, starting after puzzle 2, this solve is the last one the data
        // holds and leads to the finish screen.
        prefs().edit().putInt("PuzzleLastQuestion", 2).commit();
        openPuzzle();
        solve();
        wait(2000);
        assertTrue(shows(Constants.MSG_YOU_WON));
    }

    @Test
    public void puzzleTimeoutCostsThreePuzzlePoints() {
        openPuzzle();
        // After 98 seconds there is no penalty yet. The 99th second costs 3 PuzzlePoints and
        // leaves the quiz's Points at 0.
        wait(98000);
        assertEquals(0, pref("PuzzlePoints"));
        wait(1000);
        assertEquals(-3, pref("PuzzlePoints"));
        assertEquals(0, pref("Points"));
        assertTrue(shows("Timeout"));
    }
}
