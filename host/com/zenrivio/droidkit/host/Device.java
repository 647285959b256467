/*
 * The Robolectric device that stands in for the phone, set up the same way for the start and the
 * tests: Wi-Fi network, storage volumes and sizes (a folder stands in for the secondary SD card:
 * -Dsdcard=DIR, default target/sdcard), and the stand-ins for the device's own content providers
 * (MediaProvider for MediaStore).
 */
package com.zenrivio.droidkit.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.zenrivio.droidkit.MainApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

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
        File sdcard = new File(System.getProperty("sdcard", "target/sdcard")).getAbsoluteFile();
        sdcard.mkdirs();
        StorageManager storageManager = MainApplication.getContext().getSystemService(StorageManager.class);
        shadowOf(storageManager).resetStorageVolumeList();
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("emulated", external, "Internal storage",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("sdcard", sdcard, "SD card",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        for (File volume : new File[]{Environment.getDataDirectory(), external, sdcard}) {
            ShadowStatFs.registerStats(volume, (int) (external.getTotalSpace() / 4096), (int) (external.getFreeSpace() / 4096),
                    (int) (external.getUsableSpace() / 4096));
        }
        Context context = MainApplication.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        if (!(ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI) instanceof MediaProvider)) {
            Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        }
    }
}
