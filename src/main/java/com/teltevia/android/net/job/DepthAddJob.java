/*
 * Uploads one depth value, with an optional description and location, to the depth-add endpoint,
 * then posts DepthAddedEvent with the caller's tempId and the value. The constructor copies the
 * coordinates into a plain double array. onRun builds the JSON body, leaving out any part that is
 * empty. shouldReRunOnThrowable retries network failures only.
 */
package com.teltevia.android.net.job;

import android.content.Context;
import android.util.Log;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.event.DepthAddedEvent;
import com.teltevia.android.net.FishNetException;
import com.teltevia.android.net.model.QBaseResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

public class DepthAddJob extends Job {
    private static final String TAG = "DepthAddJob";

    private float val;
    private String desc;
    /**
     * Latitude is at index 0 and longitude at index 1, copied from the LatLng so that only
     * primitives are stored with the persisted job.
     */
    private double ll[];
    private String tempId;

    public DepthAddJob(LatLng ll, float val, String desc, String tempId) {
        // Priority 40 is low next to the chat jobs (490 to 799); all depth uploads share one
        // group, so they run one at a time.
        super(new Params(40).persist().requireNetwork().groupBy("depth.add"));

        this.val = val;
        this.desc = desc;
        this.ll = new double[2];
        this.ll[0] = ll.latitude;
        this.ll[1] = ll.longitude;
        this.tempId = tempId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Save depth on the server
        JsonObject query = new JsonObject();
        query.addProperty("val", val);

        // desc is sent only when it is non-null and non-empty; both null and "" leave the key out.
        if (desc != null && !desc.isEmpty())
            query.addProperty("desc", desc);

        // The location is dropped if either coordinate is exactly 0. For example, (0.0, 25.3)
        // sends no ll, while (54.1, 25.3) sends [54.1, 25.3] in latitude, longitude order.
        if (ll[0] != 0 && ll[1] != 0) {
            JsonArray postLoc = new JsonArray();
            postLoc.add(new JsonPrimitive(ll[0]));
            postLoc.add(new JsonPrimitive(ll[1]));
            query.add("ll", postLoc);
        }

        Context context = FishApp.getInstance();

        QBaseResult res = Ion.with(context)
                .load(Constant.QAPI_DEPTH_ADD)
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(query)
                .as(new TypeToken<QBaseResult>() {})
                .get();

        // A non-zero e throws FishNetException, which is not retried, so no DepthAddedEvent is
        // posted.
        if (res.e != 0) {
            throw new FishNetException("Fish API Error Code: "+res.e);
        }

        // The event carries the stored tempId and val, not values read from the reply.
        EventBus.getDefault().post(new DepthAddedEvent(tempId, val));
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable (Throwable throwable) {
        boolean rerun = false;

        Log.d(TAG, "shouldReRunOnThrowable: ");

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
