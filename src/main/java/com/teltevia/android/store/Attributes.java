package com.teltevia.android.store;

import android.database.Cursor;

import com.teltevia.android.FishApp;

/**
 * Names of the attributes (fish, baits) that LoadAttributesJob stores.
 */
public class Attributes {

    /**
     * The attribute's name, or "" when it is not stored.
     */
    public static String getStrAttrById(int id) {
        Cursor c = FishApp.getInstance().getContentResolver().query(
                FishProvider.contentUri(FishStore.AttributeTable.CONTENT_URI),
                new String[]{FishStore.AttributeTable.NAME},
                FishStore.AttributeTable.ID + "=?", new String[]{String.valueOf(id)}, null);
        String name = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return name;
    }
}
