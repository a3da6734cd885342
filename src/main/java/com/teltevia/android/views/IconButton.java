/*
 * Button that draws an icon glyph in front of its text using the app's icons font. The icon string
 * comes from the content description or from setIcon. Every setText call, including the one from
 * setCount, rebuilds the label as icon, two spaces, then text, with the icons font spanned over
 * the first character. In layout edit mode the font and icon are skipped and text passes through
 * unchanged.
 */
package com.teltevia.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.teltevia.android.FishApp;

public class IconButton extends Button {
    private String spacer = "  ";
    /**
     * Null means setText shows the text as is, with no icon.
     */
    private String showIcon = null;

    public IconButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTypeface(FishApp.getIconsFont());
            showIcon = (String) getContentDescription();
        }
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(FishApp.getIconsFont());
            showIcon = (String) getContentDescription();
        }
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setTypeface(FishApp.getIconsFont());
            showIcon = (String) getContentDescription();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IconButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            setTypeface(FishApp.getIconsFont());
            showIcon = (String) getContentDescription();
        }
    }

    /**
     * Only stores the icon string. The label keeps its old icon until the next setText or
     * setCount.
     */
    public void setIcon(int res) {
        showIcon = getResources().getString(res);
    }

    public void setIcon(String icon) {
        showIcon = icon;
    }

    /**
     * Goes through setText, so with an icon set the label reads icon, two spaces, then the count.
     */
    public void setCount(int count) {
        setText(String.valueOf(count));
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        super.setContentDescription(contentDescription);
        // Keeps the icon in step with the description, since the description is where the icon is
        // read from.
        showIcon = (String) contentDescription;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (!isInEditMode()) {
            if (showIcon != null) {
                String res = showIcon;
                // Empty or null text shows the icon alone, without the spacer.
                if (text != null && text.length() > 0) {
                    res += spacer + text;
                }
                SpannableStringBuilder s = new SpannableStringBuilder(res);
                // The span covers only index 0, the first character of the icon string.
                s.setSpan(FishApp.getIconsFont(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                super.setText(s, type);
            } else {
                super.setText(text, type);
            }
        } else {
            super.setText(text, type);
        }
    }
}
