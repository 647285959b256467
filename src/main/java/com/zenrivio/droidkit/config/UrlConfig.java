/*
 * Collects the fixed endpoint strings the app calls: a base host, share, connect and search
 * endpoints, and a group of promotion, file and account endpoints. All are compile-time constants,
 * so code compiled against them holds inlined copies and is not affected by a later edit here
 * until it is recompiled.
 */
package com.zenrivio.droidkit.config;

public class UrlConfig {
    /**
     * The value ends with a query separator, so any text appended to it becomes the query string.
     */
    public static final String host = "http://app-service.example/?";

    public static final String shareCreateUrl = "https://cdn.vendor-site.example/api/share/create";
    public static final String connectUrl = "https://app-service.example/api/wifi";
    public static final String searchUrl = "https://media.search-service.example/api/search";
    public static final String searchDetailrul = "https://media.search-service.example/api/download";

    /*****school market******/
    public static final String createShareUrl = "https://www.vendor-site.example/droidkit/api/share";
    /**
     * schoolMarketInfo and schoolMarketingUrl hold the same string, so either name reaches the
     * same endpoint.
     */
    public static final String schoolMarketInfo = "https://www.vendor-site.example/droidkit/api/promotion001";
    public static final String schoolMarketStatusUrl = "https://www.vendor-site.example/droidkit/api/promotion001/status";
    public static final String rankingListUrl = "https://www.vendor-site.example/droidkit/api/promotion001/top";
    public static final String schoolShareFileUrl = "https://www.vendor-site.example/droidkit/api/file";
    public static final String schoolMarketTokenUrl = "https://www.vendor-site.example/droidkit/api/auth/login";
    /**
     * Registration points at a separate login host, unlike the other promotion and account
     * endpoints.
     */
    public static final String schoolMarketregisterUrl = "https://login.vendor-site.example/auth/register";
    public static final String schoolMarketingUrl = "https://www.vendor-site.example/droidkit/api/promotion001";
}
