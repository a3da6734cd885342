// Stand-in for the Google Maps Android API (Play services): MapView, a plain FrameLayout holding
// a GoogleMap (see GoogleMap). No tiles are drawn, so the lifecycle calls have nothing to start or
// release. A long press at a view point, performLongClick(x, y), goes to the map's long-click
// listener with the LatLng under that point.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** Null before onCreate, as with the real view. */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The visible region changed with the size; the real map reports its first camera then.
        if (map != null) {
            map.cameraChanged();
        }
    }

    @Override
    public boolean performLongClick(float x, float y) {
        return map != null && map.longClick(map.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
    }
}
