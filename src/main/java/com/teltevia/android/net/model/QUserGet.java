/*
 * Result wrapping one User in o.
 */
package com.teltevia.android.net.model;

public class QUserGet extends QBaseResult {
    public User o;
}
