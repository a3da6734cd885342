/*
 * Feeds a ViewPager with one ImageView per picture id, creating each page only when the pager asks
 * for it.
 */
package com.teltevia.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltevia.android.util.Constant;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * One full-size picture per page; pics holds the pictures' file ids.
 */
public class PictureViewerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> pics;

    public PictureViewerAdapter(Context context, ArrayList<String> pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The full-size address is the IMG_ORIG prefix followed by the id, and Ion fills the view
        // asynchronously.
        Ion.with(iv).load(Constant.IMG_ORIG + pics.get(position));
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the view itself, so removing it ends the page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, so an identity check is enough.
        return view == object;
    }
}
