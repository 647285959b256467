/*
 * Writes three tables of the TransferDbHelper database: device holds the peer, session holds the
 * transfer group, and history holds one row per file. Every insert uses CONFLICT_REPLACE, so a row
 * that clashes with a unique key the table declares replaces the old one. history rows are created
 * by writeTransferHistoryRecord and later changed only by updateHistoryRecord, which needs the
 * same memberId, or by failRunningRecords.
 */
package com.zenrivio.droidkit.cmodel.transfer;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zenrivio.droidkit.sqlite.TransferDbHelper;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.List;

/**
 * Writes the transfer records: the peer device, the session and its files.
 */
public class WriteTransferRecord {

    /**
     * Each call fetches the writable database from the helper singleton; no connection is held in
     * a field.
     */
    private static SQLiteDatabase db() {
        return TransferDbHelper.getInstance().getWritableDatabase();
    }

    public void writeDeviceRecord(WifiConnectionData wifiConnectionData) {
        ContentValues values = new ContentValues();
        values.put("deviceId", wifiConnectionData.getDeviceId());
        values.put("deviceName", wifiConnectionData.getDeviceName());
        values.put("platform", wifiConnectionData.getPlatform());
        values.put("ip", wifiConnectionData.getIp());
        // This is wall-clock millis, which TransferRecordModel uses to list devices newest first.
        values.put("time", System.currentTimeMillis());
        db().insertWithOnConflict("device", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void writeSessionRecord(ProgressDataType type, String groupId, long totalCount, long totalSize, String fileType,
                                   WifiConnectionData wifiConnectionData) {
        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        // The type is stored as the enum constant's name, so renaming a ProgressDataType constant
        // changes what is written.
        values.put("type", type.name());
        values.put("deviceId", wifiConnectionData.getDeviceId());
        values.put("totalCount", totalCount);
        values.put("totalSize", totalSize);
        values.put("fileType", fileType);
        values.put("time", System.currentTimeMillis());
        db().insertWithOnConflict("session", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * One running row per file; the i-th file's row is the task groupId_i.
     */
    public void writeTransferHistoryRecord(ProgressDataType type, String fileType, String groupId, List<DownloadData> downloadDatas) {
        if (downloadDatas == null) {
            return;
        }
        for (int i = 0; i < downloadDatas.size(); i++) {
            ContentValues values = new ContentValues();
            // This must match PhoneService's groupId + "_" + i, or updateHistoryRecord finds no
            // row; e.g. group g7's third file is g7_2, so both sides need the same list order.
            values.put("memberId", groupId + "_" + i);
            values.put("groupId", groupId);
            values.put("type", type.name());
            values.put("fileType", fileType);
            values.put("name", downloadDatas.get(i).getName());
            values.put("size", downloadDatas.get(i).getSize());
            values.put("state", TaskEnum.running.name());
            // Each file is a separate insert with no enclosing transaction.
            db().insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void updateHistoryRecord(String memberId, String path, TaskEnum state) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("state", state.name());
        // When no row has this memberId, nothing changes and nothing reports it.
        db().update("history", values, "memberId = ?", new String[]{memberId});
    }

    /**
     * Files still running when the app ended count as failed.
     */
    public void failRunningRecords() {
        ContentValues values = new ContentValues();
        values.put("state", TaskEnum.failed.name());
        // Every running row becomes failed, whatever its group, so a transfer still in progress
        // would be marked too.
        db().update("history", values, "state = ?", new String[]{TaskEnum.running.name()});
    }
}
