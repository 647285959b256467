/*
 * The start command's host: Robolectric stands in for the Android device. It builds MainApplication
 * from the manifest, grants what a user allows, launches the manifest's launcher activity (which
 * starts the servers), runs the services the app starts, prints the screens it opens (installer,
 * settings, ...) and keeps the main looper turning in step with the clock, serving until stopped or
 * for -Dseconds=N seconds. -DdefaultSms=true makes DroidKit the default SMS app. -DsearchFolder=DIR starts the
 * media search service's stand-in over DIR and points the app at it (the setting searchService).
 */
package com.zenrivio.droidkit.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zenrivio.device.MediaSearchService;
import com.zenrivio.droidkit.config.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs as a single JUnit test, so the Robolectric runner builds the application before serve
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHost {
    /**
     * One controller per service class name, so a service started again gets its new start command
     * on the same instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void serve() throws Exception {
        // The phone's storage is -Dstorage=DIR, by default target/storage.
        Device.setUp(new File(System.getProperty("storage", "target/storage")).getAbsoluteFile());
        // After setUp: System.out is teed into the device log, so Log lines now show on the
        // console and still reach the file.
        ShadowLog.stream = System.out;
        // Boolean.getBoolean reads the system property, false when unset.
        Device.setDefaultSmsApp(Boolean.getBoolean("defaultSms"));
        if (System.getProperty("searchFolder") != null) {
            // The service's origin is put in the system property searchService.
            System.setProperty("searchService", new MediaSearchService(new File(System.getProperty("searchFolder"))).origin());
            System.out.println("media search service: " + System.getProperty("searchService"));
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.MANAGE_EXTERNAL_STORAGE);

        // The manifest's launcher activity is found through the launch intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        ServerConfig config = ServerConfig.getInstance();
        System.out.println("phone storage: " + Environment.getExternalStorageDirectory());
        System.out.println("HTTP server: http://127.0.0.1:" + config.getPort() + "/");
        // With no -Dseconds, or 0, the loop serves until the process is stopped.
        long seconds = Long.getLong("seconds", 0);
        // E.g. -Dseconds=30 ends the loop 30,000 ms after this line.
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        while (System.currentTimeMillis() < end) {
            // Each turn moves the looper's clock 20 ms and then sleeps 20 ms of real time, keeping
            // the two roughly in step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runServices(app);
            showStartedActivities(app, main);
            Thread.sleep(20);
        }
    }

    /**
     * The screens the app opens (the system's: installer, settings, ...) are shown by their intent.
     */
    private void showStartedActivities(Application app, Activity main) {
        // every start is in both lists; the launcher activity's has the request codes
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            // The same start is taken off the application's list too, so that list does not grow.
            shadowOf(app).getNextStartedActivity();
            System.out.println("activity started" + (started.requestCode > 0 ? " for result " + started.requestCode : "") + ": "
                    + started.intent.toUri(0));
        }
    }

    /**
     * Started services are created and given their start command; one that stopped itself ends.
     */
    private void runServices(Application app) throws ClassNotFoundException {
        // Drains every service started since the last turn.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
            // Every start command is given flags 0 and startId 1.
            controller.withIntent(intent).startCommand(0, 1);
            System.out.println("service started: " + name);
        }
        // A service that called stopSelf is destroyed and dropped from the map; a later start
        // builds a new one.
        services.values().removeIf(controller -> {
            if (!shadowOf(controller.get()).isStoppedBySelf()) {
                return false;
            }
            controller.destroy();
            System.out.println("service stopped: " + controller.get().getClass().getName());
            return true;
        });
    }
}
