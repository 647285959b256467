/*
 * Event for a connect code. result holds the code text, and bluetooth tells whether it came over
 * Bluetooth instead of a scan; bluetooth defaults to false.
 */
package com.zenrivio.droidkit.eventbus;

/**
 * A connect code to handle, from a QR code or Bluetooth.
 */
public class ScanQrcodeEventMessage {
    private String result;
    private boolean bluetooth;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }
}
