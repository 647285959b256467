/*
 * Exercises MainActivity as the user sees it, under Robolectric. launch grants chosen permissions
 * on a temporary storage root and starts the launcher activity. Tests then click tabs and drawer
 * items, post event-bus messages, answer permission requests, connect a desktop WebSocket client
 * and press back. Screen.idleUntil runs the looper until a condition on the view texts holds,
 * because counts, scans and connection status arrive asynchronously. close tears down any activity
 * still alive, so each test works on its own.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.zenrivio.droidkit.Screen.idleUntil;
import static com.zenrivio.droidkit.Screen.texts;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivio.droidkit.cache.delmedia.DelMediaCacheManager;
import com.zenrivio.droidkit.config.LinkConfig;
import com.zenrivio.droidkit.daemonservice.NotificationChannelService;
import com.zenrivio.droidkit.eventbus.LoadClassifyDataAgainEventMessage;
import com.zenrivio.droidkit.eventbus.SwitchEventMessage;
import com.zenrivio.droidkit.host.Device;
import com.zenrivio.droidkit.view.activity.DialogActivity;
import com.zenrivio.droidkit.view.activity.GuideWebViewActivity;
import com.zenrivio.droidkit.view.activity.MainActivity;
import com.zenrivio.droidkit.view.activity.WebViewActivity;
import com.zenrivio.droidkit.view.explore.ExploreFragment;
import com.zenrivio.droidkit.view.transfer.HomeFragment;
import com.zenrivio.droidkit.widget.HomeAnimView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The permissions granted so a test starts without a denial flow.
     * allGrantedReloadsAndScansMedia adds MANAGE_EXTERNAL_STORAGE on top of these.
     */
    private static final String[] ASKED = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_PHONE_STATE};
    /**
     * Passed to Device.setUp as the phone's storage, so files created in it are what the explore
     * counts and the media scan see.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Starts the manifest's launcher activity on a phone whose user granted the given permissions.
     */
    private void launch(String... granted) throws Exception {
        Device.setUp(storage.getRoot());
        app = RuntimeEnvironment.getApplication();
        // Notifications are always granted, so only the permissions passed in decide whether the
        // activity asks or goes to the denial flows.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app).grantPermissions(granted);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest still names MainActivity as the launcher, since the activity is
        // then built directly from that intent.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Some tests finish the activity themselves, as backTwiceExits does, so the lifecycle is
        // only driven down for a live activity.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private String title() {
        // The toolbar title, which follows the selected tab.
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void startsIntoHomeWithServersUp() throws Exception {
        launch(ASKED);
        // The home tab is the one shown after launch; getFragment returns the fragment currently
        // shown.
        HomeFragment home = (HomeFragment) activity.getFragment();
        assertEquals(View.VISIBLE, home.getView().getVisibility());
        assertTrue(texts(home.getView()).contains(activity.getString(R.string.wait_connect)));
        // The first child of the home view must be the HomeAnimView animation, and it must be
        // visible.
        View anim = ((ViewGroup) home.getView()).getChildAt(0);
        assertTrue(anim instanceof HomeAnimView && anim.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.connect), title());
        assertEquals(200, Http.get("/deviceinfo").code);
        // getServiceInfo throws NameNotFoundException for a service the manifest does not declare,
        // so getting a result confirms the declaration.
        assertNotNull(app.getPackageManager().getServiceInfo(
                new ComponentName(app, NotificationChannelService.class), PackageManager.GET_META_DATA));
    }

    @Test
    public void exploreTabCountsWhatIsOnThePhone() throws Exception {
        // Created before launch, so the tab's first count already includes them.
        File docs = new File(storage.getRoot(), "docs");
        docs.mkdirs();
        new File(docs, "a.pdf").createNewFile();
        new File(docs, "b.txt").createNewFile();
        new File(storage.getRoot(), "c.zip").createNewFile();
        launch(ASKED);
        activity.findViewById(R.id.tab_local).performClick();
        assertTrue(activity.getFragment() instanceof ExploreFragment);
        assertEquals(activity.getString(R.string.my_resource), title());
        ViewGroup grid = (ViewGroup) activity.getFragment().getView();
        // the eight category tiles and the download entry
        assertEquals(9, grid.getChildCount());
        // every tile's count has come
        idleUntil(() -> texts(grid).containsAll(List.of("Documents", "2", "Archives", "1", "Files")) && !texts(grid).contains(""));
        List<String> tiles = texts(grid);
        // texts lists each tile's label followed by its count, so the entry right after a label is
        // that tile's number.
        assertEquals("2", tiles.get(tiles.indexOf("Documents") + 1));
        assertEquals("0", tiles.get(tiles.indexOf("Apps") + 1));
        assertEquals("1", tiles.get(tiles.indexOf("Archives") + 1));
        assertEquals("2", tiles.get(tiles.indexOf("Files") + 1));
        // back from a screen that deleted an archive, the tab counts again
        new File(storage.getRoot(), "c.zip").delete();
        // A pause, stop, start and resume cycle stands in for coming back from another screen. The
        // tab must recount on resume, so Archives drops to 0 once the zip is gone.
        controller.pause().stop().start().resume();
        idleUntil(() -> texts(grid).get(texts(grid).indexOf("Archives") + 1).equals("0"));

        activity.findViewById(R.id.tab_home).performClick();
        assertTrue(activity.getFragment() instanceof HomeFragment);
        // Switching to home hides the explore view instead of removing it. The same grid is shown
        // again when the tab returns, which is why the later wait reads grid.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, activity.getFragment().getView().getVisibility());
        assertEquals(activity.getString(R.string.connect), title());
        new File(docs, "b.txt").delete();
        activity.findViewById(R.id.tab_local).performClick();
        // Selecting the tab again recounts as well, without any lifecycle change.
        idleUntil(() -> texts(grid).get(texts(grid).indexOf("Documents") + 1).equals("1"));
    }

    @Test
    public void aSwitchAskedFromHomeShowsTheHomeTab() throws Exception {
        launch(ASKED);
        activity.findViewById(R.id.tab_local).performClick();
        // The switch is checked right after the post with no idling, so it must take effect while
        // the post is being delivered.
        EventBus.getDefault().post(new SwitchEventMessage());
        assertTrue(activity.getFragment() instanceof HomeFragment);
        assertEquals(activity.getString(R.string.connect), title());
    }

    @Test
    public void drawerItemsOpenTheirPagesAndClose() throws Exception {
        launch(ASKED);
        View drawer = activity.findViewById(R.id.dl_content);
        // Each item is reached from a freshly opened drawer, because clicking an item closes it.
        int[] items = {R.id.about, R.id.feedback, R.id.recommend_anytrans};
        List<Intent> started = new ArrayList<>();
        for (int item : items) {
            activity.findViewById(R.id.main_menu).performClick();
            assertEquals(View.VISIBLE, drawer.getVisibility());
            activity.findViewById(item).performClick();
            assertEquals(View.GONE, drawer.getVisibility());
            // Intents are collected in item order: index 0 is about, 1 is feedback and 2 is
            // recommend_anytrans.
            started.add(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(GuideWebViewActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(LinkConfig.getLink(), started.get(0).getStringExtra("URL"));
        assertEquals(activity.getString(R.string.about), started.get(0).getStringExtra("TITLE"));
        // Feedback starts an intent that carries the mailto SENDTO intent in EXTRA_INTENT.
        Intent mail = started.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(WebViewActivity.class.getName(), started.get(2).getComponent().getClassName());
        assertEquals(LinkConfig.getAtAppLink(), started.get(2).getStringExtra("URL"));
    }

    @Test
    @Config(qualifiers = "ja")
    public void aJapanesePhoneGetsTheJapanesePages() throws Exception {
        launch(ASKED);
        activity.findViewById(R.id.main_menu).performClick();
        activity.findViewById(R.id.about).performClick();
        assertEquals("www.vendor-jp.example/droidkit/daa.htm", shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
        activity.findViewById(R.id.main_menu).performClick();
        activity.findViewById(R.id.recommend_anytrans).performClick();
        assertEquals("https://www.vendor-jp.example/droidkit/android-manager.htm?ref=ataapp", shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
        assertEquals("https://www.vendor-jp.example/droidkit/index.htm?ref=ataapp", LinkConfig.getPrAppLink());
    }

    public static class Reloads {
        int count;

        @Subscribe
        public void onEvent(LoadClassifyDataAgainEventMessage message) {
            count++;
        }
    }

    @Test
    public void allGrantedReloadsAndScansMedia() throws Exception {
        File song = new File(storage.getRoot(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        song.createNewFile();
        // Registered only around launch, so the count covers what the activity posts while
        // starting. It is unregistered even if launch throws.
        Reloads reloads = new Reloads();
        EventBus.getDefault().register(reloads);
        try {
            launch(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        } finally {
            EventBus.getDefault().unregister(reloads);
        }
        // Starting with every permission already granted must post exactly one reload.
        assertEquals(1, reloads.count);
        DelMediaCacheManager scan = DelMediaCacheManager.getInstance();
        // The media scan fills audioSets in the background. The set is null until a scan has run,
        // hence the null check before contains.
        idleUntil(() -> scan.audioSets != null && scan.audioSets.contains(song.getAbsolutePath()));
    }

    /**
     * The user denies what the activity asked for; the answer comes back the system's way.
     */
    private void deny() {
        // Every asked name is paired with PERMISSION_DENIED in the same order. The pair is
        // delivered as the result of the request the activity started for it, and the looper is
        // then idled so the result handler runs.
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deniedOnceAsksOnceMore() throws Exception {
        // A true rationale for CAMERA marks the denial as not final, so the activity asks again
        // instead of opening settings.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        launch();
        for (int ask = 0; ask < 2; ask++) {
            // Request codes count up from 42: the first ask uses 42 and the repeat uses 43.
            assertEquals(42 + ask, shadowOf(activity).getLastRequestedPermission().requestCode);
            deny();
        }
        assertEquals(activity.getString(R.string.permission_dialog), ShadowToast.getTextOfLatestToast());
        // Both denials show a toast, the latest being permission_dialog. No third request follows,
        // since the last request code stays 43.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(43, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedForGoodOpensSettings() throws Exception {
        // With no rationale set, a denial is treated as final, and the app details settings page
        // for this package is opened.
        launch();
        deny();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals(activity.getString(R.string.permission_dialog_ex), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void desktopConnectsAndDisconnects() throws Exception {
        launch(ASKED);
        HomeFragment home = (HomeFragment) activity.getFragment();
        ServiceController<NotificationChannelService> service;
        // The desktop connects over WebSocket on port 9999 with the query shown. Leaving the try
        // block closes the connection, which is the disconnect checked afterwards.
        try (WsClient desktop = new WsClient(9999, "/?code=800")) {
            idleUntil(() -> texts(home.getView()).contains("Connected to Windows Client"));
            Intent started;
            // Skips other services started during launch until the start intent for the
            // notification service appears.
            do {
                started = shadowOf(app).getNextStartedService();
            } while (!NotificationChannelService.class.getName().equals(started.getComponent().getClassName()));
            // Robolectric does not run started services by itself. The service is therefore built
            // from the recorded intent and given a start command, so its foreground notification
            // can be read.
            service = Robolectric.buildService(NotificationChannelService.class, started).create().startCommand(0, 1);
            Notification notification = shadowOf(service.get()).getLastForegroundNotification();
            assertEquals(activity.getString(R.string.droidkit_running), notification.extras.getString(Notification.EXTRA_TITLE));
            // top_line is hidden while a client is connected and must be visible again after the
            // disconnect.
            assertEquals(View.GONE, activity.findViewById(R.id.top_line).getVisibility());
        }
        idleUntil(() -> texts(home.getView()).contains(activity.getString(R.string.wait_connect)));
        // On disconnect, a rating dialog activity opens with the name of the client that left.
        Intent rating = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("open_five_star", rating.getStringExtra("type"));
        assertEquals("Windows Client", rating.getStringExtra("data"));
        // The service stops itself on disconnect; its destroy is then driven by hand.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_line).getVisibility());
    }

    @Test
    public void backTwiceExits() throws Exception {
        launch(ASKED);
        SecurityManager previous = System.getSecurityManager();
        // Allows every check except exit, which becomes an exception carrying the status. The
        // app's System.exit then leaves the test JVM running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The first back only shows the exit_software toast and leaves the activity running.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idleUntil(() -> activity.getString(R.string.exit_software).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.isFinishing());
            // The second back must call System.exit. Reaching fail means no exit was attempted.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the app did not exit");
        } catch (SecurityException e) {
            // The app exits with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests run without this manager even when an assertion
            // fails.
            System.setSecurityManager(previous);
        }
        // Before exiting, the activity is finished and unregistered from the event bus.
        assertTrue(activity.isFinishing());
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
