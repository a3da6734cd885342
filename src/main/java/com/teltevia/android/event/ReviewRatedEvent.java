/*
 * Event carrying the rating info record for a review in a public field.
 */
package com.teltevia.android.event;

import com.teltevia.android.net.model.QReviewRate;

public class ReviewRatedEvent {
    public QReviewRate.ReviewRateInfo rateInfo;

    public ReviewRatedEvent(QReviewRate.ReviewRateInfo info) {
        this.rateInfo = info;
    }
}
