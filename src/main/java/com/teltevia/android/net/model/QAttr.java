/*
 * Result listing attributes, each with __n, t and an integer _id.
 */
package com.teltevia.android.net.model;

import java.util.ArrayList;

public class QAttr extends QBaseResult {
    public ArrayList<Attribute> l;

    public class Attribute {
        public String __n;
        public int t;
        public int _id;
    }
}
