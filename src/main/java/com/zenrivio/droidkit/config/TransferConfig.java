/*
 * Holds one lazily created, process-wide instance carrying a keep-screen flag. getInstance uses
 * double-checked locking on the volatile field, so concurrent first calls still build only one
 * object.
 */
package com.zenrivio.droidkit.config;

public class TransferConfig {
    private static volatile TransferConfig instance;
    private boolean keepScreen;

    public static TransferConfig getInstance(){
        if (instance == null) {
            synchronized (TransferConfig.class) {
                if (instance == null) {
                    instance = new TransferConfig();
                }
            }
        }
        return instance;
    }

    public boolean isKeepScreen() {
        return keepScreen;
    }

    public void setKeepScreen(boolean keepScreen) {
        this.keepScreen = keepScreen;
    }
}
