/*
 * Checks win detection on a hand-built 3×3 board that the game runs as its current puzzle.
 * smallGrid launches the app and builds a Kakuro whose final board is set by reflection. It places
 * that Kakuro in the game and starts it in the grid view. Each test then calls enter, which taps
 * cells and keys as a player would and reads the model's done flag.
 */
package com.selravo.kakuro.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selravo.kakuro.AppTestBase;
import com.selravo.kakuro.model.Kakuro;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** detectWin on a small grid whose runs all add up to 4: its solution is 1 3 / 3 1. */
public class GameFragmentTest extends AppTestBase {

    @Before
    public void smallGrid() throws Exception {
        launch();
        Kakuro kakuro = new Kakuro();
        kakuro.size = 3;
        // A clue string puts the down sum before the backslash and the across sum after it, so
        // "4\" heads a column run and "\4" heads a row run; the white cells hold the solution
        // digits.
        ReflectionHelpers.setField(kakuro, "blackwhiteBoxFinal", new String[][]{
                {"X", "4\\", "4\\"},
                {"\\4", "1", "3"},
                {"\\4", "3", "1"}});
        // The game must hold the same Kakuro that the grid plays, or the done flag read in enter
        // would belong to another puzzle.
        ReflectionHelpers.setField(game(), "kakuro", kakuro);
        grid().startKakuro(kakuro);
    }

    private boolean enter(int a, int b, int c, int d) {
        // Each entry is two tap coordinates and a digit; a, b fill the first white row or column
        // and c, d the second, which is the same on this symmetric board.
        int[][] cells = {{1, 1, a}, {2, 1, b}, {1, 2, c}, {2, 2, d}};
        for (int[] cell : cells) {
            // A zero digit skips the cell, leaving it empty.
            if (cell[2] > 0) {
                tapCell(cell[0], cell[1]);
                tapKey(cell[2]);
            }
        }
        return game().getKakuro().done;
    }

    @Test
    public void theRightDigitsWin() {
        assertTrue(enter(1, 3, 3, 1));
    }

    @Test
    public void aRepeatedDigitDoesNotWinEvenWithTheRightSums() {
        // Every run is 2 + 2 = 4, so each sum is right, but digits repeat within a run.
        assertFalse(enter(2, 2, 2, 2));
    }

    @Test
    public void aWrongSumDoesNotWin() {
        // Only the last cell is wrong, so its row and its column each sum to 3 + 2 = 5 instead of
        // 4.
        assertFalse(enter(1, 3, 3, 2));
    }

    @Test
    public void anEmptyCellDoesNotWin() {
        assertFalse(enter(1, 3, 3, 0));
    }
}
