/*
 * Formats text the same way whatever the device locale: %d always gives ASCII digits, and %f
 * always uses a "." decimal.
 */
package com.zenrivio.droidkit.util;

import java.util.Locale;

public class StringUtils {

    /**
     * String.format with a fixed locale, so digits stay ASCII (the text may end up in SQL).
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.ROOT, format, args);
    }
}
