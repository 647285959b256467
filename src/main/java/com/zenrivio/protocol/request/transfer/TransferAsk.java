/*
 * Plain bean for a transfer ask. It ties the sender's WifiConnectionData to a group id and a list
 * of DownloadData entries, and adds totals and an allow flag for the whole group.
 */
package com.zenrivio.protocol.request.transfer;

import com.zenrivio.protocol.WifiConnectionData;

import java.util.List;

/**
 * A peer's ask to send files to this phone: the sender, the group of files and whether it is allowed already.
 */
public class TransferAsk {
    /**
     * The sender's own description, including the addresses of its HTTP and websocket servers.
     */
    private WifiConnectionData wifiConnectionData;
    /**
     * TransferAnswer carries this same groupId back, which is how an answer is paired with its
     * ask.
     */
    private String groupId;
    private long totalCount;
    private long totalSize;
    private boolean allow;
    private String fileType;
    /**
     * One DownloadData per file; nothing here keeps totalCount equal to the list's length or
     * totalSize equal to the sum of its sizes.
     */
    private List<DownloadData> downloadDatas;

    public WifiConnectionData getWifiConnectionData() {
        return wifiConnectionData;
    }

    public void setWifiConnectionData(WifiConnectionData wifiConnectionData) {
        this.wifiConnectionData = wifiConnectionData;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public List<DownloadData> getDownloadDatas() {
        return downloadDatas;
    }
}
