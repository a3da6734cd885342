/*
 * Downloads the attribute lists of type 0 and type 1 from the attribute endpoint and bulk-inserts
 * them into FishProvider's "attribute" table. onRun calls loadType for each type in turn. Each
 * call blocks on its request, checks the e field, maps every item to ContentValues and writes them
 * all in one bulkInsert. Network failures rerun the whole job; API error codes end it.
 */
package com.teltevia.android.net.job;

import android.content.ContentValues;
import android.util.Log;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.net.FishNetException;
import com.teltevia.android.net.model.QAttr;
import com.teltevia.android.store.FishProvider;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.concurrent.ExecutionException;

public class LoadAttributesJob extends Job {
    private static final String TAG = "LoadAttributesJob";

    public LoadAttributesJob() {
        // Priority 999 and persistence: the job survives restarts, waits for network, and only one
        // attribute load runs at a time.
        super(new Params(999)
                .persist()
                .requireNetwork()
                .groupBy("load.attributes"));
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        // If type 0 throws, type 1 is never requested. A rerun starts again from type 0 even when
        // type 0 was already inserted.
        loadType(0);
        loadType(1);
    }

    private void loadType(int type) throws ExecutionException, InterruptedException, FishNetException {
        // Unlike the other jobs, type is sent as a form body parameter, not a JSON body; for
        // example, loadType(1) sends type=1.
        QAttr res = Ion.with(FishApp.getInstance())
                .load(Constant.QAPI_ATTRIBUTE)
                .setHeader("access-token", FishApp.apiToken())
                .setBodyParameter("type", String.valueOf(type))
                .as(new TypeToken<QAttr>() {})
                .get();

        if (res.e != 0) {
            throw new FishNetException("Fish API Error Code: "+res.e);
        }

        // The array is sized to the list, so each index gets exactly one row. An empty list
        // produces a zero-length array, which is still passed to bulkInsert.
        ContentValues[] items = new ContentValues[res.l.size()];
        for (int i=0; i<res.l.size(); i++) {
            QAttr.Attribute attribute = res.l.get(i);

            ContentValues cv = new ContentValues();
            // The fields _id, t and __n are written to the columns _id, type and name.
            cv.put("_id", attribute._id);
            cv.put("type", attribute.t);
            cv.put("name", attribute.__n);

            items[i] = cv;
        }

        FishApp.getInstance().getContentResolver().bulkInsert(
                FishProvider.contentUri("attribute"), items);
    }

    @Override
    protected void onCancel() {
        Log.d(TAG, "onCancel");
    }

    @Override
    protected boolean shouldReRunOnThrowable (Throwable throwable) {
        boolean rerun = false;

        Log.d(TAG, "shouldReRunOnThrowable: ");

        // A network failure from either type reports fishNetworkFailed and reruns the job from
        // type 0.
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
