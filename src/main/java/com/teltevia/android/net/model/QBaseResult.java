/*
 * Shared base of the Q result types; e is the status code, with zero read as success.
 */
package com.teltevia.android.net.model;

public class QBaseResult {
    public int e;
}
