/*
 * Tests the shared helpers for time formatting, best times per grid size, the running score, the
 * saved level and reading preferences.
 */
package com.selravo.kakuro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void timeIsFormattedWithHoursOnlyWhenThereAreSome() {
        // 999 ms is under a second and shows as 00:00; 65000 ms is 1 min 5 s.
        assertEquals("00:00", Utils.formatTime(999));
        assertEquals("01:05", Utils.formatTime(65000));
        // 3725000 ms is 1 h 2 min 5 s, so hours appear; a full day of 24 h shows as 00:00, so
        // hours reset at a day.
        assertEquals("01:02:05", Utils.formatTime(3725000));
        assertEquals("00:00", Utils.formatTime(24 * 3600000));
    }

    @Test
    public void onlyAStrictlyBetterTimeOfAKnownSizeIsKept() {
        // manageBestTimes returns true only when the time beats the stored best for that size; an
        // equal or slower time is refused.
        assertTrue(Utils.manageBestTimes(ctx, 9, 60000));
        assertFalse(Utils.manageBestTimes(ctx, 9, 60000));
        assertFalse(Utils.manageBestTimes(ctx, 9, 70000));
        assertTrue(Utils.manageBestTimes(ctx, 9, 50000));
        // Size 11 has no best-time slot, so it is never kept.
        assertFalse(Utils.manageBestTimes(ctx, 11, 1000));

        String na = "not available";
        // The eight entries follow grid size, and size 9 sits at index 3, shown as 00:50 for 50000
        // ms.
        assertArrayEquals(new String[]{na, na, na, "00:50", na, na, na, na}, Utils.getBestTimes(ctx));
        Utils.resetBestTimes(ctx);
        assertEquals(na, Utils.getBestTimes(ctx)[3]);
    }

    @Test
    public void scoresAddUpAndTheLevelIsKept() {
        Utils.manageScore(ctx, 150);
        Utils.manageScore(ctx, 30);
        // Scores add up under GENERAL_SCORE: 150 + 30 = 180.
        assertEquals(180, Utils.getLong(ctx, Utils.GENERAL_SCORE, 0));

        assertEquals(Utils.DEFAULT_LEVEL, Utils.defaultLevel(ctx));
        Utils.setLevel(ctx, 14);
        assertEquals(14, Utils.defaultLevel(ctx));
        // A null key gives null.
        assertNull(Utils.getPreferenceValue(null, true, ctx));
    }
}
