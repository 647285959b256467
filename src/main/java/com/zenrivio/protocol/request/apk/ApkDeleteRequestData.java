/*
 * Getter-only bean holding one package name string, with no setter.
 */
package com.zenrivio.protocol.request.apk;

/**
 * The app to uninstall, by package name.
 */
public class ApkDeleteRequestData {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
