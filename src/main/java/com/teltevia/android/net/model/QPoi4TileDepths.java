/*
 * Carries the depth points for one map tile addressed by z, x and y, and converts each point's raw
 * coordinate arrays into map types.
 */
package com.teltevia.android.net.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class QPoi4TileDepths extends QBaseResult {
    public Poi4TileDepths o;

    public class DepthInfo {
        public String _id;
        public double[] ll; // lat, lng
        public double[][] bb; // bounds: two lat, lng corners
        public int c;
        public float val;

        /**
         * Reads ll[0] as latitude and ll[1] as longitude; any other length yields null.
         */
        public LatLng getLL() {
            if (ll.length == 2) {
                return new LatLng(ll[0], ll[1]);
            }
            return null;
        }

        /**
         * Null or anything but two corners yields null; LatLngBounds expects bb[0] as the
         * southwest and bb[1] as the northeast corner.
         */
        public LatLngBounds getBB() {
            if (bb != null && bb.length == 2) {
                return new LatLngBounds(new LatLng(bb[0][0], bb[0][1]), new LatLng(bb[1][0], bb[1][1]));
            }
            return null;
        }
    }

    public class Poi4TileDepths {
        public int z, x, y , c;
        public ArrayList<DepthInfo> l;
    }
}
