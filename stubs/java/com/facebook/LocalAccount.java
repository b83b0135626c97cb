/*
 * Part of the stand-in for the Facebook Android SDK, written for this project (not the SDK's
 * code): the one local account the stand-in signs in and posts as. Its name comes from the system
 * property "facebook.account.name", else it is "Local User". Its id is derived from the name.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

final class LocalAccount {

    static final String PREFERENCES = "com.facebook.standin";

    private LocalAccount() {
    }

    static String name() {
        return System.getProperty("facebook.account.name", "Local User");
    }

    static String id() {
        return Long.toString(100000000000000L + (name().hashCode() & 0xffffffffL));
    }

    /** Numbers the account's posts: "<account id>_<n>". */
    static String nextPostId(Context context) {
        SharedPreferences preferences = preferences(context);
        int posts = preferences.getInt("posts", 0) + 1;
        preferences.edit().putInt("posts", posts).commit();
        return id() + "_" + posts;
    }

    static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
