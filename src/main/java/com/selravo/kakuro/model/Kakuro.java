package com.selravo.kakuro.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
 * The puzzle: a size x size grid of strings. A white cell holds its solution digit, a clue cell
 * "down\across" ("16\9", "16\" or "\9") and a blocked cell "X". Row 0 and column 0 hold no white
 * cell.
 */
public class Kakuro implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int MAX_RUN = 9;
    private static final double BLOCK_RATE = 0.22;

    private static final Random RANDOM = new Random();

    public int size;
    public boolean done;

    private String[][] blackwhiteBoxFinal;

    public String[][] getBlackwhiteBoxFinal() {
        return blackwhiteBoxFinal;
    }

    /**
     * Draws a pattern of blocks whose runs all have 2 to 9 cells, fills it with digits that no
     * run repeats, then writes the clues. A pattern that will not fill is drawn again.
     */
    public void generateNewPuzzle(int size) {
        this.size = size;
        this.done = false;

        int[][] digits = null;
        while (digits == null) {
            boolean[][] white = drawPattern(size);
            digits = fill(white);
        }

        String[][] grid = new String[size][size];
        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                if (digits[r][c] > 0) {
                    grid[r][c] = String.valueOf(digits[r][c]);
                } else {
                    int down = runSum(digits, r, c, 1, 0);
                    int across = runSum(digits, r, c, 0, 1);
                    grid[r][c] = down == 0 && across == 0 ? "X"
                            : (down > 0 ? down + "" : "") + "\\" + (across > 0 ? across + "" : "");
                }
            }
        }
        blackwhiteBoxFinal = grid;
    }

    /** Sum of the run that starts just after (r, c) in the direction (dr, dc); 0 when none. */
    private static int runSum(int[][] digits, int r, int c, int dr, int dc) {
        int sum = 0;
        for (int i = r + dr, j = c + dc; i < digits.length && j < digits.length && digits[i][j] > 0; i += dr, j += dc) {
            sum += digits[i][j];
        }
        return sum;
    }

    private static boolean[][] drawPattern(int size) {
        boolean[][] white = new boolean[size][size];
        int whites = 0;
        while (whites < (size - 1) * (size - 1) / 2) {
            for (int r = 1; r < size; r++) {
                for (int c = 1; c < size; c++) {
                    white[r][c] = RANDOM.nextDouble() >= BLOCK_RATE;
                }
            }
            // Blocking a cell only shortens runs, so the repairs end.
            boolean changed = true;
            while (changed) {
                changed = repairRuns(white, true) | repairRuns(white, false);
            }
            whites = 0;
            for (boolean[] row : white) {
                for (boolean w : row) {
                    whites += w ? 1 : 0;
                }
            }
        }
        return white;
    }

    /** Blocks a run of one cell, and the middle cell of a run longer than MAX_RUN. */
    private static boolean repairRuns(boolean[][] white, boolean across) {
        boolean changed = false;
        int size = white.length;
        for (int line = 1; line < size; line++) {
            int start = 1;
            while (start < size) {
                int end = start;
                while (end < size && (across ? white[line][end] : white[end][line])) {
                    end++;
                }
                int length = end - start;
                if (length == 1 || length > MAX_RUN) {
                    int block = length == 1 ? start : start + length / 2;
                    if (across) {
                        white[line][block] = false;
                    } else {
                        white[block][line] = false;
                    }
                    changed = true;
                }
                start = end + 1;
            }
        }
        return changed;
    }

    /** Digits for the white cells, no digit twice in a run; null when the search gives up. */
    private static int[][] fill(boolean[][] white) {
        int size = white.length;
        int[][] digits = new int[size][size];
        int[] budget = {size * size * 50};
        return fill(white, digits, budget) ? digits : null;
    }

    private static boolean fill(boolean[][] white, int[][] digits, int[] budget) {
        // The open cell with the fewest digits left goes first.
        int bestR = -1, bestC = -1, bestUsed = -1;
        for (int r = 1; r < white.length; r++) {
            for (int c = 1; c < white.length; c++) {
                if (white[r][c] && digits[r][c] == 0) {
                    int used = Integer.bitCount(usedDigits(white, digits, r, c));
                    if (used > bestUsed) {
                        bestR = r;
                        bestC = c;
                        bestUsed = used;
                    }
                }
            }
        }
        if (bestR < 0) {
            return true;
        }
        if (--budget[0] < 0) {
            return false;
        }
        int used = usedDigits(white, digits, bestR, bestC);
        int offset = RANDOM.nextInt(9);
        for (int k = 0; k < 9; k++) {
            int digit = (k + offset) % 9 + 1;
            if ((used & (1 << digit)) == 0) {
                digits[bestR][bestC] = digit;
                if (fill(white, digits, budget)) {
                    return true;
                }
            }
        }
        digits[bestR][bestC] = 0;
        return false;
    }

    /** Bit d is set when digit d already stands in the across or down run of (r, c). */
    private static int usedDigits(boolean[][] white, int[][] digits, int r, int c) {
        int used = 0;
        int[][] directions = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}};
        for (int[] d : directions) {
            for (int i = r + d[0], j = c + d[1]; i < white.length && j < white.length && white[i][j]; i += d[0], j += d[1]) {
                used |= 1 << digits[i][j];
            }
        }
        return used & ~1;
    }

    /**
     * Every set of nbBoxes different digits from 1 to 9 that adds up to sum, each written in
     * ascending order like "1 + 2 + 4", the sets in ascending order.
     */
    public static List<String> helperFor(int sum, int nbBoxes) {
        List<String> sets = new ArrayList<>();
        addSets(sets, "", 1, sum, nbBoxes);
        return sets;
    }

    private static void addSets(List<String> sets, String prefix, int from, int sum, int nbBoxes) {
        if (nbBoxes == 0) {
            if (sum == 0) {
                sets.add(prefix);
            }
            return;
        }
        for (int digit = from; digit <= 9 && digit <= sum; digit++) {
            addSets(sets, prefix.isEmpty() ? "" + digit : prefix + " + " + digit, digit + 1, sum - digit, nbBoxes - 1);
        }
    }
}
