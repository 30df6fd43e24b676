package com.selravo.kakuro.utils;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The interstitial ad shared by the screens, and the count of resumes since it was last shown,
 * kept in the preferences: it is due every INTERSTITIAL_INTERVAL resumes.
 */
public class UtilAds {

    public static final String COUNTER_KEY = "interstitial_counter";
    public static final int INTERSTITIAL_INTERVAL = 5;

    public static InterstitialAd INTERSTITIAL_AD;

    /**
     * Starts the count when there is none yet; reset restarts it at 0.
     */
    public static void init(Context ctx, boolean reset) {
        if (reset || Utils.getLong(ctx, COUNTER_KEY, -1) < 0) {
            Utils.saveLong(ctx, COUNTER_KEY, 0);
        }
    }

    public static void incCounter(Context ctx) {
        Utils.saveLong(ctx, COUNTER_KEY, Utils.getLong(ctx, COUNTER_KEY, 0) + 1);
    }

    public static boolean mustBeDisplayed(Context ctx) {
        return Utils.getLong(ctx, COUNTER_KEY, 0) >= INTERSTITIAL_INTERVAL;
    }

    public static boolean isConnected(Context ctx) {
        return Utils.isConnected(ctx);
    }
}
