/*
 * To read every page, ask again from start while it is not -1; a page of items 0 to 19 gives start
 * 20. Both fields default to null and 0.
 */
package com.zenrivio.protocol;

import java.util.List;

/**
 * One page of a list: its items and the start of the next page, or -1 after the last page.
 */
public class ResponseListData<T> {
    private List<T> dataList;
    private long start;

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
