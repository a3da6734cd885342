/*
 * Shows a Google map of depth points and lets the user add new ones. Each camera change turns the
 * visible region into slippy-map tiles at the floored zoom. loadTile requests each tile once and
 * turns its depths into markers, skipping ids already drawn. A long press opens a dialog whose
 * values go to addDepth, which queues the save under a random tempId and draws a pending marker. A
 * DepthAddedEvent with that tempId later switches the marker to its saved icon. The three tracking
 * collections belong to one map view and are rebuilt with it.
 */
package com.teltevia.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.event.DepthAddedEvent;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.net.model.QPoi4TileDepths;
import com.teltevia.android.store.MapIconsProvider;
import com.teltevia.android.util.Constant;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * Depth map. When the camera settles, the depths of every visible tile at the current whole zoom
 * are loaded once and shown as markers. A long press adds a depth: it shows as pending until
 * DepthAddJob reports it saved.
 */
public class DepthsFragment extends Fragment implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMapLongClickListener {
    /**
     * Each lifecycle callback below is passed on to this view, which MapView requires between
     * onCreateView and onDestroyView.
     */
    private MapView mapView;
    private GoogleMap map;
    /** Tiles asked for, as "z/x/y"; a failed load is removed so it is asked again. */
    private Set<String> loadedTiles;
    /** Depth ids already on the map; the same depth comes again in the tiles of other zooms. */
    private Set<String> shownDepths;
    /** Pending markers of added depths, by tempId. */
    private HashMap<String, Marker> pendingMarkers;

    public DepthsFragment() {
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_depths, container, false);

        // The markers live with the map, so a new view starts with a new map and loads again.
        loadedTiles = new HashSet<String>();
        shownDepths = new HashSet<String>();
        pendingMarkers = new HashMap<String, Marker>();

        mapView = (MapView) v.findViewById(R.id.depthsMap);
        // Passing the saved bundle lets the map view restore its own state after a recreation.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        map.setOnCameraChangeListener(this);
        map.setOnMapLongClickListener(this);
        return v;
    }

    @Override public void onStart() {
        super.onStart();
        // The fragment is registered only between onStart and onStop, so DepthAddedEvent reaches
        // onEventMainThread only while the fragment is started.
        EventBus.getDefault().register(this);
        FishApp.gaEvent("UX", "show", "DepthsFragment");
    }

    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /*** Tiles (slippy-map numbering: x east from 180W, y south from the top, 2^z per side) ***/

    public static int lngToTileX(double lng, int z) {
        int n = 1 << z;
        // Maps longitude linearly onto the n columns and clamps the result. With z = 1, lng 0
        // gives 180/360*2 = 1, and lng 180 gives 2, which is clamped to 1.
        return Math.max(0, Math.min(n - 1, (int) Math.floor((lng + 180) / 360 * n)));
    }

    public static int latToTileY(double lat, int z) {
        int n = 1 << z;
        double r = Math.toRadians(lat);
        // Mercator row, growing southward and clamped to 0..n-1. With z = 1 and lat 0, log(tan 0 +
        // 1/cos 0) = 0, so (1 - 0)/2*2 = 1 and y = 1.
        return Math.max(0, Math.min(n - 1, (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n)));
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // The cast floors a positive zoom, so 12.7 loads the tiles of zoom 12.
        int z = (int) position.zoom;
        int n = 1 << z;
        LatLngBounds b = map.getProjection().getVisibleRegion().latLngBounds;
        int x0 = lngToTileX(b.southwest.longitude, z);
        int x1 = lngToTileX(b.northeast.longitude, z);
        // The north edge gives the smaller row because y grows southward, which keeps y0 <= y1 for
        // the inner loop.
        int y0 = latToTileY(b.northeast.latitude, z);
        int y1 = latToTileY(b.southwest.latitude, z);
        // Walks east from x0 to x1, wrapping past 180 when the view crosses it.
        for (int x = x0; ; x = (x + 1) % n) {
            for (int y = y0; y <= y1; y++) {
                loadTile(x, y, z);
            }
            // The exit test comes after the column, so x1 is loaded too. With n = 4, x0 = 3 and x1
            // = 0 the columns are 3 then 0, and x0 == x1 loads one column.
            if (x == x1) {
                break;
            }
        }
    }

    private void loadTile(int x, int y, int z) {
        final String key = z + "/" + x + "/" + y;
        // add returns false when the key is already present, including for a tile still in flight,
        // so the same tile is never requested twice at once.
        if (!loadedTiles.add(key)) {
            return;
        }
        // Captured so that a reply arriving after the view was recreated writes into the map and
        // sets of the view that asked for it.
        final GoogleMap tileMap = map;
        final Set<String> tiles = loadedTiles;
        final Set<String> shown = shownDepths;
        final Context ctx = getActivity();
        Ion.with(ctx)
                .load(Constant.getPoi4TileDepthsUrl(x, y, z))
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(new JsonObject())
                .as(new TypeToken<QPoi4TileDepths>() {})
                .setCallback(new FutureCallback<QPoi4TileDepths>() {
                    @Override
                    public void onCompleted(Exception e, QPoi4TileDepths r) {
                        // On a network error or a non-zero server code the key is removed, so a
                        // later camera change asks for that tile again, and nothing is drawn.
                        if (e != null || r.e != 0) {
                            tiles.remove(key);
                            return;
                        }
                        for (QPoi4TileDepths.DepthInfo d : r.o.l) {
                            LatLng ll = d.getLL();
                            // A depth without a position is skipped and not recorded. shown.add is
                            // false for an id already drawn from another tile or zoom.
                            if (ll != null && shown.add(d._id)) {
                                tileMap.addMarker(new MarkerOptions().position(ll)
                                        .icon(MapIconsProvider.getDepthIcon(ctx, d.val)));
                            }
                        }
                    }
                });
    }

    /*** Adding a depth ***/

    @Override
    public void onMapLongClick(final LatLng point) {
        // The view is inflated with no parent because the AlertDialog hosts it.
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_depth_add, null);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.depth_add_title)
                .setView(v)
                .setPositiveButton(R.string.depth_add_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both fields are read only when Save is pressed; Cancel does nothing.
                        addDepth(point,
                                ((EditText) v.findViewById(R.id.depthValue)).getText().toString(),
                                ((EditText) v.findViewById(R.id.depthDescription)).getText().toString());
                    }
                })
                .setNegativeButton(R.string.depth_add_cancel, null)
                .show();
    }

    private void addDepth(LatLng point, String value, String desc) {
        float val;
        try {
            // A decimal comma is taken as a point.
            val = Float.parseFloat(value.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            // Empty or non-numeric text shows the toast and returns, so nothing is sent and no
            // marker is drawn. For example, "2,5" parses as 2.5, while "abc" lands here.
            Toast.makeText(getActivity(), R.string.depth_add_bad_value, Toast.LENGTH_LONG).show();
            return;
        }
        // The tempId ties the job's later DepthAddedEvent to this marker.
        String tempId = UUID.randomUUID().toString();
        Jobs.depthAdd(point, val, desc.trim(), tempId);
        // The pending marker uses the temporary icon and is stored under its tempId until the save
        // is confirmed.
        pendingMarkers.put(tempId, map.addMarker(new MarkerOptions().position(point)
                .icon(MapIconsProvider.getDepthIcon(getActivity(), val, MapIconsProvider.DEPTH_TEMP_ICON))));
    }

    public void onEventMainThread(DepthAddedEvent ev) {
        // remove makes each pending marker switch only once. A tempId from a map that has since
        // been replaced gives null, and nothing changes.
        Marker m = pendingMarkers.remove(ev.tempId);
        if (m != null) {
            m.setIcon(MapIconsProvider.getDepthIcon(getActivity(), ev.val));
        }
    }
}
