/*
 * request handles insert and update itself and sends the other methods to branch, which reaches
 * the overridden albumList, list, delete and erase. Event work goes through the one
 * CalendarEventOperaDb held by each model instance, while calendar lookups make a new
 * CalendarOperaDb each time. Insert is the only route that can create a calendar, at most once per
 * call.
 */
package com.zenrivio.droidkit.model.calendar;

import android.provider.CalendarContract;

import com.zenrivio.droidkit.bean.CalendarBean;
import com.zenrivio.droidkit.bean.CalendarEventBean;
import com.zenrivio.droidkit.bean.CalendarInsertBean;
import com.zenrivio.droidkit.db.CalendarEventOperaDb;
import com.zenrivio.droidkit.db.CalendarOperaDb;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.PageRequestData;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.List;

/**
 * The calendar routes. Bodies: the event list {start, count, id: a calendar id or none for all};
 * delete a JSON list of event ids; insert a JSON list of CalendarEventBean (one whose calendarId
 * names no calendar goes to the phone's local calendar, made when first needed); update one
 * CalendarEventBean with its id. Erase removes the events of the local calendars.
 */
public class CalendarModel extends BaseModel {
    /**
     * Name, display name and account name of the local calendar that insert creates.
     */
    private static final String LOCAL_CALENDAR = "Phone";
    private final CalendarEventOperaDb eventOperaDb = new CalendarEventOperaDb();

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        if (Operation.insert.equals(method)) {
            return insert(requestData);
        } else if (Operation.update.equals(method)) {
            CalendarEventBean bean = FastTransJson.fromToJson(requestData.getJson(), CalendarEventBean.class);
            // A body that does not parse to a CalendarEventBean and an update that reports false
            // both answer 404.
            return bean != null && eventOperaDb.update(bean) ? success() : notFound();
        }
        return branch(requestData);
    }

    @Override
    public ResponseData albumList() {
        // This route lists the calendars themselves, not their events.
        return json(new CalendarOperaDb().queryAll());
    }

    @Override
    public ResponseData list(RequestData requestData) {
        PageRequestData page = PageRequestData.from(requestData.getJson());
        List<CalendarEventBean> events = eventOperaDb.pageQuery(page.getStart(), page.getCount(), page.getId());
        ResponseListData<CalendarEventBean> listData = new ResponseListData<>();
        listData.setDataList(events);
        // The next start comes from page.next given how many events this page held, so the client
        // can ask for the following page.
        listData.setStart(page.next(events.size()));
        return json(listData);
    }

    private ResponseData insert(RequestData requestData) {
        List<CalendarEventBean> events = FastTransJson.fromToListJson(requestData.getJson(), CalendarEventBean.class);
        if (events == null || events.isEmpty()) {
            return notFound();
        }
        List<CalendarBean> calendars = new CalendarOperaDb().queryAll();
        // -1 means no local calendar has been made in this call; it is kept across the loop so
        // that all unmatched events share one. Example: calendars 3 and 7, events naming 7, 99 and
        // 42: the first stays on 7, 99 creates the local calendar once (say id 12), and 42 reuses
        // 12.
        long localId = -1;
        for (CalendarEventBean event : events) {
            long calendarId = -1;
            for (CalendarBean calendar : calendars) {
                if (calendar.getId() == event.getCalendarId()) {
                    calendarId = calendar.getId();
                }
            }
            if (calendarId == -1) {
                if (localId == -1) {
                    CalendarInsertBean local = new CalendarInsertBean();
                    local.setName(LOCAL_CALENDAR);
                    local.setDisplayName(LOCAL_CALENDAR);
                    local.setAccountName(LOCAL_CALENDAR);
                    local.setAccountType(CalendarContract.ACCOUNT_TYPE_LOCAL);
                    long[] ids = eventOperaDb.addCalendarAccount(local, true);
                    // The second id is used when it is not -1, otherwise the first.
                    localId = ids[1] != -1 ? ids[1] : ids[0];
                }
                calendarId = localId;
            }
            // The event's id and calendarId are overwritten so the reply shows where each event
            // landed.
            event.setId(eventOperaDb.insertCalendarEvent(event, calendarId, false));
            event.setCalendarId(calendarId);
        }
        return json(events);
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        List<String> ids = FastTransJson.fromToListJson(requestData.getJson(), String.class);
        boolean deleted = false;
        if (ids != null) {
            for (String id : ids) {
                // |= lets every id be tried even after one fails; one deletion is enough for
                // success, so ["4","5"] with only 5 removed still succeeds, while a null or empty
                // list answers 404.
                deleted |= eventOperaDb.delete(id);
            }
        }
        return deleted ? success() : notFound();
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        eventOperaDb.erase();
        return success();
    }
}
