/*
 * Percent-encoding helpers for building request URLs from file paths, plus joining a host and a
 * route into a URL.
 */
package com.zenrivio.droidkit.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlUtil {

    public static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            // Malformed escapes such as a lone "%" throw, and the text then comes back undecoded;
            // a "+" decodes to a space.
            return text;
        }
    }

    /**
     * Percent-encodes each segment of a path and keeps the "/" between them, so that the server decodes
     * the URL back into the same path.
     */
    public static String urlEncode(String path) {
        if (path == null) {
            return null;
        }
        // Limit -1 keeps empty segments, so leading, doubled and trailing slashes survive: "/a b/"
        // becomes "/a%20b/".
        String[] segments = path.split("/", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                sb.append('/');
            }
            try {
                // URLEncoder writes spaces as "+", while a literal "+" is already "%2B" by then,
                // so only spaces turn into "%20".
                sb.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                sb.append(segments[i]);
            }
        }
        return sb.toString();
    }

    /**
     * The URL of route on the host "ip:port".
     */
    public static String getAddress(String ipWithPort, String route, boolean https) {
        return (https ? "https://" : "http://") + ipWithPort + (route.startsWith("/") ? route : "/" + route);
    }
}
