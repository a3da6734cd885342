/*
 * Loads one post through NetApi.postGet and posts the result as a PostInfoEvent on the default
 * EventBus. The job waits for a network, is persisted by the queue, and reruns only after an
 * ExecutionException.
 */
package com.teltevia.android.net.job;

import android.util.Log;

import com.teltevia.android.FishApp;
import com.teltevia.android.event.PostInfoEvent;
import com.teltevia.android.net.FishNetException;
import com.teltevia.android.net.NetApi;
import com.teltevia.android.net.model.Post;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

public class PostGetJob extends Job {
    private static final String TAG = "LikePostJob";
    private String postId;

    public PostGetJob(String postId) {
        // Priority 999 puts it ahead of the lower-priority jobs here, and the single get.post
        // group makes all post fetches run one at a time.
        super(new Params(999).persist().requireNetwork().groupBy("get.post"));
        this.postId = postId;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded");
    }

    @Override
    public void onRun() throws Throwable {

        Post post = NetApi.postGet(postId);

        EventBus.getDefault().post(new PostInfoEvent(post));
    }

    @Override
    protected void onCancel() {
        Log.d(TAG, "onCancel");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        boolean rerun = false;
        Log.d(TAG, "shouldReRunOnThrowable: ");

        // FishNetException and any other throwable leave rerun false, which ends the job.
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
