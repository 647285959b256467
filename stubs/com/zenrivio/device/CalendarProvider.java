/*
 * Stand-in for the device's calendar provider (authority com.android.calendar, CalendarContract):
 * calendars and events; events read with their calendar's account_name and account_type. As on the
 * device, an event needs calendar_id, dtstart and eventTimezone. The sync-adapter query parameters
 * of a URI are accepted and not checked.
 */
package com.zenrivio.device;

public class CalendarProvider extends TableProvider {
    @Override
    protected String[] schema() {
        // Deleting an event removes its row outright here, while the platform's calendar provider
        // only sets deleted = 1 on it when the caller is not a sync adapter.
        return new String[]{
                "CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, calendar_displayName TEXT,"
                        + " account_name TEXT, account_type TEXT, calendar_color INTEGER, ownerAccount TEXT,"
                        + " calendar_access_level INTEGER)",
                "CREATE TABLE event_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, title TEXT,"
                        + " description TEXT, dtstart INTEGER NOT NULL, dtend INTEGER, eventLocation TEXT,"
                        + " eventTimezone TEXT NOT NULL, deleted INTEGER NOT NULL DEFAULT 0)",
                "CREATE VIEW events AS SELECT event_rows.*, calendars.account_name AS account_name,"
                        + " calendars.account_type AS account_type FROM event_rows"
                        + " JOIN calendars ON calendars._id = event_rows.calendar_id",
        };
    }

    @Override
    protected String[][] paths() {
        return new String[][]{
                {"calendars", "calendars", "calendars"},
                {"events", "events", "event_rows"},
        };
    }
}
