/*
 * Stand-in for the Facebook Android SDK's FacebookException, written for this project (not the
 * SDK's code).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
