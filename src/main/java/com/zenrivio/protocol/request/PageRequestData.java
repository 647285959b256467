/*
 * Paging request whose string fields default to "0" and "-1", so an empty body asks for everything
 * from the start. It is built through from, and next then turns the size of the page just served
 * into the start of the following page.
 */
package com.zenrivio.protocol.request;

import com.zenrivio.droidkit.util.FastTransJson;

/**
 * Asks for the items [start, start + count) of a list (count -1: all); id narrows the list where a
 * route says so (the events of one calendar).
 */
public class PageRequestData {
    private String start = "0";
    private String count = "-1";
    private String id;

    /**
     * The request body; none asks for the whole list.
     */
    public static PageRequestData from(String json) {
        // A null parse result becomes a fresh object, so callers always get the defaults rather
        // than null.
        PageRequestData data = FastTransJson.fromToJson(json, PageRequestData.class);
        return data == null ? new PageRequestData() : data;
    }

    /**
     * Where the next page starts after a page of size items, or -1 after the last page.
     */
    public long next(int size) {
        // count is always parsed, but start only when a next page exists, because of the
        // short-circuit; either throws NumberFormatException if not numeric. Example: start "20",
        // count "10", size 10 gives 30; size 7, or count "-1", gives -1.
        int count = Integer.parseInt(this.count);
        return count > 0 && size >= count ? Long.parseLong(start) + count : -1;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
