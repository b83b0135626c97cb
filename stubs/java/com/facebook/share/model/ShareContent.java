/*
 * Stand-in for the Facebook Android SDK's ShareContent, written for this project (not the SDK's
 * code): what the app hands to ShareDialog. Each kind describes itself in toString(), which the
 * stand-in's share screen shows.
 */
package com.facebook.share.model;

public abstract class ShareContent {

    ShareContent() {
    }
}
