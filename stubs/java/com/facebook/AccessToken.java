/*
 * Stand-in for the Facebook Android SDK's AccessToken, written for this project (not the SDK's
 * code): the token of the signed-in local account. The current token is kept in shared
 * preferences, so it survives a restart, and its changes go to every AccessTokenTracker.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public final class AccessToken {

    private static AccessToken current;
    static final ArrayList<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

    final String token;
    final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        SharedPreferences.Editor editor = LocalAccount.preferences(FacebookSdk.getApplicationContext()).edit();
        if (accessToken != null) {
            editor.putString("access_token", accessToken.token).putString("user_id", accessToken.userId);
        } else {
            editor.remove("access_token").remove("user_id");
        }
        editor.commit();
        if (old != accessToken) {
            for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(trackers)) {
                tracker.onCurrentAccessTokenChanged(old, accessToken);
            }
        }
    }

    static void loadCurrentAccessToken(Context context) {
        SharedPreferences preferences = LocalAccount.preferences(context);
        String token = preferences.getString("access_token", null);
        current = token != null ? new AccessToken(token, preferences.getString("user_id", null)) : null;
    }
}
