/*
 * Robolectric tests that open DialogActivity once per dialog type, check the message it shows,
 * press OK or Cancel, and then check what that answer changed. The answer helper builds the
 * intent, drives the buttons and hands back the finished activity. The effects are checked in
 * several places: the trusted-device list in RemoteServerConfig, EventBus events gathered by Seen,
 * a local HTTP peer that records transfer refusals, activities started from the dialog, a sticky
 * event, and a running NotificationChannelService with a websocket client. Seen must be registered
 * before the dialogs are answered and unregistered in a finally block, so that events from one
 * test never reach another.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenrivio.commonsharelib.CustomObserver;
import com.zenrivio.droidkit.config.RemoteServerConfig;
import com.zenrivio.droidkit.daemonservice.NotificationChannelService;
import com.zenrivio.droidkit.eventbus.RequestOpenHostPot;
import com.zenrivio.droidkit.eventbus.ScanQrcodeEventMessage;
import com.zenrivio.droidkit.eventbus.TransferAskDialogResult;
import com.zenrivio.droidkit.view.activity.DialogActivity;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * EventBus subscriber that keeps every TransferAskDialogResult and ScanQrcodeEventMessage it
     * is given, so one list shows both which results were posted and in what order.
     */
    public static class Seen {
        /**
         * Kept in arrival order, and the tests read results by position, e.g. index 0 for the
         * allowed transfer and index 1 for the refused one.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(TransferAskDialogResult event) {
            events.add(event);
        }

        @Subscribe
        public void on(ScanQrcodeEventMessage event) {
            events.add(event);
        }
    }

    /** Opens the dialog of type with extras (name, value pairs), checks its message, and presses a button. */
    private static DialogActivity answer(String type, String message, boolean ok, Object... extras) {
        // The "type" extra is what makes the activity choose which dialog to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("type", type);
        // Extras come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // when extras[i + 1] is read, and a value that is neither Long nor String throws
        // ClassCastException.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Long) {
                // Unboxing to a primitive long picks putExtra(String, long), so totalCount is
                // stored as a long extra and not as a Serializable.
                intent.putExtra((String) extras[i], (long) (Long) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        // setup() takes the activity through create, start and resume, so the message view and the
        // buttons exist before they are looked up.
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        // ok selects which button to press; nothing else about the dialog changes between the two
        // cases.
        dialog.findViewById(ok ? R.id.btn_dialog_ok : R.id.btn_dialog_cancel).performClick();
        // Both buttons must finish the activity, so an answer never leaves the dialog open.
        assertTrue(dialog.isFinishing());
        return dialog;
    }

    @Test
    public void trustAndTransferAnswersGoWhereTheCallersWaitForThem() throws Exception {
        // The same device is accepted under s1 and refused under s2, so the two checks below tell
        // the two answers apart by service id alone.
        answer("trust_ask", "Desk asks to be trusted by this phone.", true, "serviceId", "s1", "deviceName", "Desk");
        answer("trust_ask", "Desk asks to be trusted by this phone.", false, "serviceId", "s2", "deviceName", "Desk");
        assertTrue(RemoteServerConfig.getInstance().getTrustDevice().isTrusted("s1"));
        assertFalse(RemoteServerConfig.getInstance().getTrustDevice().isTrusted("s2"));

        // the sending phone, which takes the refusal
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(2);
        // Port 0 lets the OS choose a free port, which is read back to build the ip extra. The
        // queue holds 2 answers, so a third request would make add throw inside the handler.
        HttpServer peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each POST body is recorded as UTF-8 text. The reply is 200, and the -1 length means no
        // response body is sent.
        peer.createContext("/transferanswer", exchange -> {
            answers.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        peer.start();
        Seen seen = new Seen();
        // Registered before the transfer dialogs are answered, so the results they post are
        // captured.
        EventBus.getDefault().register(seen);
        try {
            String ip = "127.0.0.1:" + peer.getAddress().getPort();
            // totalCount is given as a Long so that the long overload stores it; the message is
            // built from deviceName and that count.
            answer("transfer_ask", "Pixel wants to send you 3 files.", true, "groupId", "g1", "deviceName", "Pixel", "totalCount", 3L, "ip", ip);
            answer("transfer_ask", "Pixel wants to send you 2 files.", false, "groupId", "g2", "deviceName", "Pixel", "totalCount", 2L, "ip", ip);
            // Only the refusal reaches the peer, as a JSON body holding the groupId and allow set
            // to false.
            assertEquals("{\"groupId\":\"g2\",\"allow\":false}", answers.poll(10, TimeUnit.SECONDS));
            // A further short wait shows that accepting g1 sent nothing to /transferanswer.
            assertNull(answers.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            EventBus.getDefault().unregister(seen);
            // stop(0) closes the peer at once, with no grace period for requests still running.
            peer.stop(0);
        }
        // Each transfer answer posts one result: first the allowed g1, then the refused g2.
        assertEquals(2, seen.events.size());
        TransferAskDialogResult allowed = (TransferAskDialogResult) seen.events.get(0);
        TransferAskDialogResult refused = (TransferAskDialogResult) seen.events.get(1);
        assertTrue(allowed.isAllow() && "g1".equals(allowed.getGroupId()));
        assertTrue(!refused.isAllow() && "g2".equals(refused.getGroupId()));
    }

    @Test
    public void connectRatingAndCloseDialogsDoWhatTheyOffer() throws Exception {
        Seen seen = new Seen();
        EventBus.getDefault().register(seen);
        try {
            // Cancel must post nothing, so the single event checked below can only come from the
            // OK on code-2.
            answer("open_bluetooth_connect", "A device nearby asks to connect over Bluetooth.", false, "data", "code-1");
            answer("open_bluetooth_connect", "A device nearby asks to connect over Bluetooth.", true, "data", "code-2");
        } finally {
            EventBus.getDefault().unregister(seen);
        }
        assertEquals(1, seen.events.size());
        ScanQrcodeEventMessage scan = (ScanQrcodeEventMessage) seen.events.get(0);
        // OK posts a scan message marked as Bluetooth, with the data extra as its result.
        assertTrue(scan.isBluetooth() && "code-2".equals(scan.getResult()));

        // The sticky RequestOpenHostPot is posted first so that the check below can see the OK
        // answer remove it.
        EventBus.getDefault().postSticky(new RequestOpenHostPot());
        DialogActivity dialog = answer("open_ble_connect", "Pixel asks to connect through this phone's hotspot. Turn the hotspot on in the settings.",
                true, "data", "Pixel");
        // OK on the hotspot dialog opens the system wireless settings.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(dialog).getNextStartedActivity().getAction());
        assertNull(EventBus.getDefault().getStickyEvent(RequestOpenHostPot.class));

        // Cancel on the rating dialog starts no activity; OK opens the app's market page with
        // ACTION_VIEW.
        dialog = answer("open_five_star", "Disconnected from Desk. If you like DroidKit, please rate it.", false, "data", "Desk");
        assertNull(shadowOf(dialog).getNextStartedActivity());
        dialog = answer("open_five_star", "Disconnected from Desk. If you like DroidKit, please rate it.", true, "data", "Desk");
        Intent rate = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.zenrivio.droidkit", rate.getDataString());

        // the notification's Close: the service ends and so does the desktop's connection
        Http.get("/deviceinfo");
        // The service is created and given one start command with flags 0 and startId 1, so it is
        // running before the desktop connects.
        ServiceController<NotificationChannelService> service = Robolectric.buildService(NotificationChannelService.class).create().startCommand(0, 1);
        BlockingQueue<NotifyConnectData> states = new LinkedBlockingQueue<>();
        // Every connection state change is pushed onto the queue, so the test can wait for the
        // desktop's connect.
        ConnectionManager.getInstance().setConnectionObserver(new CustomObserver<>(states::add));
        // A websocket client on port 9999 with a code query plays the desktop, and
        // try-with-resources closes it afterwards.
        try (WsClient desktop = new WsClient(9999, "/?code=800")) {
            assertTrue(states.poll(10, TimeUnit.SECONDS).isConnect());
            answer("close_notification", "This ends the connection with the computer.", true);
            // The click posts work to the main looper; idling runs it before the service and the
            // socket are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            // The desktop reaches end of stream with close code 1000, the WebSocket normal
            // closure, after the service has stopped itself.
            assertNull(desktop.receive());
            assertEquals(1000, desktop.closeCode);
        } finally {
            // The observer is cleared in finally so it does not outlive this test.
            ConnectionManager.getInstance().setConnectionObserver(null);
        }
        service.destroy();

        // An unknown type shows no dialog, so answer cannot be used; the activity only has to
        // finish on its own.
        dialog = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("type", "no_such_type")).setup().get();
        assertTrue(dialog.isFinishing());
    }
}
