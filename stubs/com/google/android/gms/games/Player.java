/*
 * Stand-in for a Play Games player (not served here).
 */
package com.google.android.gms.games;

public class Player {

    private final String displayName;

    public Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
