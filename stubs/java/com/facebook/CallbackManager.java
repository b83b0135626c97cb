/*
 * Stand-in for the Facebook Android SDK's CallbackManager, written for this project (not the
 * SDK's code): takes the activity results of the stand-in's login and share screens and hands
 * them to the callbacks registered for them.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
