package com.zenrivio.droidkit.viewmodel.mainactivity;

import android.app.Activity;

import com.zenrivio.droidkit.util.log.LogMessagerUtil;

/**
 * Handles a scanned (or Bluetooth) connect code; connecting to the peer comes with the QR connect.
 */
public class HandleScanResult {

    public void handle(Activity activity, String result, boolean isBlue) {
        LogMessagerUtil.info(getClass(), "connect code (bluetooth " + isBlue + "): " + result);
    }
}
