/*
 * Lazily created singleton whose start launches the HTTP and websocket services once per process.
 * start is synchronized and guarded by started, so repeated or concurrent calls after the first do
 * nothing.
 */
package com.zenrivio.droidkit.daemonservice;

/**
 * Starts the app's servers once per process.
 */
public class ServiceManager {
    /**
     * It is volatile for the double-checked locking in getInstance.
     */
    private static volatile ServiceManager instance;
    private boolean started;

    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        // The flag is set before launching, so a launch that throws is not retried on a later
        // call.
        started = true;
        new LaunchHttpService().launch();
        new LaunchWebsocketService().launch();
    }
}
