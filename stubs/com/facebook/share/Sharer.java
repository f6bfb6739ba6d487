// Stand-in for the Facebook SDK (its served POMs do not resolve as they come): the share result.
package com.facebook.share;

public final class Sharer {
    public static final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
