/*
 * Stand-in for the analytics tracker (not served here): it keeps the hits it is sent, each with
 * the screen name set at that time, instead of sending them.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public static final String SCREEN_NAME = "&cd";

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put(SCREEN_NAME, screenName);
        hits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
