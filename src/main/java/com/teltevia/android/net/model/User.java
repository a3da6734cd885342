package com.teltevia.android.net.model;

public class User {
    public String _id;
    public String name;
    public String email;
    public String avatar;
    public String pagePhoto;
    public String upath;
    public int type;
    public boolean __RW;
    public int __subscribed;

    /**
     * Replaces &quot; entities in the name with plain double quotes.
     */
    public void fixHtml() {
        // A null name is left null; other entities such as &amp; stay encoded.
        if (name != null) {
            name = name.replaceAll("&quot;", "\"");
        }
    }
}
