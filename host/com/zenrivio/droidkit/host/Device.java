/*
 * The Robolectric device that stands in for the phone, set up the same way for the start and the
 * tests: Wi-Fi network, storage sizes, and the stand-ins for the device's own content providers.
 */
package com.zenrivio.droidkit.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.zenrivio.droidkit.MainApplication;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

public class Device {

    /**
     * storage is the phone's external storage folder; null keeps Robolectric's own.
     */
    public static void setUp(File storage) {
        if (storage != null) {
            storage.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        }
        File external = Environment.getExternalStorageDirectory();
        external.mkdirs();
        for (File volume : new File[]{Environment.getDataDirectory(), external}) {
            ShadowStatFs.registerStats(volume, (int) (external.getTotalSpace() / 4096), (int) (external.getFreeSpace() / 4096),
                    (int) (external.getUsableSpace() / 4096));
        }
        Context context = MainApplication.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
