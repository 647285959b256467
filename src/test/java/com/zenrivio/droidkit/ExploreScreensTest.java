/*
 * Robolectric UI tests for the explore screens: photo and video albums, the file browser with
 * rename, new folder, delete and search, the list highlight border, music and document category
 * counts, audio playback with the floating player, and the download screen backed by a local
 * MediaSearchService. Before each test, Device.setUp points the device at a fresh TemporaryFolder.
 * put and picture fill that folder with files, open and started build the activities, and rows,
 * row, choose and name drive the lists, long-press menus and name dialogs. Loading happens
 * asynchronously, so the tests wait with Screen.idleUntil instead of checking at once.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zenrivio.droidkit.Screen.idleUntil;
import static com.zenrivio.droidkit.Screen.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevio.floatingview.EnFloatingView;
import com.elmevio.floatingview.FloatingView;
import com.zenrivio.device.MediaSearchService;
import com.zenrivio.droidkit.daemonservice.ConnectionDeviceManager;
import com.zenrivio.droidkit.host.Device;
import com.zenrivio.droidkit.play.audio.AudioPlayProxy;
import com.zenrivio.droidkit.view.activity.MainActivity;
import com.zenrivio.droidkit.view.explore.CategoryActivity;
import com.zenrivio.droidkit.view.explore.DownloadActivity;
import com.zenrivio.droidkit.view.explore.FileActivity;
import com.zenrivio.droidkit.view.explore.FileSearchActivity;
import com.zenrivio.droidkit.view.explore.MediaActivity;
import com.zenrivio.droidkit.view.play.PlayAudioActivity;
import com.zenrivio.droidkit.widget.ItemAddAnimatorView;
import com.zenrivio.protocol.WifiConnectionData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExploreScreensTest {
    /**
     * A new root is created for each test and deleted after it, so files never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void phone() {
        // Runs before every test, so every path the helpers build resolves under this test's own
        // root.
        Device.setUp(storage.getRoot());
    }

    /**
     * setLength gives the file exactly size bytes. A new file reads as zeros, and size 0 gives an
     * empty file. Parent folders are created first, so nested paths such as "DCIM/Camera/a.png"
     * work.
     */
    private File put(String path, long size) throws Exception {
        File file = new File(storage.getRoot(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    private File picture(String path, int color) throws Exception {
        // put(path, 0) is used only to create the parent folders and an empty file; the PNG bytes
        // then replace its content.
        File file = put(path, 0);
        // A 40 by 30 bitmap filled with one colour and saved as PNG at quality 100, so each
        // picture decodes to a real image for thumbnails.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static <T extends Activity> T open(Class<T> screen, String category) {
        // The category is sent both as the category and as the title. The download screen passes
        // null for both.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("category", category).putExtra("title", category);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T started(Class<T> screen) {
        // Takes the next intent the application recorded as started, checks that it targets
        // screen, and builds that screen from the same intent. If nothing was started, the intent
        // is null and getComponent fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static List<String> rows(Activity screen) {
        // One row may give more than one text; in the category lists a name is followed by its
        // count.
        return texts(screen.findViewById(R.id.list));
    }

    /**
     * Returns the first direct child of the list whose texts contain text. A highlighted row is
     * wrapped, so its inner view is returned instead.
     */
    private static View row(Activity screen, String text) {
        ViewGroup list = screen.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                // a highlighted row is framed with its animator
                return row instanceof FrameLayout ? ((FrameLayout) row).getChildAt(0) : row;
            }
        }
        // The error lists the rows that were present, so a failure shows what the screen held.
        throw new AssertionError(text + " not in " + rows(screen));
    }

    private static void choose(Activity screen, String row, int item) {
        // A long press opens the row's AlertDialog menu, and item is the index clicked in it.
        // Idling lets the chosen action run before the caller checks.
        row(screen, row).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types name into the open name dialog and presses OK; the dialog.
     */
    private static Dialog name(String name) {
        // Uses whichever dialog was shown last, so a name dialog must have just been opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_edit)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is returned so callers can check isShowing: it closes when the name is
        // accepted and stays showing when the name is refused.
        return dialog;
    }

    private static boolean hasPicture(View row) {
        // The icon is taken to be the row's first child. A thumbnail counts as loaded once its
        // drawable is a BitmapDrawable with a width above 0.
        ImageView icon = (ImageView) ((ViewGroup) row).getChildAt(0);
        return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() > 0;
    }

    @Test
    public void photosAndVideosShowAlbumsThenItemsWithThumbnails() throws Exception {
        // Two pictures in DCIM/Camera and one in Pictures/trip give the two albums "Camera (2)"
        // and "trip (1)", each named by folder with its item count.
        File a = picture("DCIM/Camera/a.png", Color.RED);
        picture("DCIM/Camera/b.png", Color.BLUE);
        File trip = picture("Pictures/trip/c.png", Color.GREEN).getParentFile();
        MediaActivity photos = open(MediaActivity.class, "image");
        idleUntil(() -> rows(photos).equals(List.of("Camera (2)", "trip (1)")));
        idleUntil(() -> hasPicture(row(photos, "Camera (2)")));
        row(photos, "Camera (2)").performClick();
        // Only the size and the names are checked, not the order of a.png and b.png.
        idleUntil(() -> rows(photos).size() == 2 && rows(photos).containsAll(List.of("a.png", "b.png")));
        idleUntil(() -> hasPicture(row(photos, "a.png")));
        // Menu item 0 deletes the file from storage, not just its row.
        choose(photos, "a.png", 0);
        idleUntil(() -> rows(photos).equals(List.of("b.png")));
        assertFalse(a.exists());
        // sent to the connected device (this phone's own server) into its photos album
        Http.get("/deviceinfo");
        // Registers a peer at port 9928 and makes it current; it is reset to null in finally so it
        // cannot leak into other tests.
        WifiConnectionData peer = new WifiConnectionData();
        peer.setDeviceId("peer");
        peer.setIp("127.0.0.1:9928");
        ConnectionDeviceManager.getInstance().addOrupdateOnline_OfflineDevices(peer);
        ConnectionDeviceManager.getInstance().setCurrentDeviceId("peer");
        try {
            // Menu item 1 sends the picture to the current device.
            choose(photos, "b.png", 1);
        } finally {
            ConnectionDeviceManager.getInstance().setCurrentDeviceId(null);
        }
        File b = new File(storage.getRoot(), "DCIM/Camera/b.png");
        File sent = new File(storage.getRoot(), "droidkit/Pictures/photos/b.png");
        // Waits until the received copy is as long as the source. It lands under
        // droidkit/Pictures/photos in the same root, so it appears as a new album.
        idleUntil(() -> sent.length() == b.length());
        photos.onBackPressed();
        // Going back shows the albums again: Camera has dropped to 1 after the delete, and the new
        // photos album holds 1.
        idleUntil(() -> rows(photos).size() == 3 && rows(photos).containsAll(List.of("Camera (1)", "photos (1)", "trip (1)")));
        // Deleting an album row removes its whole folder from storage.
        choose(photos, "trip (1)", 0);
        idleUntil(() -> rows(photos).size() == 2 && !rows(photos).contains("trip (1)"));
        assertFalse(trip.exists());

        // A 1000-byte video of zeros; the screen is still expected to give its row a thumbnail.
        put("Movies/v.mp4", 1000);
        MediaActivity videos = open(MediaActivity.class, "video");
        idleUntil(() -> rows(videos).equals(List.of("Movies (1)")));
        row(videos, "Movies (1)").performClick();
        idleUntil(() -> rows(videos).equals(List.of("v.mp4")) && hasPicture(row(videos, "v.mp4")));
    }

    @Test
    public void filesBrowseRenameCreateDeleteAndSearch() throws Exception {
        put("docs/a.txt", 10);
        put("docs/c.txt", 10);
        put("box.zip", 10);
        FileActivity files = open(FileActivity.class, "files");
        idleUntil(() -> rows(files).containsAll(List.of("docs", "box.zip")));
        row(files, "docs").performClick();
        // The list is compared in order, a.txt before c.txt.
        idleUntil(() -> rows(files).equals(List.of("a.txt", "c.txt")));

        // Menu item 0 on a file is rename; an accepted name closes the dialog and the row changes.
        choose(files, "a.txt", 0);
        assertFalse(name("b.txt").isShowing());
        idleUntil(() -> rows(files).equals(List.of("b.txt", "c.txt")));
        // a name that is taken is refused: the dialog stays open
        choose(files, "b.txt", 0);
        // c.txt already exists, so the name is refused and the dialog stays open.
        Dialog refused = name("c.txt");
        assertTrue(refused.isShowing());
        // The refused dialog is dismissed here and b.txt stays on disk under its old name.
        refused.dismiss();
        assertTrue(new File(storage.getRoot(), "docs/b.txt").exists());

        // The new-folder button opens the same name dialog that rename uses.
        files.findViewById(R.id.new_folder).performClick();
        assertFalse(name("New").isShowing());
        idleUntil(() -> rows(files).contains("New"));
        View added = row(files, "New");
        // The new row is wrapped in a FrameLayout whose second child is the ItemAddAnimatorView
        // that highlights it.
        assertTrue(((FrameLayout) added.getParent()).getChildAt(1) instanceof ItemAddAnimatorView);
        assertTrue(new File(storage.getRoot(), "docs/New").isDirectory());
        // For a folder, menu item 1 deletes it, and the list returns to the two files.
        choose(files, "New", 1);
        idleUntil(() -> rows(files).equals(List.of("b.txt", "c.txt")));

        files.findViewById(R.id.search).performClick();
        FileSearchActivity search = started(FileSearchActivity.class);
        ((EditText) search.findViewById(R.id.keyword)).setText("B.t");
        // The keyword "B.t" finds b.txt, so matching ignores case.
        search.findViewById(R.id.search).performClick();
        idleUntil(() -> rows(search).equals(List.of("b.txt")));
        // Opened with type "zip" and no keyword, the search lists box.zip from the storage root.
        Intent archives = new Intent(RuntimeEnvironment.getApplication(), FileSearchActivity.class).putExtra("type", "zip");
        FileSearchActivity zips = Robolectric.buildActivity(FileSearchActivity.class, archives).setup().get();
        idleUntil(() -> rows(zips).equals(List.of("box.zip")));
    }

    @Test
    public void listBorderTracesAgainInTheOtherMode() throws Exception {
        // A plain Activity hosts the border alone.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ItemAddAnimatorView border = new ItemAddAnimatorView(screen);
        // Sized 200 by 100 so there is an edge to trace; idling lays the view out before the
        // animation starts.
        screen.setContentView(border, new ViewGroup.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda change the count it captures.
        int[] over = {0};
        border.setCallBack(() -> over[0]++);
        // Started with false, the animation ends and calls the callback once. stopListAnim calls
        // it a second time.
        border.startListAnim(false, Color.GREEN);
        idleUntil(() -> over[0] == 1);
        border.stopListAnim();
        idleUntil(() -> over[0] == 2);
        // from the left the edge is traced frame by frame, not over at the first
        border.startListAnim(true, Color.GREEN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, over[0]);
        idleUntil(() -> over[0] == 3);
    }

    @Test
    public void musicAndDocumentCategoriesShowCountsAndLists() throws Exception {
        // Four audio files in three folders. Only one.mp3 has an artist, Ann, supplied through the
        // shadow retriever.
        File one = put("Music/one.mp3", 100);
        put("Music/two.mp3", 100);
        put("Ringtones/bell.ogg", 100);
        put("Recordings/memo.m4a", 100);
        ShadowMediaMetadataRetriever.addMetadata(one.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
        put("docs/a.pdf", 10);
        put("docs/b.docx", 10);
        put("docs/c.txt", 10);
        put("docs/d.epub", 10);
        CategoryActivity music = open(CategoryActivity.class, "audio");
        // songs, albums (folders), artists, ringtones, recordings
        idleUntil(() -> rows(music).equals(List.of("Songs", "4", "Albums", "3", "Artists", "2", "Ringtones", "1", "Recordings", "1")));
        row(music, "Artists").performClick();
        // Artists shows 4 rows. The fourth is one.mp3, whose second line joins artist and folder
        // with " · ".
        idleUntil(() -> rows(music).size() == 4 && rows(music).get(3).equals("one.mp3\nAnn · Music"));
        CategoryActivity documents = open(CategoryActivity.class, "documents");
        // Each of the four documents counts toward one type by extension (docx as Word, pdf, txt,
        // epub), leaving Excel and PPT at 0.
        idleUntil(() -> rows(documents).equals(List.of("Word", "1", "Excel", "0", "PPT", "0", "PDF", "1", "Txt", "1", "EPUB", "1")));
        row(documents, "Word").performClick();
        // Opening Word lists only b.docx.
        idleUntil(() -> rows(documents).equals(List.of("b.docx")));
    }

    @Test
    public void anAudioFilePlaysAndTheFloatingPlayerControlsIt() throws Exception {
        File first = put("Music/first.mp3", 4_000_000);
        // first.mp3 is made a minute older than second.mp3, so the two songs have different
        // modification times.
        first.setLastModified(System.currentTimeMillis() - 60_000);
        put("Music/second.mp3", 4_000_000);
        // The notification permission is granted before MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_local).performClick();
        ViewGroup grid = (ViewGroup) main.get().getFragment().getView();
        // Each grid tile gives two texts, so half the text index is the tile index; "Files" at
        // text index 4, for example, is tile 2.
        grid.getChildAt(texts(grid).indexOf("Files") / 2).performClick();
        // MainActivity is paused and stopped while the started screens cover it, and it is resumed
        // later to show the floating player.
        main.pause().stop();
        FileActivity files = started(FileActivity.class);
        idleUntil(() -> rows(files).contains("Music"));
        row(files, "Music").performClick();
        idleUntil(() -> rows(files).contains("first.mp3"));
        // Clicking an audio file starts PlayAudioActivity; that intent is taken below.
        row(files, "first.mp3").performClick();

        // A proxy made only now already reports playing, so the play state it reads is not held
        // per instance.
        AudioPlayProxy proxy = new AudioPlayProxy();
        ActivityController<PlayAudioActivity> player = Robolectric.buildActivity(PlayAudioActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertTrue(proxy.isPlaying());
        assertEquals("first.mp3", ((TextView) player.get().findViewById(R.id.play_title)).getText().toString());
        // The play/pause button pauses and relabels itself "Play"; the second click resumes
        // playback before the player closes.
        player.get().findViewById(R.id.play_pause).performClick();
        assertFalse(proxy.isPlaying());
        assertEquals("Play", ((TextView) player.get().findViewById(R.id.play_pause)).getText().toString());
        player.get().findViewById(R.id.play_pause).performClick();
        // The player is destroyed and MainActivity resumed, after which the floating player should
        // show the current song.
        player.pause().stop().destroy();
        main.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The floating player's view is attached to the window and its layout is visible, showing
        // the same title.
        EnFloatingView floating = FloatingView.get().getView();
        assertTrue(floating.isAttachedToWindow());
        assertEquals(View.VISIBLE, floating.findViewById(R.id.constraint_layout).getVisibility());
        TextView title = floating.findViewById(androidx.media.R.id.title);
        assertEquals("first.mp3", title.getText().toString());
        // it rests above the tab bar
        idleUntil(() -> floating.getHeight() > 0);
        // Window coordinates: index 1 is y. The floating view's bottom must be at or above the top
        // of the home tab.
        int[] at = new int[2];
        int[] tab = new int[2];
        floating.getLocationInWindow(at);
        main.get().findViewById(R.id.tab_home).getLocationInWindow(tab);
        assertTrue(at[1] + floating.getHeight() <= tab[1]);
        // Next moves to second.mp3 and previous back to first.mp3. Idling applies each track
        // change before the title is read.
        floating.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("second.mp3", title.getText().toString());
        assertTrue(proxy.isPlaying());
        floating.findViewById(R.id.previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first.mp3", title.getText().toString());
        floating.findViewById(R.id.pause).performClick();
        assertFalse(proxy.isPlaying());
        // Close hides the player's layout and leaves the proxy with no current song.
        floating.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, floating.findViewById(R.id.constraint_layout).getVisibility());
        assertEquals(null, proxy.getCurrentSong());
        main.pause().stop().destroy();
    }

    @Test
    public void downloadSearchesDetailsAndSavesTheFile() throws Exception {
        // The service serves a Jazz folder holding a 300000-byte take5.mp3, plus jazz-live.mp3 and
        // rock.mp3 at its top.
        File service = storage.newFolder("service");
        new File(service, "Jazz").mkdirs();
        Files.write(new File(service, "Jazz/take5.mp3").toPath(), new byte[300_000]);
        Files.write(new File(service, "jazz-live.mp3").toPath(), new byte[10]);
        Files.write(new File(service, "rock.mp3").toPath(), new byte[10]);
        MediaSearchService searchService = new MediaSearchService(service);
        // The searchService property points the download screen at this service; it is cleared in
        // finally.
        System.setProperty("searchService", searchService.origin());
        try {
            DownloadActivity download = open(DownloadActivity.class, null);
            ((EditText) download.findViewById(R.id.keyword)).setText("jazz");
            download.findViewById(R.id.search).performClick();
            // "jazz" matches the Jazz folder and jazz-live.mp3 but not rock.mp3, so 2 rows appear.
            idleUntil(() -> rows(download).size() == 2);
            // The folder row comes first, its name followed by two spaces.
            assertTrue(rows(download).get(0).startsWith("Jazz  "));
            // A folder row holds a single child, with no empty icon view.
            assertEquals(1, ((ViewGroup) row(download, rows(download).get(0))).getChildCount()); // no empty icon slot
            // Opening the folder lists its one file, take5.mp3.
            row(download, rows(download).get(0)).performClick();
            idleUntil(() -> rows(download).size() == 1 && rows(download).get(0).startsWith("take5.mp3"));
            // Clicking the file saves it to droidkit/download. The progress text shows the saved
            // message with that path, and the saved length must be the full 300000 bytes.
            row(download, rows(download).get(0)).performClick();
            File saved = new File(storage.getRoot(), "droidkit/download/take5.mp3");
            TextView progress = download.findViewById(R.id.progress);
            idleUntil(() -> progress.getText().toString().equals(download.getString(R.string.download_saved, saved.getPath())));
            assertEquals(300_000, saved.length());
            // With the service stopped, a new search must show the search_failed message.
            searchService.stop();
            download.findViewById(R.id.search).performClick();
            idleUntil(() -> progress.getText().toString().equals(download.getString(R.string.search_failed)));
        } finally {
            System.clearProperty("searchService");
            // Also stops the service when the test fails before the earlier stop.
            searchService.stop();
        }
    }
}
