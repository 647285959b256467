/*
 * Parsed by Gson from the detail answer, since there are no setters. A missing list stays null.
 */
package com.zenrivio.droidkit.model.airmedia;

import java.util.List;

/**
 * The downloads of a search result.
 */
public class SearchDetailResultData {
    private String name;
    private List<DownloadItemData> list;

    public String getName() {
        return name;
    }

    public List<DownloadItemData> getList() {
        return list;
    }
}
