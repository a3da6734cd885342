/*
 * Server state of a review rating: the rate sum, the count, the caller's own rate and the rated
 * flag.
 */
package com.teltevia.android.net.model;

public class QReviewRate extends QBaseResult {
    public ReviewRateInfo o;

    public class ReviewRateInfo {
        public String _id;
        public int __rate;
        public int __rateCnt;
        public int __rated;
        public int rate;
    }
}
