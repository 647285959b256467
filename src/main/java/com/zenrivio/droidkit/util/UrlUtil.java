package com.zenrivio.droidkit.util;

import java.net.URLDecoder;

public class UrlUtil {

    public static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
