/*
 * Plain bean that subscribers filter on type and taskEnum; HomeFragment, for example, reacts only
 * to receive with a taskEnum other than running. data and sendBean are optional payloads and stay
 * null unless set.
 */
package com.zenrivio.protocol;

import com.zenrivio.protocol.taskenum.TaskEnum;

/**
 * Progress of one file transfer: currentLength of contentLength bytes.  It is posted on EventBus.
 */
public class ProgressData {
    private String fileName;
    private String path;
    private String deviceId;
    private String groupId;
    private String memberId;
    private String from;
    /**
     * null until set, so a test such as getType() == ProgressDataType.receive is false for an
     * unset type rather than failing.
     */
    private ProgressDataType type;
    private TaskEnum taskEnum;
    /**
     * A percentage is currentLength * 100 / contentLength; for example, 512 of 2048 gives 25.
     * contentLength is 0 until set, so check it before dividing.
     */
    private long contentLength;
    private long currentLength;
    private String category;
    /**
     * The contact insert's details, as Data describes them; null unless set.
     */
    private Data data;
    /**
     * The file being sent and its peer, as SendBean describes them; null unless set.
     */
    private SendBean sendBean;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public ProgressDataType getType() {
        return type;
    }

    public void setType(ProgressDataType type) {
        this.type = type;
    }

    public TaskEnum getTaskEnum() {
        return taskEnum;
    }

    public void setTaskEnum(TaskEnum taskEnum) {
        this.taskEnum = taskEnum;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public SendBean getSendBean() {
        return sendBean;
    }

    public void setSendBean(SendBean sendBean) {
        this.sendBean = sendBean;
    }
}
