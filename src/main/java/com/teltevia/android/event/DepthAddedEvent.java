/*
 * Event pairing a temporary id string with a float value, both public mutable fields.
 */
package com.teltevia.android.event;

public class DepthAddedEvent {
    public String tempId;
    public float val;

    public DepthAddedEvent(String tempId, float val) {
        this.tempId = tempId;
        this.val = val;
    }
}
