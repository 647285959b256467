/*
 * Wraps an already serialized JSON string, so the subscriber receives text and parses it itself.
 */
package com.zenrivio.droidkit.eventbus;

/**
 * A connection change, as the JSON of its NotifyConnectData, for the main screen.
 */
public class ConnectEventMessage {
    private String jsonMessage;

    public String getJsonMessage() {
        return jsonMessage;
    }

    public void setJsonMessage(String jsonMessage) {
        this.jsonMessage = jsonMessage;
    }
}
