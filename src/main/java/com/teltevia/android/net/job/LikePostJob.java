/*
 * Sends a like for one post through NetApi.postLike and posts the returned PostLike as
 * PostLikedEvent on the default EventBus. Like the picture like, the job is persisted, waits for
 * network and is grouped per post id. Its priority of 30 ranks it below the chat and depth jobs.
 */
package com.teltevia.android.net.job;

import android.util.Log;

import com.teltevia.android.FishApp;
import com.teltevia.android.event.PostLikedEvent;
import com.teltevia.android.net.FishNetException;
import com.teltevia.android.net.NetApi;
import com.teltevia.android.net.model.QPostLike;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

public class LikePostJob extends Job {
    private static final String TAG = "LikePostJob";

    private String postId;

    public LikePostJob(String postId) {
        super(new Params(30).persist().requireNetwork().groupBy("like.post."+postId));
        this.postId = postId;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        Log.d(TAG, "onRun");

        // If this call throws, the event below is skipped and the throwable is handed to
        // shouldReRunOnThrowable.
        QPostLike.PostLike like = NetApi.postLike(postId);

        Log.d(TAG, "onRun -> event");
        // The event is posted only after postLike returns normally, and it carries whatever object
        // postLike returned.
        EventBus.getDefault().post(new PostLikedEvent(like));
    }

    @Override
    protected void onCancel() {
        Log.d(TAG, "onCancel");
    }

    @Override
    protected boolean shouldReRunOnThrowable (Throwable throwable) {
        boolean rerun = false;

        Log.d(TAG, "shouldReRunOnThrowable: ");

        // ExecutionException reports fishNetworkFailed and reruns the job. Other throwables,
        // including FishNetException, end the job with no event posted.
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
