/*
 * Tests undo and key handling in the grid view of a launched game. The taps go through the same
 * helpers as a player's input. Cell values and the move and undo counters are then read straight
 * from the grid and its cells.
 */
package com.selravo.kakuro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selravo.kakuro.AppTestBase;
import com.selravo.kakuro.model.Key;
import com.selravo.kakuro.model.WhiteCell;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class GridViewTest extends AppTestBase {

    @Test
    public void undoStepsBackThroughEachEntryAndCountsAsAMove() throws Exception {
        launch();
        WhiteCell first = playable().get(0);
        WhiteCell second = playable().get(1);
        tapCell(first.x, first.y);
        tapKey(1);
        // A second digit on the same cell adds to its values, so the first cell holds 1 and 2
        // until undone.
        tapKey(2);
        tapCell(second.x, second.y);
        tapKey(9);
        tapKey(Key.ERASER);

        // Undo runs newest first: the eraser, then 9, then 2, then 1.
        grid().undo();
        assertEquals(Collections.singletonList("9"), second.vals);
        grid().undo();
        assertTrue(second.vals.isEmpty());
        grid().undo();
        assertEquals(Collections.singletonList("1"), first.vals);
        // Four key entries and three undos make 7, so each undo also counts as a move.
        assertEquals(7, grid().getMoves());
        grid().undo();
        grid().undo();
        assertTrue(first.vals.isEmpty());
        assertFalse(grid().hasUndos());
    }

    @Test
    public void aKeyWithNoCellSelectedOrOnASolvedGridChangesNothing() throws Exception {
        launch();
        // With no cell selected, the key press changes nothing: no move and no undo entry.
        tapKey(5);
        assertEquals(0, grid().getMoves());
        assertFalse(grid().hasUndos());

        // After solve, every cell holds its solution digit, and the eraser then leaves that digit
        // in place.
        game().solve();
        WhiteCell cell = playable().get(0);
        String digit = cell.simpleVal();
        tapCell(cell.x, cell.y);
        tapKey(Key.ERASER);
        assertEquals(Arrays.asList(digit), cell.vals);
    }
}
