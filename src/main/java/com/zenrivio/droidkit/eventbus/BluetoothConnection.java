/*
 * Holds the received QR text and the dialog flag. Both are plain fields, and the flag defaults to
 * false.
 */
package com.zenrivio.droidkit.eventbus;

/**
 * A connect request that came over Bluetooth: the QR code text, and whether to ask the user first.
 */
public class BluetoothConnection {
    private String qrCode;
    private boolean showConnectDialog;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public boolean isShowConnectDialog() {
        return showConnectDialog;
    }
}
