/*
 * Probes the user endpoint with an empty JSON body and calls FishApp's fishNetworkIsWoking when
 * the reply's e field is zero. The job is neither persisted nor network-gated, and it never
 * reruns, so a failed probe ends without calling fishNetworkFailed.
 */
package com.teltevia.android.net.job;

import android.content.Context;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.net.model.QUserMe;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

public class CheckFishNetwork extends Job {

    public CheckFishNetwork() {
        super(new Params(999).groupBy("CheckFishNetwork"));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Context context = FishApp.getInstance();

        QUserMe qme = Ion.with(context)
                .load(Constant.QAPI_USER_ME)
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(new JsonObject())
                .as(new TypeToken<QUserMe>() {})
                .get();

        // A non-zero e does nothing here: no exception is thrown and FishApp is not told anything.
        if (qme.e == 0) {
            FishApp.getInstance().fishNetworkIsWoking();
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable (Throwable throwable) {
        return false;
    }
}
