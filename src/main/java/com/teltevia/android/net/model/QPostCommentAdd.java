/*
 * Result returning the added Comment in o.
 */
package com.teltevia.android.net.model;

public class QPostCommentAdd extends QBaseResult {
    public Comment o;
}
