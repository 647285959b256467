/*
 * The start command's host: Robolectric stands in for the Android device. It builds MainApplication
 * from the manifest, starts what the app starts, keeps the main looper turning and serves until
 * stopped, or for -Dseconds=N seconds. -DdefaultSms=true makes DroidKit the default SMS app.
 */
package com.zenrivio.droidkit.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.zenrivio.droidkit.cache.delmedia.DelMediaCacheManager;
import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.daemonservice.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceHost {

    @Test
    public void serve() throws Exception {
        ShadowLog.stream = System.out;
        Device.setUp(new File(System.getProperty("storage", "target/storage")).getAbsoluteFile());
        Device.setDefaultSmsApp(Boolean.getBoolean("defaultSms"));

        ServiceManager.getInstance().start();
        // what MainActivity starts once storage may be read: the scan for media the MediaStore lost
        new Thread(() -> DelMediaCacheManager.getInstance().startScan()).start();

        ServerConfig config = ServerConfig.getInstance();
        System.out.println("phone storage: " + Environment.getExternalStorageDirectory());
        System.out.println("HTTP server: http://127.0.0.1:" + config.getPort() + "/");
        long seconds = Long.getLong("seconds", 0);
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
