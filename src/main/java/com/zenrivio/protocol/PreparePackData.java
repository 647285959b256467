/*
 * One string field, null until setSessionId is called; no other state or checks.
 */
package com.zenrivio.protocol;

/**
 * The id under which a pack of files waits to be downloaded.
 */
public class PreparePackData {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
