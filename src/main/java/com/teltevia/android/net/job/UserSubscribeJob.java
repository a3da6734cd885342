/*
 * Sends the given user id to the subscribe endpoint with the API token header, then posts a
 * SubscribeToNewUser event carrying that same id. A non-zero error code in the reply becomes a
 * FishNetException and ends the job. A failed request reaches shouldReRunOnThrowable as an
 * ExecutionException, which reruns it.
 */
package com.teltevia.android.net.job;

import android.util.Log;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.event.SubscribeToNewUser;
import com.teltevia.android.net.FishNetException;
import com.teltevia.android.net.model.QIDResult;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

public class UserSubscribeJob extends Job {
    private static final String TAG = "UserSubscribeJob";

    private String userId;

    public UserSubscribeJob(String userId) {
        // All subscribe jobs share one group, so they are sent one at a time in queue order, and
        // persistence keeps queued requests across restarts.
        super(new Params(30).persist().requireNetwork().groupBy("user.subscribe"));
        this.userId = userId;

    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded");
    }

    @Override
    public void onRun() throws Throwable {

        QIDResult res = Ion.with(FishApp.getInstance())
                .load(Constant.QAPI_USER_SUBSCRIBE)
                .setHeader("access-token", FishApp.apiToken())
                .setBodyParameter("_id", userId)
                .as(new TypeToken<QIDResult>() {
                })
                .get();
        if (res.e != 0) {
            throw new FishNetException("Fish API Error Code: " + res.e);
        }
        // The event uses the id that was sent, not anything from the reply.
        EventBus.getDefault().post(new SubscribeToNewUser(userId));
    }

    @Override
    protected void onCancel() {
        Log.d(TAG, "onCancel");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        boolean rerun = false;
        Log.d(TAG, "shouldReRunOnThrowable: ");

        // Only this branch reruns; FishNetException is logged and the job ends.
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
