/*
 * Two-flag event where show picks visible or hidden. Both default to false, so a bare message asks
 * to hide without the existing-window path.
 */
package com.zenrivio.droidkit.eventbus;

/**
 * Shows or hides the floating player; existShow: the window exists and only its visibility changes.
 */
public class MusicPlayFloatEventMessage {
    private boolean existShow;
    private boolean show;

    public boolean isExistShow() {
        return existShow;
    }

    public void setExistShow(boolean existShow) {
        this.existShow = existShow;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
