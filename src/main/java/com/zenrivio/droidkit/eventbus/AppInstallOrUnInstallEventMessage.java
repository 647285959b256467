/*
 * Mutable event filled through setters. install decides how target is read.
 */
package com.zenrivio.droidkit.eventbus;

/**
 * Asks the main screen to install an apk (target is its path) or to uninstall an app (target is its
 * package name).
 */
public class AppInstallOrUnInstallEventMessage {
    private boolean install;
    private String target;
    /**
     * Matches the install screen's activity result to this request. An uninstall, through
     * ApkInstallOrUnInstall.uninstall, takes no request code.
     */
    private int installApkRequestCode;

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getInstallApkRequestCode() {
        return installApkRequestCode;
    }

    public void setInstallApkRequestCode(int installApkRequestCode) {
        this.installApkRequestCode = installApkRequestCode;
    }
}
