/*
 * Queues a like for one picture and runs it through NetApi.picLike on a background thread, with no
 * event posted afterwards. The job is persisted, network-gated and grouped per picture id, so
 * repeated likes of one picture run strictly one after another.
 */
package com.teltevia.android.net.job;

import android.util.Log;

import com.teltevia.android.FishApp;
import com.teltevia.android.net.FishNetException;
import com.teltevia.android.net.NetApi;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.concurrent.ExecutionException;

public class LikePicJob extends Job {
    private static final String TAG = "LikePicJob";

    private String picId;

    public LikePicJob(String picId) {
        super(new Params(30).persist().requireNetwork().groupBy("like.pic." + picId));
        this.picId = picId;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        Log.d(TAG, "onRun");

        // Anything this call throws goes to shouldReRunOnThrowable, where only ExecutionException
        // leads to a rerun.
        NetApi.picLike(picId);
    }

    @Override
    protected void onCancel() {
        Log.d(TAG, "onCancel");
    }

    @Override
    protected boolean shouldReRunOnThrowable (Throwable throwable) {
        boolean rerun = false;

        Log.d(TAG, "shouldReRunOnThrowable: ");

        // A network failure reports fishNetworkFailed to FishApp and requeues the like; any other
        // throwable ends the job.
        if (throwable instanceof ExecutionException) {
            Log.d(TAG, "Network error.... "+this.getCurrentRunCount());

            FishApp.getInstance().fishNetworkFailed();

            rerun = true;
        } else if (throwable instanceof FishNetException) {
            Log.d(TAG, throwable.getMessage());
        }

        return rerun;
    }
}
