// Stand-in for the Google Maps Android API (Play services): Marker, a marker the map holds.
// getIcon is the host's view of what is drawn (the real Marker has no getter for it).
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
