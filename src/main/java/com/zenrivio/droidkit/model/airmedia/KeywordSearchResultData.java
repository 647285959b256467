/*
 * Filled by Gson from the keyword answer, since there are no setters. list stays null when the
 * answer has none.
 */
package com.zenrivio.droidkit.model.airmedia;

import java.util.List;

/**
 * The media search service's answer to a keyword: the items found.
 */
public class KeywordSearchResultData {
    private String keyword;
    private List<DownloadItemData> list;

    public String getKeyword() {
        return keyword;
    }

    public List<DownloadItemData> getList() {
        return list;
    }
}
