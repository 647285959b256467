/*
 * Registers and unregisters one runtime receiver for connectivity changes against the context it
 * is given. On each broadcast it asks IntManager to refresh its internet and hotspot state, then
 * passes IntManager's current info to NetWorkChangeNotifyManager. register and unregister must
 * come in pairs on the same instance; the field networkReceiver records whether a receiver is
 * registered.
 */
package com.zenrivio.droidkit.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zenrivio.droidkit.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.droidkit.net.IntManager;

/**
 * The main screen's runtime receivers: a network change refreshes IntManager and is told to
 * NetWorkChangeNotifyManager's observers. The service-state callback is kept for a source of
 * states; no broadcast in the app carries one yet.
 */
public class RegisterBroadcast {
    private final Context context;
    private final OnServiceState onServiceState;
    /**
     * Non-null only between register and unregister.
     */
    private BroadcastReceiver networkReceiver;

    public interface OnServiceState {
        void onServiceState(ServiceStateMessage message);
    }

    public static class ServiceStateMessage {
        private final String serviceState;

        public ServiceStateMessage(String serviceState) {
            this.serviceState = serviceState;
        }

        public String getServiceState() {
            return serviceState;
        }
    }

    public RegisterBroadcast(Context context, OnServiceState onServiceState) {
        this.context = context;
        this.onServiceState = onServiceState;
    }

    public void register() {
        // Ignores a second register call, so the same context never holds two receivers from one
        // instance.
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Refreshes IntManager before notifying, so observers read the updated info rather
                // than the state from before the change.
                IntManager.getInstance().updateWhenInternetOnchanged();
                IntManager.getInstance().updateHotspot();
                NetWorkChangeNotifyManager.getInstance().notifyChanged(IntManager.getInstance().getAndroidInternetInfo());
            }
        };
        // Registers on the context stored in the field, not the one passed to onReceive, and
        // unregister must use that same context.
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        if (networkReceiver != null) {
            // Clears the field after unregistering, so a repeated unregister does nothing and
            // register can add a receiver again.
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }
}
