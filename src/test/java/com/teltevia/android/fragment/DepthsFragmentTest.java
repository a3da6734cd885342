/*
 * Tests the depth map page: seeded depths appear as markers, new depths are added by a long press
 * and a dialog, and the tile arithmetic follows the slippy-map scheme. openMapAt starts a new main
 * screen on the depths page and moves its camera, storing the activity in main. mapView and shows
 * read main, so they always refer to the latest opened screen. addDepth finds the LatLng under a
 * screen point, long-presses there, fills the dialog and confirms it. An added marker first
 * carries the pending icon, and waitForSaved polls until it carries the saved icon.
 */
package com.teltevia.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.teltevia.android.AppTestBase;
import com.teltevia.android.R;
import com.teltevia.android.activity.MainActivity;
import com.teltevia.android.store.MapIconsProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DepthsFragmentTest extends AppTestBase {

    /**
     * Set by each openMapAt and read by mapView and shows, so opening a second map redirects both
     * to the new screen.
     */
    private MainActivity main;

    /** The depth page of a new main screen, its camera moved to where. */
    private GoogleMap openMapAt(LatLng where, float zoom) {
        signIn("ivan@example.com");
        main = start(MainActivity.class, new Intent().putExtra(MainActivity.BUNDLE_ACTIVE_LEFT_MENU_ITEM, MainActivity.LMENU_MAP_DEPTHS));
        GoogleMap map = mapView().getMap();
        // The camera is moved by the test because the seeded depths near 55.75, 37.6 must fall in
        // view at zoom 15.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(where, zoom));
        return map;
    }

    /** The map around the seeded depths once it shows n markers. */
    private GoogleMap openMapWith(final int n) {
        final GoogleMap map = openMapAt(new LatLng(55.75, 37.6), 15);
        waitFor(n + " markers", new Callable<Boolean>() {
            // Markers come from the server, so the count is polled.
            public Boolean call() { return map.getMarkers().size() == n; }
        });
        return map;
    }

    private MapView mapView() {
        return (MapView) main.findViewById(R.id.depthsMap);
    }

    private static Marker markerAt(GoogleMap map, double lat, double lng) {
        for (Marker m : map.getMarkers())
            if (Math.abs(m.getPosition().latitude - lat) < 1e-9 && Math.abs(m.getPosition().longitude - lng) < 1e-9) return m;
        return null;
    }

    /** Whether the marker's icon is the depth icon (tmp: the pending one) of that depth. */
    private boolean shows(Marker m, float depth, int tmp) {
        // The icon to compare is fetched from MapIconsProvider for the same depth and tmp value,
        // so a different depth or state gives a different bitmap.
        BitmapDescriptor want = MapIconsProvider.getDepthIcon(main, depth, tmp);
        // sameAs compares bitmap pixels, which tells the pending icon apart from the saved one for
        // the same depth.
        return m != null && m.getIcon().bitmap.sameAs(want.bitmap);
    }

    /** Long-presses the map at a view point and answers the dialog; returns the pressed LatLng. */
    private LatLng addDepth(int x, int y, String value, String desc) {
        // The LatLng is taken from the map's projection before the press, so the caller knows
        // where the new marker should appear.
        LatLng at = mapView().getMap().getProjection().fromScreenLocation(new Point(x, y));
        assertTrue(mapView().performLongClick(x, y));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.depthValue)).setText(value);
        ((EditText) d.findViewById(R.id.depthDescription)).setText(desc);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the click and the dismissal are queued before anything the job posts
        for (int i = 0; d.isShowing() && i < 100; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        return at;
    }

    private void waitForSaved(final GoogleMap map, final LatLng at, final float depth) {
        waitFor("depth " + depth + " saved", new Callable<Boolean>() {
            public Boolean call() { return shows(markerAt(map, at.latitude, at.longitude), depth, 0); }
        });
    }

    @Test
    public void seededDepthsShowAndAnAddedOneIsSaved() {
        GoogleMap map = openMapWith(8);
        // Two of the 8 seeded markers, each checked for its saved icon at its own depth.
        assertTrue(shows(markerAt(map, 55.7512, 37.6021), 2.5f, 0));
        assertTrue(shows(markerAt(map, 55.7544, 37.5983), 6.8f, 0));

        LatLng at = addDepth(100, 120, "3.2", "Коряги");
        // Straight after confirming, the marker carries the pending icon; waitForSaved then polls
        // until the saved icon replaces it.
        assertTrue("pending", shows(markerAt(map, at.latitude, at.longitude), 3.2f, MapIconsProvider.DEPTH_TEMP_ICON));
        waitForSaved(map, at, 3.2f);

        // a new map asks the server again and gets the depth back
        GoogleMap again = openMapWith(9);
        assertTrue(shows(markerAt(again, at.latitude, at.longitude), 3.2f, 0));
    }

    @Test
    public void aDepthMustBeANumberAndEachPendingMarkerTurnsSaved() {
        GoogleMap map = openMapWith(8);
        addDepth(50, 50, "", "");
        // An empty depth is refused with a toast.
        assertEquals("Укажите глубину числом", ShadowToast.getTextOfLatestToast());
        addDepth(50, 50, "глубоко", "");
        // Text that is not a number adds no marker either, so the count stays at the seeded 8.
        assertEquals(8, map.getMarkers().size());

        // A comma as the decimal separator is accepted, so "3,5" is saved as 3.5.
        LatLng a = addDepth(60, 300, "3,5", "");
        LatLng b = addDepth(250, 80, "7", "Яма");
        // The second marker is still pending right after its dialog closes, while both are later
        // expected to turn saved.
        assertTrue(shows(markerAt(map, b.latitude, b.longitude), 7f, MapIconsProvider.DEPTH_TEMP_ICON));
        waitForSaved(map, a, 3.5f);
        waitForSaved(map, b, 7f);
    }

    @Test
    public void tilesFollowTheSlippyMapAndTheViewWrapsPast180() {
        // Tile x is floor((lng + 180) / 360 * 2^zoom), for example (37.6 + 180) / 360 * 32768 =
        // 19806.4, giving 19806.
        assertEquals(19806, DepthsFragment.lngToTileX(37.6, 15));
        // Tile y uses the Mercator latitude, floor((1 - ln(tan(lat) + sec(lat)) / pi) / 2 *
        // 2^zoom), which gives 10244 for 55.75 at zoom 15.
        assertEquals(10244, DepthsFragment.latToTileY(55.75, 15));
        assertEquals(511, DepthsFragment.lngToTileX(-0.1276, 10));
        assertEquals(340, DepthsFragment.latToTileY(51.5072, 10));
        // The formula gives 8 for longitude 180 at zoom 3, yet 7 is expected, so tiles stay within
        // 0 to 2^zoom - 1.
        assertEquals(7, DepthsFragment.lngToTileX(180, 3));
        // Latitudes near the poles fall outside the grid by the formula, about -2.4 and 10.4 at
        // zoom 3, and are held to 0 and 7.
        assertEquals(0, DepthsFragment.latToTileY(89, 3));
        assertEquals(7, DepthsFragment.latToTileY(-89, 3));

        // a depth just east of 180 shows while the camera sits just west of it
        GoogleMap map = openMapAt(new LatLng(10, 179.999), 12);
        LatLng east = addDepth(300, 200, "12", "");
        // A press to the right of a camera sitting at 179.999 lands past 180, and the map reports
        // it as a longitude just above -180.
        assertTrue(east.longitude < -179.9);
        waitForSaved(map, east, 12f);
        // A new map at the same place asks the server again and must still show the depth that
        // lies across 180.
        waitForSaved(openMapAt(new LatLng(10, 179.999), 12), east, 12f);
    }
}
