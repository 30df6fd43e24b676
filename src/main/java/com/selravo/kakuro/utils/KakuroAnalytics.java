/*
 * Gives the app one analytics tracker per TrackerName, built on first request and then reused.
 */
package com.selravo.kakuro.utils;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: it hands out one analytics tracker per name, made on first use.
 */
public class KakuroAnalytics extends Application {

    public static final String TRACKING_ID = "YOUR_ANALYTICS_TRACKING_ID";

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so two threads asking for the same name at once cannot each build a tracker;
     * each name maps to a tracker on TRACKING_ID.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID));
        }
        return trackers.get(trackerName);
    }
}
