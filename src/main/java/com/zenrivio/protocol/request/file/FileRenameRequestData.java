/*
 * Two path strings with accessors: oriPath is the current path and desPath the new one after
 * renaming.
 */
package com.zenrivio.protocol.request.file;

/**
 * Renames oriPath to desPath.
 */
public class FileRenameRequestData {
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
