/*
 * Holds the decoded QR text as one unparsed string.
 */
package com.zenrivio.droidkit.eventbus;

/**
 * The text of a scanned QR code.
 */
public class ScanQRCodeResult {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
