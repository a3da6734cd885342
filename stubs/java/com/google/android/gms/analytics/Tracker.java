// Stand-in for Google Analytics' Tracker: each hit is logged (tag "GAv4") instead of dispatched.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    static final String TAG = "GAv4";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Only logs; the real tracker installs an uncaught-exception handler that reports crashes as
     * hits.
     */
    public void enableExceptionReporting(boolean enable) {
        Log.i(TAG, trackingId + " exception reporting " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.i(TAG, trackingId + " advertising id collection " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.i(TAG, trackingId + " auto activity tracking " + enable);
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit " + trackingId + " " + params);
    }
}
