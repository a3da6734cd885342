/*
 * Typed access to one SharedPreferences store. The token key carries the TOKEN_VERSION suffix,
 * while keys passed to str and bool are used exactly as given.
 */
package com.teltevia.android.util;

import android.content.SharedPreferences;

import com.tale.prettysharedpreferences.BooleanEditor;
import com.tale.prettysharedpreferences.PrettySharedPreferences;
import com.tale.prettysharedpreferences.StringEditor;

public class PrefManager extends PrettySharedPreferences<PrefManager> {
    public PrefManager(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    public StringEditor<PrefManager> token() {
        return getStringEditor("token" + Constant.TOKEN_VERSION);
    }

    public StringEditor<PrefManager> str(String key) {
        //Без версии
        return getStringEditor(key);
    }

    public BooleanEditor<PrefManager> bool(String key) {
        return getBooleanEditor(key);
    }
}
