/*
 * Holds one stream post with its author, media, catches, comments and counters, and updates like
 * and rating state in place. clickLikes flips the like locally, while updateLikes overwrites both
 * the count and the flag from a QPostLike reply.
 */
package com.teltevia.android.net.model;

import java.util.List;

public class Post {
    public String _id;
    public int type;
    public String msg;
    public String res;
    public long dt;
    public int rc;
    public int rcat;
    public List<Float> ll;
    public int ll_acc;
    public PostCounts cnt;
    public long dtStart, dtEnd, fishingStart, fishingEnd;
    public String fishingTitle, fishingPic, titlePic;
    public String title;
    public int rate, __rateCnt, __rated, __rate;
    public User __user;
    public User __author;
    public int __isLiked;
    public List<String> pics;
    public List<String> vids;
    public List<FishingCatch> fishingCatch;
    public ExtResource __res;
    public String uid, aid;
    public int __cutted;
    public List<Comment> __comments;

    /**
     * Needs cnt non-null; any __isLiked other than 1 counts as unliked, so 0 becomes 1 and likes
     * rises by one.
     */
    public void clickLikes() {
        if (__isLiked == 1) {
            cnt.likes--;
            __isLiked = 0;
        } else {
            cnt.likes++;
            __isLiked = 1;
        }
    }

    public void updateLikes(QPostLike.PostLike like) {
        cnt.likes = like.likes;
        __isLiked = like.me;
    }

    /**
     * Applies only once: with __rated 0, rate 4 adds one to __rateCnt and 4 to the rate sum; later
     * calls change nothing.
     */
    public void rateReview(int rate) {
        if (__rated == 0) {
            __rated = 1;
            __rateCnt++;
            __rate = rate;
            this.rate += rate;
        }
    }
}
