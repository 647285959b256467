/*
 * Setter-only bean; result stays null until setResult is called, and no getter is defined here.
 */
package com.zenrivio.protocol;

/**
 * The answer to an uninstall request: "ok" or "failed".
 */
public class UninstallApkResponseData {
    private String result;

    public void setResult(String result) {
        this.result = result;
    }
}
