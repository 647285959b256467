package com.zenrivio.droidkit.eventbus;

/**
 * Asks the main screen to install an apk (var1 is its path) or to uninstall an app (var1 is its
 * package name).
 */
public class AppInstallOrUnInstallEventMessage {
    private boolean install;
    private String var1;
    private int installApkRequestCode;

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public String getVar1() {
        return var1;
    }

    public void setVar1(String var1) {
        this.var1 = var1;
    }

    public int getInstallApkRequestCode() {
        return installApkRequestCode;
    }

    public void setInstallApkRequestCode(int installApkRequestCode) {
        this.installApkRequestCode = installApkRequestCode;
    }
}
