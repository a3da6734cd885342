/*
 * Event carrying a single boolean state flag in a public field.
 */
package com.teltevia.android.event;

public class FishNetworkEvent {
    public boolean state;

    public FishNetworkEvent(boolean state) {
        this.state = state;
    }
}
