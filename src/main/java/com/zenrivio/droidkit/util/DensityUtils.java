/*
 * Converts dp to whole pixels with the app's display density, rounded to nearest: 10 dp at density
 * 2.625 gives 26.
 */
package com.zenrivio.droidkit.util;

import com.zenrivio.droidkit.MainApplication;

/**
 * Screen density conversions.
 */
public class DensityUtils {

    public static int dp2px(int dp) {
        float density = MainApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
