/*
 * Checked exception thrown when a reply reports failure; NetApi's blocking calls use it.
 */
package com.teltevia.android.net;

public class FishNetException extends Exception {

    public FishNetException(String msg) {
        super(msg);
    }

    public FishNetException(String msg, Throwable t) {
        super(msg, t);
    }
}
