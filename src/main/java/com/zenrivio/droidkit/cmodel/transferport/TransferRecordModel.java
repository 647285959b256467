/*
 * Reads back what WriteTransferRecord wrote: devices by their latest write time, each device's
 * sessions newest first, and each session's files with their state. It runs on the caller's thread
 * with nested queries, so N devices with M sessions each cost 1 + N + N·M queries. The callback
 * gets the whole list at once.
 */
package com.zenrivio.droidkit.cmodel.transferport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrivio.droidkit.sqlite.TransferDbHelper;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the transfer records for the Home page, grouped by device (the latest first).
 */
public class TransferRecordModel {

    /**
     * callback gets a List of DeviceRecord; filter is not used.
     */
    public void listDevices(Object filter, IConsumer<Object> callback) {
        SQLiteDatabase db = TransferDbHelper.getInstance().getReadableDatabase();
        List<DeviceRecord> devices = new ArrayList<>();
        // A device's time is rewritten each time writeDeviceRecord runs for it, so the most
        // recently recorded peer comes first.
        try (Cursor cursor = db.rawQuery("SELECT deviceId, deviceName, platform FROM device ORDER BY time DESC", null)) {
            while (cursor.moveToNext()) {
                DeviceRecord device = new DeviceRecord();
                device.deviceId = cursor.getString(0);
                device.deviceName = cursor.getString(1);
                device.platform = cursor.getString(2);
                // Sessions are read while the device cursor is still open, and both use the same
                // database.
                readSessions(db, device);
                devices.add(device);
            }
        }
        // With no device rows the callback gets an empty list, on this same thread.
        callback.accept(devices);
    }

    private static void readSessions(SQLiteDatabase db, DeviceRecord device) {
        try (Cursor cursor = db.rawQuery("SELECT groupId, type, fileType, totalCount, totalSize, time FROM session"
                + " WHERE deviceId = ? ORDER BY time DESC", new String[]{device.deviceId})) {
            while (cursor.moveToNext()) {
                DeviceRecord.Session session = new DeviceRecord.Session();
                session.groupId = cursor.getString(0);
                session.type = cursor.getString(1);
                session.fileType = cursor.getString(2);
                session.totalCount = cursor.getLong(3);
                session.totalSize = cursor.getLong(4);
                session.time = cursor.getLong(5);
                // rowid follows insertion order, so files appear as their rows were written.
                try (Cursor files = db.rawQuery("SELECT name, state FROM history WHERE groupId = ? ORDER BY rowid",
                        new String[]{session.groupId})) {
                    while (files.moveToNext()) {
                        // The state is the TaskEnum name stored by the writer, e.g. "a.jpg
                        // (succeed)".
                        session.files.add(files.getString(0) + " (" + files.getString(1) + ")");
                    }
                }
                device.sessions.add(session);
            }
        }
    }
}
