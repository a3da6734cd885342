/*
 * Checks Post's local state changes: clickLikes flips __isLiked and moves the like count by one in
 * either direction, and rateReview changes rate and __rateCnt only for the first rating.
 */
package com.teltevia.android.net.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PostTest {

    @Test
    public void clickLikesTakesBackALikeOrAddsOne() {
        Post p = new Post();
        p.cnt = new PostCounts();
        p.cnt.likes = 4;
        p.__isLiked = 1;
        p.clickLikes();
        assertEquals(3, p.cnt.likes);
        assertEquals(0, p.__isLiked);
        p.clickLikes();
        assertEquals(4, p.cnt.likes);
        assertEquals(1, p.__isLiked);
    }

    @Test
    public void rateReviewCountsOnlyTheFirstRate() {
        Post p = new Post();
        p.rate = 10;
        p.__rateCnt = 2;
        // The first call takes rate from 10 to 9 and the count from 2 to 3 and sets __rated; the
        // second call changes nothing, so __rate keeps -1.
        p.rateReview(-1);
        p.rateReview(1);
        assertEquals(9, p.rate);
        assertEquals(3, p.__rateCnt);
        assertEquals(1, p.__rated);
        assertEquals(-1, p.__rate);

        Post rated = new Post(); // rated before, as the server says
        rated.__rated = 1;
        rated.rate = 5;
        // __rated is already 1, so rate stays 5 and the count stays 0.
        rated.rateReview(1);
        assertEquals(5, rated.rate);
        assertEquals(0, rated.__rateCnt);
    }
}
