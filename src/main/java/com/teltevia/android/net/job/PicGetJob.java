/*
 * Fetches one picture's info through NetApi.picGet and posts it as a PicInfoEvent on the default
 * EventBus; an ExecutionException triggers a rerun, and any other throwable ends the job.
 */
package com.teltevia.android.net.job;

import android.util.Log;

import com.teltevia.android.FishApp;
import com.teltevia.android.event.PicInfoEvent;
import com.teltevia.android.net.FishNetException;
import com.teltevia.android.net.NetApi;
import com.teltevia.android.net.model.QPicGet;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

public class PicGetJob extends Job {
    private static final String TAG = "PicGetJob";


    private String picId;

    public PicGetJob(String picId) {
        // Priority 30 and held until a network is available; it is neither persisted nor grouped,
        // so it lives only in the in-memory queue and runs independently of other jobs.
        super(new Params(30).requireNetwork());
        this.picId = picId;

    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        Log.d(TAG, "onRun");

        QPicGet.PicInfo pic = NetApi.picGet(picId);

        Log.d(TAG, "onRun -> event");
        EventBus.getDefault().post(new PicInfoEvent(pic));

    }

    @Override
    protected void onCancel() {
    }


    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        boolean rerun = false;
        Log.d(TAG, "shouldReRunOnThrowable: ");

        // Only an ExecutionException notifies the app of a network failure and asks for another
        // run.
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
