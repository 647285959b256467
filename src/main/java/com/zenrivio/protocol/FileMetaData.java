/*
 * Plain bean with no logic: every field is independent. Nothing here keeps fileId equal to url,
 * keeps folder consistent with mimeType, or derives parentId from fileId. Fields default to null,
 * 0 and false until set.
 */
package com.zenrivio.protocol;

/**
 * A file or folder of the phone's storage: fileId and url are its path, mime its MIME type, mimeType its kind
 * (image, video, audio, apk, zip, book, document, folder, other).
 */
public class FileMetaData {
    private String fileId;
    private String fileName;
    private String parentId;
    /**
     * folder is a separate flag; setting it does not change mimeType, so a folder needs both set.
     */
    private boolean folder;
    /**
     * long, so files larger than Integer.MAX_VALUE fit.
     */
    private long size;
    private long createTime;
    /**
     * Two fields with close names: mime holds a MIME type such as "image/jpeg", and mimeType holds
     * a kind such as "image". Reading the wrong one gives a string of the other form.
     */
    private String mime;
    private String mimeType;
    /**
     * url and downloadUrl are separate fields; setting one leaves the other unchanged.
     */
    private String url;
    private String downloadUrl;
    private String thumbnailUrl;
    /**
     * false by default, so a record never given setExist(true) reads as not existing.
     */
    private boolean exist;
    /**
     * These four fields are not tied to mimeType here; unless set they read 0 or null, whatever
     * the kind.
     */
    private int apkId;
    private String packageName;
    private String version;
    private int versionCode;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public int getApkId() {
        return apkId;
    }

    public void setApkId(int apkId) {
        this.apkId = apkId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
