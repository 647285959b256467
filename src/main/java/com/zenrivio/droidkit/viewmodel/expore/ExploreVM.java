/*
 * Mutable tile model: count and size start at 0, so a tile can be shown before they are known and
 * filled in later, the case showCountAsync reports. No field is checked or derived from another.
 */
package com.zenrivio.droidkit.viewmodel.expore;

/**
 * One category tile: its category key, icon, title, and the count and total size found.
 */
public class ExploreVM {
    private String category;
    private int iconId;
    private String title;
    private long count;
    /**
     * long, so totals past Integer.MAX_VALUE fit.
     */
    private long size;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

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
