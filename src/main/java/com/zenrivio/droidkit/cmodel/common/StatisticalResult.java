/*
 * Holds a count and a total size, filled by CMediaBaseModel.statistical from a [count, size]
 * array; both start at 0.
 */
package com.zenrivio.droidkit.cmodel.common;

/**
 * How many items of a kind the phone holds, and their total size.
 */
public class StatisticalResult {
    private long count;
    private long size;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
