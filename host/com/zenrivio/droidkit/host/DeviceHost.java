/*
 * The start command's host: Robolectric stands in for the Android device. It builds MainApplication
 * from the manifest, starts what the app starts, keeps the main looper turning and serves until
 * stopped, or for -Dseconds=N seconds.
 */
package com.zenrivio.droidkit.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.daemonservice.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceHost {

    @Test
    public void serve() throws Exception {
        ShadowLog.stream = System.out;
        File storage = new File(System.getProperty("storage", "target/storage")).getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        for (File volume : new File[]{Environment.getDataDirectory(), storage}) {
            ShadowStatFs.registerStats(volume, (int) (storage.getTotalSpace() / 4096), (int) (storage.getFreeSpace() / 4096),
                    (int) (storage.getUsableSpace() / 4096));
        }
        Context context = MainApplication.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ServiceManager.getInstance().start();

        ServerConfig config = ServerConfig.getInstance();
        System.out.println("phone storage: " + storage);
        System.out.println("HTTP server: http://127.0.0.1:" + config.getPort() + "/");
        long seconds = Long.getLong("seconds", 0);
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
