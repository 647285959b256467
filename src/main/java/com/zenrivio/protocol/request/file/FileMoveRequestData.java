/*
 * Two path strings with accessors: oriPath is where the item is now and desPath where it should
 * end up.
 */
package com.zenrivio.protocol.request.file;

/**
 * Moves oriPath to desPath.
 */
public class FileMoveRequestData {
    private String oriPath;
    private String desPath;

    public String getOriPath() {
        return oriPath;
    }

    public void setOriPath(String oriPath) {
        this.oriPath = oriPath;
    }

    public String getDesPath() {
        return desPath;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }
}
