package com.teltevia.android.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the profile's friends/readers tabs (activity_profile, main_vp).
 */
public class ProfileViewPager extends ViewPager {

    public ProfileViewPager(Context context) {
        super(context);
    }

    public ProfileViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
