/*
 * Implements IOperaDb over the calendar provider's Events table through the app's ContentResolver.
 * Page reads use Bundle query arguments sorted by start time then id, with an SQL limit and
 * offset, and all writes build their columns in values. CalendarCacheManager's maps act as indexes
 * for merging inserts only. delete, update and erase clear the event map so the next merge
 * rebuilds it, and a merging addCalendarAccount rebuilds the calendar map on every call. A
 * calendar is created first with addCalendarAccount, and its id is then passed to
 * insertCalendarEvent.
 */
package com.zenrivio.droidkit.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.bean.CalendarBean;
import com.zenrivio.droidkit.bean.CalendarEventBean;
import com.zenrivio.droidkit.bean.CalendarInsertBean;
import com.zenrivio.droidkit.cache.dbcache.CalendarCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The events of the device's calendars (CalendarContract.Events), and new local calendars.
 * CalendarCacheManager maps a calendar's key (account, name) and an event's key (calendar, title,
 * start, end) to their ids, so that a merging insert reuses what is already there.
 */
public class CalendarEventOperaDb implements IOperaDb<CalendarEventBean> {
    private final Uri eventsUri = CalendarContract.Events.CONTENT_URI;

    private ContentResolver resolver() {
        return MainApplication.getContext().getContentResolver();
    }

    /**
     * Removes the events of the local calendars (those of synced accounts stay).
     */
    @Override
    public boolean erase() {
        // Only events whose account type is ACCOUNT_TYPE_LOCAL are removed.
        resolver().delete(eventsUri, CalendarContract.Events.ACCOUNT_TYPE + "=?",
                new String[]{CalendarContract.ACCOUNT_TYPE_LOCAL});
        // The event index is cleared so a later merge cannot return the id of a removed event.
        CalendarCacheManager.getInstance().getCalendarEventMap().clear();
        return true;
    }

    @Override
    public List<CalendarEventBean> queryAll() {
        // A limit of -1 means no upper bound in SQLite, so "-1 offset 0" returns every event.
        return pageQuery("0", "-1", null);
    }

    /**
     * extra: a calendar id to list only its events, or null for all.
     */
    @Override
    public List<CalendarEventBean> pageQuery(String start, String count, String extra) {
        Bundle bundle = new Bundle();
        // A null or empty extra adds no selection, so events of all calendars are listed.
        if (!TextUtils.isEmpty(extra)) {
            bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, CalendarContract.Events.CALENDAR_ID + "=?");
            bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{extra});
        }
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, CalendarContract.Events.DTSTART + ", " + CalendarContract.Events._ID);
        // Parsing keeps the clause numeric and throws NumberFormatException on other text; e.g.
        // start "20" and count "10" give "10 offset 20", which is rows 21 to 30.
        bundle.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, Integer.parseInt(count) + " offset " + Integer.parseInt(start));
        List<CalendarEventBean> list = new ArrayList<>();
        // This Bundle form of query needs API 26 or later; a null projection returns all columns.
        try (Cursor cursor = resolver().query(eventsUri, null, bundle, null)) {
            // A null cursor gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                CalendarEventBean bean = new CalendarEventBean();
                bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events._ID)));
                bean.setCalendarId(cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.CALENDAR_ID)));
                bean.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.TITLE)));
                bean.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.DESCRIPTION)));
                bean.setDtstart(cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.DTSTART)));
                bean.setDtend(cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.DTEND)));
                bean.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.EVENT_LOCATION)));
                list.add(bean);
            }
        }
        return list;
    }

    @Override
    public CalendarEventBean query(String selection, String value) {
        return null;
    }

    @Override
    public boolean delete(String id) {
        // The index is cleared before the delete, whether or not a row goes.
        CalendarCacheManager.getInstance().getCalendarEventMap().clear();
        return resolver().delete(eventsUri, CalendarContract.Events._ID + "=?", new String[]{id}) > 0;
    }

    @Override
    public boolean insert(CalendarEventBean bean) {
        // Without merge, a new event is always inserted; -1 means the insert failed.
        return insertCalendarEvent(bean, bean.getCalendarId(), false) != -1;
    }

    @Override
    public long[] getCount() {
        // The first slot is the event count, read through a full query; the second is always 0.
        return new long[]{queryAll().size(), 0};
    }

    @Override
    public boolean update(CalendarEventBean bean) {
        // An update can change the title, times or calendar, which are the parts of the merge key.
        CalendarCacheManager.getInstance().getCalendarEventMap().clear();
        return resolver().update(eventsUri, values(bean, bean.getCalendarId()), CalendarContract.Events._ID + "=?",
                new String[]{String.valueOf(bean.getId())}) > 0;
    }

    private ContentValues values(CalendarEventBean bean, long calendarId) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, bean.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, bean.getDescription());
        values.put(CalendarContract.Events.DTSTART, bean.getDtstart());
        values.put(CalendarContract.Events.DTEND, bean.getDtend());
        values.put(CalendarContract.Events.EVENT_LOCATION, bean.getLocation());
        // The provider requires EVENT_TIMEZONE on insert, so the device's default zone is used.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return values;
    }

    /**
     * Creates a calendar of the bean's account (through the sync-adapter URI, as the provider wants).
     * Returns {the new id or -1, the id of the same calendar already there when merging, else -1}.
     */
    public long[] addCalendarAccount(CalendarInsertBean bean, boolean merge) {
        Map<String, Long> index = CalendarCacheManager.getInstance().getCalendarMap();
        // E.g. account "me" and name "Work" give the key "me_Work".
        String key = bean.getAccountName() + "_" + bean.getName();
        if (merge) {
            // With merge, the index is rebuilt from CalendarOperaDb on every call, so calendars
            // made elsewhere are found too.
            index.clear();
            for (CalendarBean calendar : new CalendarOperaDb().queryAll()) {
                index.put(calendar.getAccountName() + "_" + calendar.getName(), calendar.getId());
            }
            // The check treats -1 as "no such calendar".
            long id = CalendarCacheManager.getInstance().getCalendarMap(key);
            if (id != -1) {
                // A first slot of -1 here means nothing was created; the second slot holds the
                // existing id.
                return new long[]{-1, id};
            }
        }
        // Inserting into Calendars goes through the sync-adapter URI with the account name and
        // type, which the provider needs for this write.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, bean.getAccountName())
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, bean.getAccountType()).build();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, bean.getName());
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, bean.getDisplayName());
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, bean.getAccountName());
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, bean.getAccountType());
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, bean.getAccountName());
        // Owner access lets events be written into the new calendar.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        Uri inserted = resolver().insert(uri, values);
        if (inserted == null) {
            // Both slots are -1 when the insert fails.
            return new long[]{-1, -1};
        }
        long id = ContentUris.parseId(inserted);
        // The new calendar's key is recorded even without merge.
        index.put(key, id);
        return new long[]{id, -1};
    }

    /**
     * Adds the event to the calendar; with merge, the id of the same event already there.
     * Returns the event id, or -1.
     */
    public long insertCalendarEvent(CalendarEventBean bean, long calendarId, boolean merge) {
        Map<String, Long> index = CalendarCacheManager.getInstance().getCalendarEventMap();
        // E.g. calendar 3, title "Lunch", start 1000 and end 2000 give "3_Lunch_1000_2000".
        String key = calendarId + "_" + bean.getTitle() + "_" + bean.getDtstart() + "_" + bean.getDtend();
        if (merge) {
            // The index is built from all events only when it is empty, then reused until a
            // delete, update or erase clears it.
            if (index.isEmpty()) {
                for (CalendarEventBean event : queryAll()) {
                    index.put(event.getCalendarId() + "_" + event.getTitle() + "_" + event.getDtstart() + "_" + event.getDtend(), event.getId());
                }
            }
            long id = CalendarCacheManager.getInstance().getCalendarEventMap(key);
            if (id != -1) {
                return id;
            }
        }
        // Events go through the plain Events URI, not the sync-adapter one.
        Uri uri = resolver().insert(eventsUri, values(bean, calendarId));
        if (uri == null) {
            return -1;
        }
        long id = ContentUris.parseId(uri);
        // A partial index would hide events from the next merge: it is kept only once built.
        if (merge || !index.isEmpty()) {
            index.put(key, id);
        }
        return id;
    }
}
