// Stand-in for the Google Maps Android API (Play services): BitmapDescriptor, the image of a marker: a
// bitmap, or a drawable resource id that the map would decode when drawing.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    public final Bitmap bitmap;
    public final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
