/*
 * The Robolectric device that stands in for the phone, set up the same way for the start and the
 * tests: Wi-Fi network, storage volumes and sizes (a folder stands in for the secondary SD card:
 * -Dsdcard=DIR, default target/sdcard), the stand-ins for the device's own content providers
 * (MediaProvider for MediaStore), media playback of the storage's files, the apps installed beside this one (an apk each in target/apps,
 * built from host/apps, with their activities launchable), among them the messaging app whose
 * private data the file provider stand-in serves, and the binder of the app's bound service. Once
 * for each application (each test gets a new one): the providers, a SIM with one subscription and
 * the runtime permissions the user would grant.
 * Whether DroidKit is the default SMS app is setDefaultSmsApp's (the start: -DdefaultSms=true).
 * The device's log: what the app writes through android.util.Log and its System.out and System.err
 * lines go, as they come, to the file $DEVICE_LOG (pom.xml: target/device.log), which the logcat
 * stand-in host/bin/logcat prints. The battery has a level.
 */
package com.zenrivio.droidkit.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.providers.media.MediaProvider;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.daemonservice.RadarService;

import com.zenrivio.device.AppFileProvider;
import com.zenrivio.device.CalendarProvider;
import com.zenrivio.device.CallLogProvider;
import com.zenrivio.device.ContactsProvider;
import com.zenrivio.device.IccProvider;
import com.zenrivio.device.TelephonyProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * All state is static and setUp may run many times in one JVM: some steps repeat on every call,
 * some run once per JVM (the log), and some once for each new application, which is detected by
 * comparing setUpFor with RuntimeEnvironment.getApplication().
 */
public class Device {
    /** The installed app that stands in for one that came with the system. */
    private static final String SYSTEM_APP = "com.example.clock";
    /** The phone's own messaging app, the default SMS app while DroidKit is not (a name only). */
    private static final String SMS_APP = "com.android.messaging";
    /**
     * The application the once-per-application steps last ran for; compared by identity, so a new
     * test's application makes them run again.
     */
    private static Application setUpFor;
    /**
     * The device-log stream, opened once per JVM and kept across applications; being non-null also
     * means System.out and System.err are already teed, so a later call neither reopens the file
     * nor tees twice.
     */
    private static PrintStream log;

    /**
     * storage is the phone's external storage folder; null keeps Robolectric's own.
     */
    public static void setUp(File storage) {
        // Only the first call opens the file; later calls reuse it.
        if (log == null) {
            String path = System.getenv("DEVICE_LOG");
            OutputStream file;
            try {
                // FileOutputStream without append truncates the file, so each run starts an empty
                // device log.
                file = new FileOutputStream(path == null ? "target/device.log" : path);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
            log = new PrintStream(file, true);
            // Both tees write into the same raw file stream as log, so Log lines and console lines
            // land in the file in the order they are written.
            System.setOut(tee(System.out, file));
            System.setErr(tee(System.err, file));
        }
        // Set on every call, so each application's Log output goes to the device log again; a
        // caller may redirect it afterwards, as DeviceHost does.
        ShadowLog.stream = log;
        // With null, Robolectric's external storage directory is kept.
        if (storage != null) {
            storage.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        }
        File external = Environment.getExternalStorageDirectory();
        // The folder must exist before it is used as a storage volume and as the file whose disk
        // sizes are read below.
        external.mkdirs();
        // the user's storage list, which Environment.isExternalStorageManager() reads
        ShadowEnvironment.addExternalDir("emulated");
        // A relative -Dsdcard path is resolved against the working directory, e.g. target/sdcard
        // under the project folder.
        File sdcard = new File(System.getProperty("sdcard", "target/sdcard")).getAbsoluteFile();
        sdcard.mkdirs();
        StorageManager storageManager = MainApplication.getContext().getSystemService(StorageManager.class);
        // Cleared first, so repeated calls leave exactly these two volumes and never duplicates.
        shadowOf(storageManager).resetStorageVolumeList();
        // The primary, emulated volume is the external storage folder; the second volume, built
        // below, is the removable SD card folder.
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("emulated", external, "Internal storage",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("sdcard", sdcard, "SD card",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // All three folders report the sizes of the host disk that holds external, counted in
        // 4096-byte blocks; e.g. 100 GiB total is 26,214,400 blocks.
        for (File volume : new File[]{Environment.getDataDirectory(), external, sdcard}) {
            ShadowStatFs.registerStats(volume, (int) (external.getTotalSpace() / 4096), (int) (external.getFreeSpace() / 4096),
                    (int) (external.getUsableSpace() / 4096));
        }
        Context context = MainApplication.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The battery reports a level of 85.
        shadowOf(context.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 85);
        // The active network is a connected Wi-Fi network.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // screen frames come as the clock passes, as on a device: the Home page's animation runs for a day
        ShadowChoreographer.setPaused(true);
        // bindService hands over the bound service's binder, as the system does
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, RadarService.class), Robolectric.setupService(RadarService.class).onBind(null));
        PackageManager packageManager = context.getPackageManager();
        // listFiles gives null when target/apps does not exist; then no app is installed.
        File[] apks = new File("target/apps").getAbsoluteFile().listFiles();
        // once for each application, so that a test may remove an app
        if (apks != null && setUpFor != RuntimeEnvironment.getApplication()) {
            // Sorted, so each apk keeps the same index, and with it the same uid, from run to run.
            Arrays.sort(apks);
            for (int i = 0; i < apks.length; i++) {
                // The file name gives the package name: com.example.clock.apk becomes
                // com.example.clock.
                String packageName = apks[i].getName().replace(".apk", "");
                try {
                    // An app that is already installed is skipped and keeps its entry as it is.
                    packageManager.getPackageInfo(packageName, 0);
                    continue;
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed yet
                }
                // GET_ACTIVITIES makes the parsed info carry the activities declared in the apk's
                // manifest.
                PackageInfo info = packageManager.getPackageArchiveInfo(apks[i].getPath(), PackageManager.GET_ACTIVITIES);
                info.applicationInfo.sourceDir = apks[i].getPath();
                info.applicationInfo.publicSourceDir = apks[i].getPath();
                // Uids follow the sorted order: the first apk gets 10001, the third (i = 2) gets
                // 10003.
                info.applicationInfo.uid = 10001 + i;
                // Only the app named by SYSTEM_APP is marked as a system app.
                if (SYSTEM_APP.equals(packageName)) {
                    info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
                }
                // read from the apk while it is not installed: the shadow gives installed apps no resources
                Drawable icon = info.applicationInfo.loadIcon(packageManager);
                // The activities are taken off before installPackage and registered one by one
                // below, each with a MAIN/LAUNCHER filter.
                ActivityInfo[] activities = info.activities == null ? new ActivityInfo[0] : info.activities;
                info.activities = null;
                shadowOf(packageManager).installPackage(info);
                // The icon read from the apk is served for the app's icon resource id.
                shadowOf(packageManager).addDrawableResolution(packageName, info.applicationInfo.icon, icon);
                // an app's activities are its launcher activities
                for (ActivityInfo activity : activities) {
                    ComponentName component = new ComponentName(packageName, activity.name);
                    shadowOf(packageManager).addActivityIfNotPresent(component);
                    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                    filter.addCategory(Intent.CATEGORY_LAUNCHER);
                    shadowOf(packageManager).addIntentFilterForActivity(component, filter);
                }
            }
        }
        Application application = RuntimeEnvironment.getApplication();
        // Providers, SIM and permissions are set up once for each application.
        if (setUpFor != application) {
            setUpFor = application;
            Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
            Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
            Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
            Robolectric.setupContentProvider(IccProvider.class, "icc");
            // One provider serves three authorities, which Android lists separated by semicolons.
            Robolectric.setupContentProvider(TelephonyProvider.class, "sms;mms;mms-sms");
            Robolectric.setupContentProvider(AppFileProvider.class, AppFileProvider.AUTHORITY);
            // Sets the SIM operator code.
            shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator("00101");
            // The SIM carries one active subscription, id 1 in slot 0.
            shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                    SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
            shadowOf(application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                    Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS);
        }
        // the device's media player; its decoder is DeviceDecoder
        ShadowMediaPlayer.setMediaInfoProvider(source -> mediaInfo(external, source));
        // Registered only when the MediaStore authority is not already served by a MediaProvider,
        // so an existing one and its data stay.
        if (!(ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI) instanceof MediaProvider)) {
            Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        }
    }

    /**
     * Depth-first search under folder for the file whose DataSource equals source: a match found
     * in a subfolder is returned before later children are looked at. The match gets
     * duration(file) and a second argument of 0; null means no match, also when the folder cannot
     * be listed.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(File folder, DataSource source) {
        File[] children = folder.listFiles();
        for (File child : children == null ? new File[0] : children) {
            ShadowMediaPlayer.MediaInfo info = child.isDirectory() ? mediaInfo(child, source) : null;
            if (info != null) {
                return info;
            } else if (child.isFile() && DataSource.toDataSource(child.getPath()).equals(source)) {
                return new ShadowMediaPlayer.MediaInfo(duration(child), 0);
            }
        }
        return null;
    }

    /**
     * A media file plays for as long as its size gives at 128 kbit/s, in milliseconds.
     */
    static int duration(File file) {
        // 128 kbit/s is 16,000 bytes per second, 16 bytes per millisecond: a 1,600,000-byte file
        // plays 100,000 ms. Files over about 32 GiB are capped at Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, file.length() / 16);
    }

    /**
     * Writes to console and to the device log.
     */
    private static PrintStream tee(PrintStream console, OutputStream file) {
        // Each write goes to the console first, then to the file; the outer PrintStream flushes on
        // each println.
        return new PrintStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                console.write(b);
                file.write(b);
            }

            @Override
            public void write(byte[] bytes, int offset, int length) throws IOException {
                console.write(bytes, offset, length);
                file.write(bytes, offset, length);
            }
        }, true);
    }

    /**
     * Makes DroidKit the default SMS app (holder of the SMS role), or the phone's messaging app.
     */
    public static void setDefaultSmsApp(boolean isDefault) {
        // isRoleHeld asks about the calling app, so the role is removed only from DroidKit and
        // only when it holds it; the default SMS package is set in both cases.
        String packageName = MainApplication.getContext().getPackageName();
        if (isDefault) {
            ShadowRoleManager.addRoleHolder(RoleManager.ROLE_SMS, packageName, android.os.Process.myUserHandle());
        } else if (MainApplication.getContext().getSystemService(RoleManager.class).isRoleHeld(RoleManager.ROLE_SMS)) {
            ShadowRoleManager.removeRoleHolder(RoleManager.ROLE_SMS, packageName, android.os.Process.myUserHandle());
        }
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(isDefault ? packageName : SMS_APP);
    }
}
