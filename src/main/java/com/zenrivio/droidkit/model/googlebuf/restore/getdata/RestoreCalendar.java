/*
 * Restores calendars from an IMBDevice: each account becomes a calendar through
 * CalendarEventOperaDb, and its events are then inserted into it. Results nest, with one
 * InsertResult per account whose subs list holds one result per event.
 */
package com.zenrivio.droidkit.model.googlebuf.restore.getdata;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.bean.CalendarEventBean;
import com.zenrivio.droidkit.bean.CalendarInsertBean;
import com.zenrivio.droidkit.db.CalendarEventOperaDb;
import com.zenrivio.droidkit.model.googlebuf.restore.data.InsertResult;
import com.zenrivio.droidkit.util.FastTransJson;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RestoreCalendar extends IRestore {
    @Override
    public List<InsertResult> insertData(IMBDeviceOuterClass.IMBDevice device, boolean isMerge) {
        List<InsertResult> rst = new ArrayList<>();
        for (IMBDeviceOuterClass.IMBCalendarAccount account : device.getAccountList()) {
            CalendarInsertBean calendarInsertBean = new CalendarInsertBean();
            calendarInsertBean.setName(account.getCaName());
            calendarInsertBean.setDisplayName(account.getCaName());
            // An empty account name is replaced by "apple", and every calendar is created with
            // account type LOCAL whatever the source account was.
            calendarInsertBean.setAccountName(TextUtils.isEmpty(account.getCaAccountName()) ? "apple" : account.getCaAccountName());
            calendarInsertBean.setAccountType("LOCAL");
            InsertResult insertResult = new InsertResult();
            long id = -1, existingId = -1;
            try {
                long[] ids = new CalendarEventOperaDb().addCalendarAccount(calendarInsertBean, isMerge);
                id = ids[0];
                existingId = ids[1];
            } catch (Exception e) {
                e.printStackTrace();
                insertResult.setException(e.getMessage());
            }
            // The account result depends only on ids[0]; an exception leaves it at -1, giving
            // "failed" with the message attached.
            insertResult.setValue(id != -1 ? "success" : "failed");
            insertResult.setKey(account.getCaAccountName());
            rst.add(insertResult);
            // ids[1] takes precedence over ids[0] as the target: e.g. ids {-1, 7} marks the
            // account failed yet still inserts its events into calendar 7.
            if (existingId != -1) {
                id = existingId;
            }
            if (id != -1) {
                // subs is set only when a target calendar exists, so an account without one has no
                // sub-results at all.
                insertResult.setSubs(new ArrayList<>());
                for (IMBDeviceOuterClass.IMBCalendarAccount.Event calendarEventInsert : account.getEventList()) {
                    CalendarEventBean bean = new CalendarEventBean();
                    // The event's own parent id goes into the bean, while insertCalendarEvent also
                    // receives id, the calendar chosen above.
                    bean.setCalendarId(calendarEventInsert.getEParentId());
                    bean.setDescription(calendarEventInsert.getEDescription());
                    bean.setDtend(calendarEventInsert.getEEndTime());
                    bean.setDtstart(calendarEventInsert.getEStartTime());
                    bean.setLocation(calendarEventInsert.getELocation());
                    bean.setTitle(calendarEventInsert.getEName());
                    InsertResult tmpResult = new InsertResult();
                    long eventId = -1;
                    try {
                        eventId = new CalendarEventOperaDb().insertCalendarEvent(bean, id, isMerge);
                    } catch (Exception e) {
                        e.printStackTrace();
                        tmpResult.setException(e.getMessage());
                    }
                    tmpResult.setValue(eventId != -1 ? "success" : "failed");
                    // The key is the whole bean as JSON, so each event's result can be matched by
                    // its title, times, location and description.
                    tmpResult.setKey(FastTransJson.toJson(bean));
                    insertResult.getSubs().add(tmpResult);
                }
            }
        }
        return rst;
    }

    @Override
    public List<InsertResult> updateData(IMBDeviceOuterClass.IMBDevice device) {
        return null;
    }


}
