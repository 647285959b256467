package com.zenrivio.droidkit.cmodel.contact;

import android.content.Context;

import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.request.transfer.TransferAsk;

/**
 * Receives contacts sent by a peer; fetching and inserting them comes with the phone-to-phone
 * transfer.
 */
public class Contact {

    public void receiveContact(Context context, TransferAsk transferAsk) {
        LogMessagerUtil.info(getClass(), "contacts to receive: " + transferAsk.getGroupId());
    }
}
