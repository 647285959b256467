/*
 * Carries the facts about one received file from a model's prepare step to
 * FileOperation.importFile, which reads only the path to build its answer. The session id, file
 * name, folder, size and modify time are plain fields with accessors.
 */
package com.zenrivio.droidkit.model.file;

/**
 * What is known of one received file.
 */
public class UploadInfo {
    private String sessionId;
    private String path;
    private String filename;
    private String folder;
    private long size;
    private long modifyTime;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
