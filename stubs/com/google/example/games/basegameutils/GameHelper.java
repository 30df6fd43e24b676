/*
 * Stand-in for the Play Games sign-in helper (not served here): sign-in with no server. At the
 * first start nobody is signed in; a sign-in that the user asks for succeeds as a local player;
 * later starts sign that player in again until sign-out.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;

public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    public static class SignInFailureReason {
    }

    public static final String LOCAL_PLAYER = "Local player";

    private final GoogleApiClient apiClient = new GoogleApiClient();
    private GameHelperListener listener;
    private boolean connectOnStart = true;
    private boolean userSignedIn;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void enableDebugLog(boolean enabled) {
    }

    public void enableDebugLog(boolean enabled, String tag) {
    }

    public void setConnectOnStart(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void onStart(Activity activity) {
        if (connectOnStart && userSignedIn) {
            connect();
        } else {
            listener.onSignInFailed();
        }
    }

    public void onStop() {
        apiClient.disconnect();
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        userSignedIn = true;
        connect();
    }

    public void signOut() {
        userSignedIn = false;
        apiClient.disconnect();
    }

    public void reconnectClient() {
        apiClient.disconnect();
        if (userSignedIn) {
            connect();
        }
    }

    /** No invitations without a server. */
    public String getInvitationId() {
        return null;
    }

    public boolean hasSignInError() {
        return false;
    }

    public SignInFailureReason getSignInError() {
        return null;
    }

    private void connect() {
        apiClient.connect(new Player(LOCAL_PLAYER));
        listener.onSignInSucceeded();
    }
}
