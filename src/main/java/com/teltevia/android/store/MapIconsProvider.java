/*
 * Draws map marker icons for depth values: the depth, formatted by fmtDepth, is painted in white
 * onto a mutable copy of a drawable resource and wrapped in a BitmapDescriptor. Negative depths
 * get a fixed icon with no text.
 */
package com.teltevia.android.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.teltevia.android.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.text.DecimalFormat;

public class MapIconsProvider {

	/**
	 * Passing this as tmp picks the icons_depth_st1 background; any other value keeps icons_depth.
	 */
	public static final int DEPTH_TEMP_ICON = 1;
	
    public static BitmapDescriptor getDepthIcon(Context ctx, float depth) {
        return getDepthIcon(ctx, depth, 0);
    }
    public static BitmapDescriptor getDepthIcon(Context ctx, float depth, int tmp) {

        if (depth < 0) {
            return BitmapDescriptorFactory.fromResource(R.drawable.icons_depth_all);
        }

        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.icons_depth);
        if (tmp==DEPTH_TEMP_ICON){
        	bitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.icons_depth_st1);
        }
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // a mutable copy is needed to draw on it
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text size is 40% of the height; e.g. a 100x80 icon and a 30x28 text box give x = (80 -
        // 30) / 2 = 25 and baseline y = (100 - 10 + 28) / 2 = 59.
        paint.setTextSize((int) (bitmap.getHeight() * 0.4));
        Rect bounds = new Rect();
        String text = fmtDepth(depth);
        paint.getTextBounds(text, 0, text.length(), bounds);
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        int y = (int) (bitmap.getHeight() - bitmap.getHeight() * 0.1 + bounds.height()) / 2;
        canvas.drawText(text, x, y, paint);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Whole values print without decimals, e.g. 3.0 gives "3"; others round to one place, e.g.
     * 2.3f widened to 2.2999999523 gives "2.3".
     */
    public static String fmtDepth(double depth) {
        if (depth == (long) depth) {
            return String.format("%d", (long) depth);
        }
        return (new DecimalFormat("#.#")).format(depth);
    }

}
