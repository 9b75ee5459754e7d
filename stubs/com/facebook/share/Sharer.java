// Stand-in for Facebook's Sharer (social service, not rebuilt): holds the result type of a finished share.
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
