/*
 * Like result for a post; Post.updateLikes copies likes and me from it.
 */
package com.teltevia.android.net.model;

public class QPostLike extends QBaseResult {
    public PostLike o;

    public class PostLike {
        public int likes;
        public int me;
        public String _id;
    }
}
