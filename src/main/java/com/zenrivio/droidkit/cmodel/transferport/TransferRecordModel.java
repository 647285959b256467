package com.zenrivio.droidkit.cmodel.transferport;

import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.ArrayList;

/**
 * Reads the transfer records for the Home page; the records are written with the phone-to-phone
 * transfer, none exist before it.
 */
public class TransferRecordModel {

    public void listDevices(Object filter, IConsumer<Object> callback) {
        callback.accept(new ArrayList<>());
    }
}
