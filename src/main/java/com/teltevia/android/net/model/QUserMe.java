/*
 * Result wrapping the current User in o.
 */
package com.teltevia.android.net.model;

public class QUserMe extends QBaseResult {
    public User o;
}
