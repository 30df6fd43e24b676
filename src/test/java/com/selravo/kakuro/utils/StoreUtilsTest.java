/*
 * Tests saving grids to app files and loading them back. grid() wraps a fresh size-6 puzzle in a
 * StoredKakuro whose move count and date vary between calls. saveGrid names each file
 * KAKURO_PREFIX plus the formatted date. The loading, counting and clearing methods read or remove
 * those files. The tests check lookup by date, keeping only the newest grid, skipping unreadable
 * files and clearing.
 */
package com.selravo.kakuro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.selravo.kakuro.model.BlackCell;
import com.selravo.kakuro.model.Kakuro;
import com.selravo.kakuro.model.StoredKakuro;
import com.selravo.kakuro.model.WhiteCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StoreUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private StoredKakuro grid(int moves, long date) {
        Kakuro kakuro = new Kakuro();
        kakuro.generateNewPuzzle(6);
        return new StoredKakuro(kakuro, new ArrayList<WhiteCell>(), new ArrayList<BlackCell>(), 1000, moves, new Date(date));
    }

    @Test
    public void aSavedGridLoadsBackByItsDate() {
        StoredKakuro saved = grid(3, 1_000_000L);
        StoreUtils.saveGrid(ctx, saved);

        StoredKakuro loaded = StoreUtils.loadGrid(ctx, 6, saved.getDate());
        assertEquals(3, loaded.getMoves());
        // Comparing one white cell's value shows that the board itself came back, not just the
        // counters.
        assertEquals(saved.getKakuro().getBlackwhiteBoxFinal()[1][1], loaded.getKakuro().getBlackwhiteBoxFinal()[1][1]);
        // A date with no saved file gives null, not an exception.
        assertNull(StoreUtils.loadGrid(ctx, 6, new Date(2_000_000L)));
    }

    @Test
    public void aGridOfTheSameSecondIsNotOverwritten() {
        StoreUtils.saveGrid(ctx, grid(3, 1_000_000L));
        // The same date gives the same file name, and the second save leaves the first file alone,
        // so 3 moves remain.
        StoreUtils.saveGrid(ctx, grid(9, 1_000_000L));

        assertEquals(3, StoreUtils.loadLastStoredGrid(ctx).getMoves());
    }

    @Test
    public void onlyTheNewestGridIsKeptAndClearRemovesIt() throws Exception {
        StoreUtils.saveGrid(ctx, grid(1, 1_000_000L));
        // Back-dates the first grid's file so that the two saves differ in modification time
        // before the newer grid is written.
        ctx.getFileStreamPath(StoreUtils.KAKURO_PREFIX + StoreUtils.formatDateForStore(new Date(1_000_000L))).setLastModified(1_000_000L);
        StoreUtils.saveGrid(ctx, grid(2, 5_000_000L));

        assertEquals(1, StoreUtils.nbStoredGrids(ctx));
        assertEquals(2, StoreUtils.loadLastStoredGrid(ctx).getMoves());

        // A one-byte file carrying the prefix can't be read as a grid; loadStoredGrids skips it
        // and still returns the one valid grid.
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), StoreUtils.KAKURO_PREFIX + "broken"))) {
            out.write(1);
        }
        assertEquals(1, StoreUtils.loadStoredGrids(ctx).size());

        StoreUtils.clear(ctx);
        assertEquals(0, StoreUtils.nbStoredGrids(ctx));
        // With nothing stored, loadLastStoredGrid returns null.
        assertNull(StoreUtils.loadLastStoredGrid(ctx));
    }
}
