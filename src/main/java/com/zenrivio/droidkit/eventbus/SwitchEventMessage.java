/*
 * Holds the target page position and an int code for the requesting side. Both default to zero.
 */
package com.zenrivio.droidkit.eventbus;

/**
 * Asks the main screen to switch its page: the page position and where the request came from.
 */
public class SwitchEventMessage {
    private int position;
    private int from;

    public int getPosition() {
        return position;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
