/*
 * Video, picture, comment, view and like totals for one Post.
 */
package com.teltevia.android.net.model;

public class PostCounts {
    public int vids;
    public int pics;
    public int comments;
    public int views;
    public int likes;
}
