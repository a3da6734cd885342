// Stand-in for the Google Maps Android API (Play services): Projection between screen points and
// LatLng, with Web-Mercator maths: the world is 256 dp wide at zoom 0 and doubles with each zoom
// level; the camera target sits at the centre of the view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final double world;
    private final double left;
    private final double top;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.density = density;
        world = 256 * Math.pow(2, camera.zoom);
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        left = (camera.target.longitude + 180) / 360 * world - width / density / 2;
        top = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world - height / density / 2;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = left + point.x / density;
        double y = top + point.y / density;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng sw = fromScreenLocation(new Point(0, height));
        LatLng ne = fromScreenLocation(new Point(width, 0));
        if (width / density >= world) {
            // The whole width of the world is in view: every longitude, without wrapping.
            sw = new LatLng(sw.latitude, -180);
            ne = new LatLng(ne.latitude, 180 - 1e-9);
        }
        return new VisibleRegion(new LatLngBounds(sw, ne));
    }
}
