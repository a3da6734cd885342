/*
 * Result holding a list of Comment entries in l.
 */
package com.teltevia.android.net.model;

import java.util.List;

public class QPostComments extends QBaseResult {
    public List<Comment> l;
}
