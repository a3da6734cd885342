/*
 * Describes an external resource: title, description, host, URL and image count.
 */
package com.teltevia.android.net.model;

public class ExtResource {
    public String title;
    public String description;
    public String resHost;
    public String resUrl;
    public int images;
}
