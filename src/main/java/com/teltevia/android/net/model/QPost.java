/*
 * Result wrapping a single Post in o.
 */
package com.teltevia.android.net.model;

public class QPost extends QBaseResult {
    public Post o;
}
