/*
 * Stand-in for the ads client's banner size (not served here).
 */
package com.google.android.gms.ads;

public class AdSize {

    /** Full width, 50 high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
