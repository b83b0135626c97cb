/*
 * Stand-in for the Facebook Android SDK's FacebookAuthorizationException, written for this
 * project (not the SDK's code): a login the user did not authorise.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
}
