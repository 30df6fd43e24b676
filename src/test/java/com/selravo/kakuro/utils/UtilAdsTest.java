/*
 * Tests the interstitial counter: mustBeDisplayed turns true once incCounter has run
 * INTERSTITIAL_INTERVAL times; init with false keeps the count and init with true resets it.
 */
package com.selravo.kakuro.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilAdsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void theCountSurvivesASetUpAndOnlyAResetRestartsIt() {
        UtilAds.init(ctx, false);
        for (int i = 0; i < UtilAds.INTERSTITIAL_INTERVAL - 1; i++) {
            UtilAds.incCounter(ctx);
        }
        assertFalse(UtilAds.mustBeDisplayed(ctx));
        // The count stays at INTERSTITIAL_INTERVAL - 1 across this init, so one more increment
        // reaches the interval.
        UtilAds.init(ctx, false);
        UtilAds.incCounter(ctx);
        assertTrue(UtilAds.mustBeDisplayed(ctx));

        UtilAds.init(ctx, true);
        assertFalse(UtilAds.mustBeDisplayed(ctx));
    }
}
