/*
 * Sends a rating for a post's review to the rate endpoint with the API token header, then posts
 * the server's result object as a ReviewRatedEvent. A non-zero error code in the reply becomes a
 * FishNetException, which ends the job. A failed request surfaces from Ion's get() as an
 * ExecutionException and makes the job run again.
 */
package com.teltevia.android.net.job;

import android.util.Log;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.event.ReviewRatedEvent;
import com.teltevia.android.net.FishNetException;
import com.teltevia.android.net.model.QReviewRate;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

public class RateReviewJob extends Job {
    private static final String TAG = "LikePicJob";

    private String postId;
    private int rate;

    public RateReviewJob(String postId, int rate) {
        // Grouping by post id keeps repeated ratings of the same post in the order they were
        // queued.
        super(new Params(30).persist().requireNetwork().groupBy("review.rate." + postId));
        this.postId = postId;
        this.rate = rate;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded");
    }

    @Override
    public void onRun() throws Throwable {

        // Sent as form fields, with the rate converted to text, so 4 becomes "4"; get() blocks the
        // job thread until the reply is parsed.
        QReviewRate res = Ion.with(FishApp.getInstance())
                .load(Constant.QAPI_REVIEW_RATE)
                .setHeader("access-token", FishApp.apiToken())
                .setBodyParameter("_id", postId)
                .setBodyParameter("rate", String.valueOf(rate))
                .as(new TypeToken<QReviewRate>() {
                })
                .get();
        // Any non-zero code, positive or negative, counts as failure here.
        if (res.e != 0) {
            throw new FishNetException("Fish API Error Code: " + res.e);
        }
        EventBus.getDefault().post(new ReviewRatedEvent(res.o));
    }

    @Override
    protected void onCancel() {
        Log.d(TAG, "onCancel");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        boolean rerun = false;
        Log.d(TAG, "shouldReRunOnThrowable: ");

        // Only network-level failures rerun and notify the app; the API error thrown above is just
        // logged.
        if (throwable instanceof ExecutionException) {
            Log.d(TAG, "Network error.... " + getCurrentRunCount());
            FishApp.getInstance().fishNetworkFailed();
            rerun = true;
        } else if (throwable instanceof FishNetException) {
            Log.d(TAG, throwable.getMessage());
        }

        return rerun;
    }
}
