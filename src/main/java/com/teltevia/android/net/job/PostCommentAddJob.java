/*
 * Adds a comment to a post on the server, then announces the created comment with a
 * NewCommentEvent that carries the post id. The job is persisted and reruns after failures
 * signalled by ExecutionException. FishNetException and other errors end it without a rerun.
 */
package com.teltevia.android.net.job;

import android.util.Log;

import com.teltevia.android.FishApp;
import com.teltevia.android.event.NewCommentEvent;
import com.teltevia.android.net.FishNetException;
import com.teltevia.android.net.NetApi;
import com.teltevia.android.net.model.Comment;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class PostCommentAddJob extends Job {
    private static final String TAG = "PostCommentAddJob";

    private String postId;
    private String msg;
    private String tempId;

    public PostCommentAddJob(String postIdArg, String msgArg) {
        // Priority 20; grouping by post id makes comments on the same post run one after another
        // in queue order, while comments on different posts do not wait on each other.
        super(new Params(20).persist().requireNetwork().groupBy("post." + postIdArg + ".comment.add"));
        this.postId = postIdArg;
        this.msg = msgArg;
        // Generated once per job, so every rerun sends the same temporary id for this comment.
        this.tempId = UUID.randomUUID().toString();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        Log.d(TAG, "onRun");

        Comment c = NetApi.postCommentAdd(postId, msg, tempId);

        Log.d(TAG, "onRun -> event");
        EventBus.getDefault().post(new NewCommentEvent(postId, c));
    }

    @Override
    protected void onCancel() {
    }


    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        boolean rerun = false;
        Log.d(TAG, "shouldReRunOnThrowable: ");

        // Only this case reports a network failure to the app and reruns the job.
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
