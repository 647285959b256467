package com.zenrivio.droidkit.daemonservice;

import com.zenrivio.droidkit.util.log.LogMessagerUtil;

/**
 * Downloads the files of an accepted transfer ask from the peer; the download itself comes with
 * the phone-to-phone transfer.
 */
public class PhoneService {

    public static void enqueueWork(String transferAskJson) {
        LogMessagerUtil.info(PhoneService.class, "transfer enqueued: " + transferAskJson);
    }
}
