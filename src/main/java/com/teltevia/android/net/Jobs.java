package com.teltevia.android.net;

import com.teltevia.android.FishApp;
import com.teltevia.android.event.LocationEvent;
import com.teltevia.android.net.job.ChatListJob;
import com.teltevia.android.net.job.ChatMessagesJob;
import com.teltevia.android.net.job.ChatSendMessageJob;
import com.teltevia.android.net.job.CheckFishNetwork;
import com.teltevia.android.net.job.DepthAddJob;
import com.teltevia.android.net.job.LikePicJob;
import com.teltevia.android.net.job.LikePostJob;
import com.teltevia.android.net.job.LoadAttributesJob;
import com.teltevia.android.net.job.NewPostJob;
import com.teltevia.android.net.job.PicGetJob;
import com.teltevia.android.net.job.PostCommentAddJob;
import com.teltevia.android.net.job.PostGetJob;
import com.teltevia.android.net.job.RateReviewJob;
import com.teltevia.android.net.job.UserSubscribeJob;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Lets callers start network work without waiting for it. Each static method wraps its arguments
 * in a matching job object and hands that job to the application's job manager. None of them
 * returns a result, so callers learn the outcome only through whatever the job does when it runs.
 * No method checks or changes its arguments before building the job.
 */
public class Jobs {

    public static void getPost(String postId) {
        FishApp.getInstance().getJobManager().addJobInBackground(new PostGetJob(postId));
    }

    public static void rateReview(String reviewId, int rate) {
        FishApp.getInstance().getJobManager().addJobInBackground(new RateReviewJob(reviewId, rate));
    }

    public static void loadAttributes() {
        FishApp.getInstance().getJobManager().addJobInBackground(new LoadAttributesJob());
    }

    /**
     * Called from the subscribe button in UsersListFragment's rows with the id of the listed user.
     */
    public static void subscribeToUser(String userId) {
        FishApp.getInstance().getJobManager().addJobInBackground(new UserSubscribeJob(userId));
    }

    /**
     * The caller's tempId goes into the job unchanged, alongside the position, value and
     * description.
     */
    public static void depthAdd(LatLng ll, float val, String desc, String tempId) {
        FishApp.getInstance().getJobManager().addJobInBackground(new DepthAddJob(ll, val, desc, tempId));
    }

    public static void chatMessageSend(String userId, String msg, String tempId) {
        FishApp.getInstance().getJobManager().addJobInBackground(new ChatSendMessageJob(userId, msg, tempId));
    }

    /**
     * skip and limit are passed as given, so the caller keeps track of how many messages it
     * already holds.
     */
    public static void chatMessages(String userId, int skip, int limit) {
        FishApp.getInstance().getJobManager().addJobInBackground(new ChatMessagesJob(userId, skip, limit));
    }

    public static void chatList(int skip, int limit) {
        FishApp.getInstance().getJobManager().addJobInBackground(new ChatListJob(skip, limit));
    }

    /**
     * The only job here that takes no arguments besides LoadAttributesJob.
     */
    public static void checkFishNetwork() {
        FishApp.getInstance().getJobManager().addJobInBackground(new CheckFishNetwork());
    }

    public static void postLike(String postId) {
        FishApp.getInstance().getJobManager().addJobInBackground(new LikePostJob(postId));
    }

    /**
     * The location event object is passed through whole, not reduced to coordinates.
     */
    public static void newPost(String msg, List<String> pics, LocationEvent ll) {
        FishApp.getInstance().getJobManager().addJobInBackground(new NewPostJob(msg, pics, ll));
        //TODO:generate temp postId
    }

    public static void newPostComment(String postId, String msg) {
        FishApp.getInstance().getJobManager().addJobInBackground(new PostCommentAddJob(postId, msg));
    }

    public static void picGet(String picId) {
        FishApp.getInstance().getJobManager().addJobInBackground(new PicGetJob(picId));
    }

    public static void picLike(String picId) {
        FishApp.getInstance().getJobManager().addJobInBackground(new LikePicJob(picId));
    }
}
