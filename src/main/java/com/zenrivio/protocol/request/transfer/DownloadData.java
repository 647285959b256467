/*
 * Plain bean for one offered file. TransferAsk lists these in downloadDatas, where each size
 * covers a single file and TransferAsk's totalSize covers the whole group.
 */
package com.zenrivio.protocol.request.transfer;

/**
 * One file of a transfer ask: its name, size and where the sending phone serves it (a path on the
 * sender's HTTP server, e.g. "/storage/.../a.png?category=download").
 */
public class DownloadData {
    private String name;
    private String fileType;
    /**
     * The url can already end in a query such as category=download, so any parameter appended to
     * it needs "&", not "?".
     */
    private String url;
    private long size;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
