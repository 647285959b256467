/*
 * Reads one value for a key from the config.properties asset through the application context.
 */
package com.zenrivio.droidkit.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.zenrivio.droidkit.MainApplication;

import java.io.InputStream;
import java.util.Properties;

/**
 * read values from assets config.properties
 */
public class PropConfig {

    /**
     * The asset is opened and parsed again on every call. A missing asset, a missing key or a null
     * context all yield null, because any exception is printed and swallowed.
     */
    public String getPropertiesURL(String key) {
        Context context = MainApplication.getContext();
        Properties properties = new Properties();
        String downUrl = null;
        try {
            AssetManager assetManager = context.getAssets();
            try (InputStream inputStream = assetManager.open("config.properties")) {
                properties.load(inputStream);
            }
            downUrl = properties.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downUrl;
    }
}
