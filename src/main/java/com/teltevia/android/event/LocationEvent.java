/*
 * Event wrapping an Android Location whose latitude and longitude are copied into separate fields
 * and into a two-element array, index 0 latitude and index 1 longitude. The constructor reads from
 * loc, so it must be non-null. isGood reports a private flag that starts false.
 */
package com.teltevia.android.event;

import android.location.Location;

public class LocationEvent {
    private boolean good = false;
    public Location loc;
    public double lat;
    public double lng;
    public double[] ll = new double[2];

    public LocationEvent(Location loc) {
        this.loc = loc;

        this.lat = loc.getLatitude();
        this.lng = loc.getLongitude();

        ll[0] = lat;
        ll[1] = lng;
    }

    public boolean isGood() {
        return good;
    }
}
