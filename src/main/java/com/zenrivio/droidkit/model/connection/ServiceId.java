/*
 * The first call generates a random UUID and stores it with apply, which writes in the background;
 * later calls read it back, so the id stays the same until the app's preferences are cleared.
 */
package com.zenrivio.droidkit.model.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrivio.droidkit.MainApplication;

import java.util.UUID;

/**
 * This device's id: a random id made once and kept in the app's preferences.
 */
public class ServiceId {
    private static final String KEY = "service_id";

    public String getServiceId() {
        SharedPreferences preferences = MainApplication.getContext().getSharedPreferences("service", Context.MODE_PRIVATE);
        String id = preferences.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
