/*
 * Gives the current time in the default time zone as 14 ASCII digits; a new formatter is made each
 * call because SimpleDateFormat is not thread-safe.
 */
package com.zenrivio.droidkit.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * The current time as yyyyMMddHHmmss, usable in a file name.
     */
    public static String getNow() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }
}
