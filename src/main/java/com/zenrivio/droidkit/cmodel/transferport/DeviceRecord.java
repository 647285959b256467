/*
 * A plain holder filled by TransferRecordModel, which sets its package-private fields directly.
 * toString gives the device's name, or its id when there is no name, then one line per session.
 */
package com.zenrivio.droidkit.cmodel.transferport;

import java.util.ArrayList;
import java.util.List;

/**
 * The transfer records of one peer device: its sessions, newest first, each with its files.
 */
public class DeviceRecord {
    String deviceId;
    String deviceName;
    String platform;
    /**
     * The order is the order in which the reader adds sessions.
     */
    final List<Session> sessions = new ArrayList<>();

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(deviceName == null ? deviceId : deviceName);
        for (Session session : sessions) {
            text.append('\n').append(session);
        }
        return text.toString();
    }

    public static class Session {
        String groupId;
        String type;
        String fileType;
        long totalCount;
        long totalSize;
        long time;
        final List<String> files = new ArrayList<>();

        public String getGroupId() {
            return groupId;
        }

        public List<String> getFiles() {
            return files;
        }

        @Override
        public String toString() {
            // E.g. type receive, count 2, fileType photo and two files give "receive 2 photo:
            // a.jpg (succeed), b.jpg (failed)".
            return type + " " + totalCount + " " + fileType + ": " + String.join(", ", files);
        }
    }
}
