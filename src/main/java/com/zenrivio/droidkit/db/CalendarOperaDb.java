/*
 * Reads every calendar the device's calendar provider lists into CalendarBean objects, ordered by
 * calendar id; nothing here writes.
 */
package com.zenrivio.droidkit.db;

import android.database.Cursor;
import android.provider.CalendarContract;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.bean.CalendarBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's calendars (CalendarContract.Calendars).
 */
public class CalendarOperaDb {

    public List<CalendarBean> queryAll() {
        List<CalendarBean> list = new ArrayList<>();
        // A null projection asks for every column and a null selection takes every row;
        // try-with-resources closes the cursor even when a column lookup throws.
        try (Cursor cursor = MainApplication.getContext().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                null, null, null, CalendarContract.Calendars._ID)) {
            // A null cursor skips the loop, so the result is then an empty list.
            while (cursor != null && cursor.moveToNext()) {
                CalendarBean bean = new CalendarBean();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // so one absent column fails the whole call.
                bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID)));
                bean.setName(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.NAME)));
                bean.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)));
                bean.setAccountName(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME)));
                bean.setAccountType(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_TYPE)));
                // The calendar's colour column is read as text into accountColor.
                bean.setAccountColor(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_COLOR)));
                list.add(bean);
            }
        }
        return list;
    }
}
