/*
 * Shows a material-style error dialog through the given fragment manager, with its title and close
 * label taken from app string resources.
 */
package com.teltevia.android.util;

import android.support.v4.app.FragmentManager;

import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

public class DialogBox {

    /**
     * An error dialog with the message and a button that closes it.
     */
    public static void error(FragmentManager fm, String msg) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        builder.message(msg)
                .title(FishApp.getApp().getString(R.string.dialog_error_title))
                .positiveAction(FishApp.getApp().getString(R.string.dialog_error_close));
        // The dialog is shown with a null tag, so each call adds a new dialog fragment that cannot
        // be found by tag.
        DialogFragment.newInstance(builder).show(fm, null);
    }
}
