/*
 * Event carrying one picture info record in a public field.
 */
package com.teltevia.android.event;

import com.teltevia.android.net.model.QPicGet;

public class PicInfoEvent {
    public QPicGet.PicInfo pic;

    public PicInfoEvent(QPicGet.PicInfo pic) {
        this.pic = pic;
    }
}
