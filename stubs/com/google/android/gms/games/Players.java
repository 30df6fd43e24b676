/*
 * Stand-in for the Play Games players API (not served here).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

    /** The client's signed-in player, or null. */
    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.getPlayer();
    }
}
