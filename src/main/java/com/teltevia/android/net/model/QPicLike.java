/*
 * Like result for a picture: its _id, like total and me.
 */
package com.teltevia.android.net.model;

public class QPicLike extends QBaseResult {
    public PicLike o;

    public class PicLike {
        public String _id;
        public int likes;
        public int me;
    }
}
