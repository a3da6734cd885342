/*
 * Event object carrying one image URL in a public mutable field.
 */
package com.teltevia.android.event;

public class CameraImageEvent {
    public String url;

    public CameraImageEvent(String url) {
        this.url = url;
    }
}
