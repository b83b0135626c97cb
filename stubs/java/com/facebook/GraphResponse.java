/*
 * Stand-in for the Facebook Android SDK's GraphResponse, written for this project (not the SDK's
 * code): the answer to a GraphRequest.
 */
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
