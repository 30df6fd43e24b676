/*
 * Tests the puzzle generator and the digit-set helper of the model. Each listed size is generated
 * 20 times, each within a second. The final board goes to checkGrid, which sorts each cell into
 * white, plain black or clue. For clue cells, runSum sums the run below and the run to the right
 * and checks each run's digits. The helper test checks the exact lists returned for a few sums and
 * counts, including impossible ones.
 */
package com.selravo.kakuro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class KakuroTest {

    private static final int[] SIZES = {6, 7, 8, 9, 10, 12, 14, 16};

    @Test
    public void everySizeGivesAValidGridAtOnce() {
        for (int size : SIZES) {
            for (int i = 0; i < 20; i++) {
                long start = System.nanoTime();
                Kakuro kakuro = new Kakuro();
                kakuro.generateNewPuzzle(size);
                // The limit is 1_000_000_000 ns, one second per puzzle, timed over construction
                // and generation together.
                assertTrue("size " + size + " took too long", System.nanoTime() - start < 1_000_000_000L);
                assertEquals(size, kakuro.size);
                assertFalse(kakuro.done);
                checkGrid(kakuro.getBlackwhiteBoxFinal(), size);
            }
        }
    }

    @Test
    public void twoPuzzlesDiffer() {
        Kakuro first = new Kakuro();
        first.generateNewPuzzle(8);
        Kakuro second = new Kakuro();
        second.generateNewPuzzle(8);
        // Two random size-8 puzzles are expected to differ somewhere on their final boards.
        assertFalse(Arrays.deepEquals(first.getBlackwhiteBoxFinal(), second.getBlackwhiteBoxFinal()));
    }

    /** Each white cell lies in an across and a down run, led by its clue, of distinct digits. */
    private static void checkGrid(String[][] grid, int size) {
        assertEquals(size, grid.length);
        int whites = 0;
        for (int r = 0; r < size; r++) {
            assertEquals(size, grid[r].length);
            for (int c = 0; c < size; c++) {
                String cell = grid[r][c];
                // A white cell needs clues to its left and above, so it can never sit in row 0 or
                // column 0.
                if (cell.matches("[1-9]")) {
                    assertTrue("white cell on the edge", r > 0 && c > 0);
                    whites++;
                } else if (cell.equals("X")) {
                    // A plain black cell carries no sums, so no run may start right below or right
                    // of it.
                    assertFalse(isWhite(grid, r + 1, c) || isWhite(grid, r, c + 1));
                } else {
                    // Any other cell must be an optional number, a backslash, then an optional
                    // number; a lone backslash heads no run and is rejected.
                    assertTrue(cell, cell.matches("(\\d+)?\\\\(\\d+)?") && !cell.equals("\\"));
                    // The -1 limit keeps a trailing empty part, so "4\" splits into "4" and "",
                    // never into a single element.
                    String[] parts = cell.split("\\\\", -1);
                    // An empty part stands for no run and expects sum 0, which is what runSum
                    // returns when no white cell follows; for example, "4\" expects the down run
                    // to add to 4.
                    assertEquals(cell, runSum(grid, r, c, 1, 0), parts[0].isEmpty() ? 0 : Integer.parseInt(parts[0]));
                    assertEquals(cell, runSum(grid, r, c, 0, 1), parts[1].isEmpty() ? 0 : Integer.parseInt(parts[1]));
                }
            }
        }
        assertTrue(whites > 0);
    }

    private static boolean isWhite(String[][] grid, int r, int c) {
        // Only the upper bounds are checked, since callers start from a valid cell and only step
        // forward; the grid is square, so grid.length bounds columns too.
        return r < grid.length && c < grid.length && grid[r][c].matches("[1-9]");
    }

    /** The run after (r, c): 2 to 9 distinct digits, or none; returns its sum. */
    private static int runSum(String[][] grid, int r, int c, int dr, int dc) {
        Set<String> digits = new HashSet<>();
        int sum = 0;
        // Starts at the cell after (r, c) in direction (dr, dc) and stops at the first non-white
        // cell or the edge.
        for (int i = r + dr, j = c + dc; isWhite(grid, i, j); i += dr, j += dc) {
            // HashSet.add returns false for a digit already in the run.
            assertTrue("repeated digit", digits.add(grid[i][j]));
            sum += Integer.parseInt(grid[i][j]);
        }
        // A single-cell run fails, and nine is the ceiling because the digits 1 to 9 are distinct.
        assertTrue("run of " + digits.size(), digits.isEmpty() || digits.size() >= 2 && digits.size() <= 9);
        return sum;
    }

    @Test
    public void helperListsEverySetInOrder() {
        // helperFor(sum, count) lists each set of count distinct digits adding to sum, in
        // ascending order; 10 in three digits gives four sets.
        assertEquals(Arrays.asList("1 + 2 + 7", "1 + 3 + 6", "1 + 4 + 5", "2 + 3 + 5"), Kakuro.helperFor(10, 3));
        assertEquals(Collections.singletonList("1 + 2 + 3 + 4 + 5 + 6 + 7 + 8 + 9"), Kakuro.helperFor(45, 9));
        assertEquals(Arrays.asList("8 + 9"), Kakuro.helperFor(17, 2));
        // 5 in three digits is below the smallest, 1 + 2 + 3 = 6, and 25 in two exceeds 8 + 9 =
        // 17, so both lists are empty.
        assertTrue(Kakuro.helperFor(5, 3).isEmpty());
        assertTrue(Kakuro.helperFor(25, 2).isEmpty());
    }
}
