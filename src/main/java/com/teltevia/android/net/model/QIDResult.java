/*
 * Result whose o carries only a package-private _id.
 */
package com.teltevia.android.net.model;

public class QIDResult extends QBaseResult {
    public SimpleId o;

    public class SimpleId {
        String _id;
    }
}
