/*
 * Holds one picture's details: ids, name and type, view, comment and like counts, its width and
 * height in md, and the __isLiked flag.
 */
package com.teltevia.android.net.model;

public class QPicGet extends QBaseResult {
    public PicInfo o;

    public class PicInfo {
        public String _id;
        public String name;
        public String origId;
        public String type;
        public PicCounts cnt;
        public PicSize md;
        public int __isLiked;
    }

    public class PicCounts {
        public int views;
        public int comments;
        public int likes;
    }

    public class PicSize {
        public int width;
        public int height;
    }
}
