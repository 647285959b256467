/*
 * Exercises the call-log and calendar HTTP routes end to end under Robolectric, sending each
 * request through the Http helper and reading the results back through the list routes. Each test
 * inserts rows and lists them to check field mapping and ordering. It then updates or deletes by
 * the ids the listing returned, erases everything, and checks that unknown ids and empty bodies
 * answer 404. The list routes wrap their rows in a dataList array inside a JSON object, which the
 * shared helper unpacks.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallLogCalendarRoutesTest {

    /**
     * Posts an empty JSON object as the filter so the whole list comes back, fails the test unless
     * the status is 200, and returns the dataList array.
     */
    private static JsonArray dataList(String path) throws Exception {
        Http reply = Http.post(path, "{}");
        assertEquals(200, reply.code);
        return JsonParser.parseString(reply.text()).getAsJsonObject().getAsJsonArray("dataList");
    }

    @Test
    public void callLogInsertListDeleteErase() throws Exception {
        // Kept in a variable so that exactly the same entry can be posted a second time below.
        String first = "{\"number\":\"+15550001\",\"date\":1700000000000,\"duration\":30,\"type\":\"1\"}";
        assertEquals(200, Http.post("/insertcalllog", "[" + first
                + ",{\"number\":\"+15550002\",\"date\":1700000100000,\"duration\":5,\"type\":\"2\"}]").code);
        // the same entry again is not added twice
        assertEquals(200, Http.post("/insertcalllog", "[" + first + "]").code);
        // Three entries were posted but only two rows are listed, because the repeated first entry
        // was not stored again.
        JsonArray calls = dataList("/callloglist");
        assertEquals(2, calls.size());
        // Index 0 holds the entry with the later date (1700000100000 against 1700000000000), so
        // the list runs newest first.
        JsonObject newest = calls.get(0).getAsJsonObject();
        // The value posted as "number" is listed under "phoneNumber", and type stays the string
        // "2".
        assertEquals("+15550002", newest.get("phoneNumber").getAsString());
        assertEquals(5, newest.get("duration").getAsLong());
        assertEquals("2", newest.get("type").getAsString());

        // Deletion takes a JSON array of id strings, here the id the listing assigned.
        assertEquals(200, Http.post("/deletecalllog", "[\"" + newest.get("id").getAsString() + "\"]").code);
        // With the newer entry gone, the remaining first entry moves up to index 0.
        assertEquals("+15550001", dataList("/callloglist").get(0).getAsJsonObject().get("phoneNumber").getAsString());
        // No row has id 77 in this test, so the delete answers 404 rather than a silent 200.
        assertEquals(404, Http.post("/deletecalllog", "[\"77\"]").code);
        assertEquals(200, Http.get("/erasecalllog").code);
        assertEquals(0, dataList("/callloglist").size());
        // An empty body is not a list of entries and is answered with 404.
        assertEquals(404, Http.post("/insertcalllog", "").code);
    }

    @Test
    public void calendarEventsInsertListUpdateDeleteErase() throws Exception {
        // The second event has no location, so location is optional on insert.
        String events = "[{\"title\":\"Dentist\",\"dtstart\":1700000000000,\"dtend\":1700003600000,\"location\":\"Town\"},"
                + "{\"title\":\"Lunch\",\"dtstart\":1700100000000,\"dtend\":1700103600000}]";
        assertEquals(200, Http.post("/insertcalendarevent", events).code);
        // calendarlist returns a bare array with no dataList wrapper, so it is parsed directly.
        JsonArray calendars = JsonParser.parseString(Http.get("/calendarlist").text()).getAsJsonArray();
        // Inserting the events created exactly one calendar, of account type LOCAL, and both
        // events belong to it.
        assertEquals(1, calendars.size());
        assertEquals("LOCAL", calendars.get(0).getAsJsonObject().get("accountType").getAsString());
        String calendarId = calendars.get(0).getAsJsonObject().get("id").getAsString();

        JsonArray list = dataList("/calendarevent");
        assertEquals(2, list.size());
        // Dentist has the earlier dtstart and is listed first.
        JsonObject dentist = list.get(0).getAsJsonObject();
        assertEquals("Dentist", dentist.get("title").getAsString());
        assertEquals(calendarId, dentist.get("calendarId").getAsString());
        assertEquals("Town", dentist.get("location").getAsString());

        // The listed object, id included, is edited in place and posted back whole as the update
        // body.
        dentist.addProperty("title", "Dentist moved");
        dentist.addProperty("dtstart", 1700200000000L);
        dentist.addProperty("dtend", 1700203600000L);
        assertEquals(200, Http.post("/updatecalendarevent", dentist.toString()).code);
        // Lunch's id comes from the list read before the update.
        String lunch = list.get(1).getAsJsonObject().get("id").getAsString();
        assertEquals(200, Http.post("/deletecalendarevent", "[\"" + lunch + "\"]").code);
        list = dataList("/calendarevent");
        assertEquals(1, list.size());
        assertEquals("Dentist moved", list.get(0).getAsJsonObject().get("title").getAsString());
        // Only the edited event remains, and it carries the new start time, so the update stored
        // dtstart as well as the title.
        assertEquals(1700200000000L, list.get(0).getAsJsonObject().get("dtstart").getAsLong());

        // a second insert reuses the local calendar
        assertEquals(200, Http.post("/insertcalendarevent", events).code);
        assertEquals(1, JsonParser.parseString(Http.get("/calendarlist").text()).getAsJsonArray().size());
        // The two re-inserted events join the one that remained, giving 3.
        assertEquals(3, dataList("/calendarevent").size());
        assertEquals(200, Http.get("/erasecalendar").code);
        assertEquals(0, dataList("/calendarevent").size());

        // After the erase no event has id 77, so both the update and the delete of it answer 404.
        dentist.addProperty("id", 77);
        assertEquals(404, Http.post("/updatecalendarevent", dentist.toString()).code);
        assertEquals(404, Http.post("/deletecalendarevent", "[\"77\"]").code);
    }
}
