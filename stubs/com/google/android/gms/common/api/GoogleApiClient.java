/*
 * Stand-in for the Play services client (not served here): connected while a player is signed
 * in through the GameHelper stand-in.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.games.Player;

public class GoogleApiClient {

    private Player player;

    public void connect(Player player) {
        this.player = player;
    }

    public void disconnect() {
        player = null;
    }

    public boolean isConnected() {
        return player != null;
    }

    /** The signed-in player, or null. */
    public Player getPlayer() {
        return player;
    }
}
