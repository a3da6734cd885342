/*
 * Picture, comment and like totals attached to one FishingCatch.
 */
package com.teltevia.android.net.model;

public class FishingCatchCounts {
    public int pics;
    public int comments;
    public int likes;
}
