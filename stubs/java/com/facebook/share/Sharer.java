/*
 * Stand-in for the Facebook Android SDK's Sharer, written for this project (not the SDK's code):
 * the result of a share.
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
