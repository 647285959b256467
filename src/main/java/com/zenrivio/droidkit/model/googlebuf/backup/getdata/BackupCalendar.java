/*
 * Builds a protobuf device message of calendar accounts, each holding its events, from the
 * calendar and event database tables. All events are loaded once and scanned again for each
 * calendar, keeping those whose calendar id equals that calendar's id, so work grows with
 * calendars times events. Events whose calendar id matches no loaded calendar are not included.
 * The serialized message is returned as an in-memory stream.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

import com.google.protobuf.ByteString;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBCalendarAccount;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.droidkit.bean.CalendarBean;
import com.zenrivio.droidkit.bean.CalendarEventBean;
import com.zenrivio.droidkit.db.CalendarEventOperaDb;
import com.zenrivio.droidkit.db.CalendarOperaDb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份
 */

public class BackupCalendar {
    public InputStream getCalendar() {
        List<IMBCalendarAccount> calendarAccounts = new ArrayList<>();

        List<CalendarBean> calendars = new CalendarOperaDb().queryAll();
        List<CalendarEventBean> calendarEventBeen = new CalendarEventOperaDb().queryAll();
        for (CalendarBean calendarBean : calendars) {

            List<IMBCalendarAccount.Event> events = new ArrayList<>();
            for (CalendarEventBean v : calendarEventBeen) {
                // Events of other calendars are skipped here; each event is attached only under
                // the calendar whose id it carries.
                if (v.getCalendarId() != calendarBean.getId()) {
                    continue;
                }
                IMBCalendarAccount.Event event = IMBCalendarAccount.Event.newBuilder().
                        setEAccountName(calendarBean.getAccountName() == null ? "" : calendarBean.getAccountName()).
                        setEDescription(v.getDescription() == null ? "" : v.getDescription()).
                        setEEndTime(v.getDtend()).
                        setEId(v.getId()).
                        setELocation(v.getLocation() == null ? "" : v.getLocation()).
                        setEName(v.getTitle() == null ? "" : v.getTitle()).
                        setEParentId(v.getCalendarId()).
                        setEStartTime(v.getDtstart()).
                        setIsDelete(false).
                        build();
                events.add(event);
            }
            // Null names and types become "" because protobuf setters reject null.
            IMBCalendarAccount imbCalendarAccount = IMBCalendarAccount.newBuilder().
                    setCaId(calendarBean.getId()).
                    setCaName(calendarBean.getDisplayName() == null ? "" : calendarBean.getDisplayName()).
                    setCaAccountName(calendarBean.getAccountName() == null ? "" : calendarBean.getAccountName()).
                    setCaAccountType(calendarBean.getAccountType() == null ? "" : calendarBean.getAccountType()).
                    setCaColorComponents(calendarBean.getAccountColor() == null ? ByteString.EMPTY : ByteString.copyFrom(calendarBean.getAccountColor().getBytes())).
                    addAllEvent(events).
                    build();
            calendarAccounts.add(imbCalendarAccount);
        }

        // Calendars with no events still appear as accounts with an empty event list.
        IMBDevice imbDevice = IMBDevice.newBuilder().addAllAccount(calendarAccounts).build();
        return new ByteArrayInputStream(imbDevice.toByteArray());
    }
}
