/*
 * Generic event holding one integer code, such as the EV_POST_SENT constant.
 */
package com.teltevia.android.event;

public class CommonEvent {
    public static final int EV_POST_SENT = 0x1001;

    public CommonEvent(int event) {
        this.event = event;
    }

    public int event;
}
