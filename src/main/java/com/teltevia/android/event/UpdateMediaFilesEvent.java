/*
 * Event carrying a selectFirst flag; the constructor always overwrites the field's default.
 */
package com.teltevia.android.event;

public class UpdateMediaFilesEvent {
    public boolean selectFirst = false;

    public UpdateMediaFilesEvent(boolean selectFirst) {
        this.selectFirst = selectFirst;
    }
}
