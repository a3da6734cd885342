// Stand-in for Google Analytics (Play services): makes trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Only logs the value; the real call sets how often queued hits are dispatched.
     */
    public void setLocalDispatchPeriod(int seconds) {
        Log.i(Tracker.TAG, "dispatch period " + seconds + " s");
    }

    public void setDryRun(boolean dryRun) {
        Log.i(Tracker.TAG, "dry run " + dryRun);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
