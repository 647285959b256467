/*
 * Plain bean for one storage volume, with a getter and setter per field and no check that its
 * values agree.
 */
package com.zenrivio.protocol.response.device;

/**
 * One storage volume and its sizes in bytes.
 */
public class StorageData {
    /**
     * Stays null until setStorageKind is called.
     */
    private EnumStorageKind storageKind;
    private long totalSize;
    /**
     * A long, so it reads 0 when never set; nothing here keeps it at or below totalSize.
     */
    private long available;
    private String rootPath;
    private String description;

    public EnumStorageKind getStorageKind() {
        return storageKind;
    }

    public void setStorageKind(EnumStorageKind storageKind) {
        this.storageKind = storageKind;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getAvailable() {
        return available;
    }

    public void setAvailable(long available) {
        this.available = available;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
