/*
 * Carries the skipped-file count as a long. It is zero until setCount is called.
 */
package com.zenrivio.droidkit.eventbus;

/**
 * How many files of a transfer were skipped.
 */
public class TransferSkip {
    private long count;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
