/*
 * Tests the routes that pair this device with a remote peer: online and identity probes, adding
 * and connecting a device, trust requests, and the refresh that prunes peers that stop answering.
 * Before each test the instance registers on the default EventBus and collects TrustData and
 * RemoveDeviceFromUIMessage events in posting order, so assertions can read them by index. After
 * each test it unregisters and clears the ConnectionManager observer, so no listener outlives its
 * test. Device bodies come from one helper that varies only the id and address.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.commonsharelib.CustomObserver;
import com.zenrivio.droidkit.config.RemoteServerConfig;
import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.daemonservice.ConnectionDeviceManager;
import com.zenrivio.droidkit.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.connect.TrustData;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionRoutesTest {
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        // Removes the observer installed in phoneconnectMakesThePeerCurrent; without this it would
        // keep appending to that test's list.
        ConnectionManager.getInstance().setConnectionObserver(null);
    }

    @Subscribe
    public void onEvent(TrustData trustData) {
        events.add(trustData);
    }

    @Subscribe
    public void onEvent(RemoveDeviceFromUIMessage message) {
        events.add(message);
    }

    /**
     * deviceName and platform are fixed, so two devices built here differ only in id and ip.
     */
    private static String device(String id, String ip) {
        return "{\"ip\":\"" + ip + "\",\"deviceId\":\"" + id + "\",\"deviceName\":\"Desk\",\"platform\":\"Windows\"}";
    }

    @Test
    public void probesDescribeThisDevice() throws Exception {
        // Read from ServerConfig so that every probe can be checked against the same identity.
        String serviceId = ServerConfig.getInstance().getServiceId();
        assertTrue(JsonParser.parseString(Http.get("/checkonline").text()).getAsJsonObject().get("online").getAsBoolean());
        JsonObject found = JsonParser.parseString(Http.get("/findconnect").text()).getAsJsonObject();
        assertEquals(serviceId, found.get("deviceId").getAsString());
        assertEquals("Android", found.get("platform").getAsString());
        JsonObject state = JsonParser.parseString(Http.get("/checkconnect").text()).getAsJsonObject();
        assertEquals(serviceId, state.get("serviceId").getAsString());
        // Only the presence of connect is checked, because its value depends on whether a peer is
        // attached.
        assertTrue(state.has("connect"));
    }

    @Test
    public void addedDeviceIsListed() throws Exception {
        // The peer address uses port 9928, the same port the Http helper's explicit calls target.
        assertEquals(200, Http.post("/adddevice", device("pc-add", "127.0.0.1:9928")).code);
        WifiConnectionData listed = ConnectionDeviceManager.getInstance().getDeviceByDeviceId("pc-add");
        assertEquals("Desk", listed.getDeviceName());
        // Adding stamps an update time, so a listed device has one greater than zero.
        assertTrue(listed.getUpdateTime() > 0);
        assertTrue(ConnectionDeviceManager.getInstance().getListDevices().contains(listed));
    }

    @Test
    public void phoneconnectMakesThePeerCurrent() throws Exception {
        List<NotifyConnectData> states = new ArrayList<>();
        // Collects every NotifyConnectData the ConnectionManager reports; stop() removes the
        // observer afterwards.
        ConnectionManager.getInstance().setConnectionObserver(new CustomObserver<>(states::add));
        Http reply = Http.post("/phoneconnect", device("pc-conn", "127.0.0.1:9928"));
        // The reply names this device by its service id, while the posted body named the peer.
        assertEquals(ServerConfig.getInstance().getServiceId(), JsonParser.parseString(reply.text()).getAsJsonObject().get("deviceId").getAsString());
        // Connecting records the peer's address as the remote host and makes the peer the current
        // WiFi device.
        assertEquals("127.0.0.1:9928", RemoteServerConfig.getInstance().getHost());
        assertEquals("Desk", ConnectionDeviceManager.getInstance().getCurrentWifiData().getDeviceName());
        // The first reported state is a connect event for the peer's address.
        assertTrue(states.get(0).isConnect());
        assertEquals("127.0.0.1:9928", states.get(0).getRemoteIp());
    }

    @Test
    public void trustRequestIsPosted() throws Exception {
        // The trust request is published on the EventBus as TrustData and captured by onEvent.
        assertEquals(200, Http.post("/trustdevice", "{\"serviceId\":\"s1\",\"deviceName\":\"Desk\"}").code);
        TrustData trustData = (TrustData) events.get(0);
        assertEquals("s1", trustData.getServiceId());
        assertEquals("Desk", trustData.getDeviceName());
    }

    @Test
    public void bodyWithoutDeviceIsAConflict() throws Exception {
        // A body with an ip but no deviceId, or an empty object, gets 409 rather than 404.
        assertEquals(409, Http.post("/adbconnect", "{\"ip\":\"127.0.0.1:9928\"}").code);
        assertEquals(409, Http.post("/trustdevice", "{}").code);
    }

    @Test
    public void refreshDropsOnlyDevicesThatDoNotAnswer() throws Exception {
        // Makes one request before the manager is driven directly, so that pc-on's address on port
        // 9928 has the server behind it when refresh probes it.
        Http.get("/checkonline");
        ConnectionDeviceManager manager = ConnectionDeviceManager.getInstance();
        WifiConnectionData online = FastTransJson.fromToJson(device("pc-on", "127.0.0.1:9928"), WifiConnectionData.class);
        // Loopback port 1 serves as an address where nothing answers.
        WifiConnectionData gone = FastTransJson.fromToJson(device("pc-gone", "127.0.0.1:1"), WifiConnectionData.class);
        manager.addDeviceOrUpdate(online);
        manager.addDeviceOrUpdate(gone);
        // refreshDevices probes each known device: pc-on answers and gets a fresh update time,
        // while pc-gone does not and is removed.
        manager.refreshDevices();
        assertTrue(manager.deviceExist("pc-on"));
        assertTrue(online.getUpdateTime() > 0);
        assertFalse(manager.deviceExist("pc-gone"));
        // Removing the device from the list leaves its send data in place, so getSendWifiData
        // still returns an entry.
        assertNotNull(manager.getSendWifiData("pc-gone"));
        // The removal is announced as a RemoveDeviceFromUIMessage that carries the very object
        // that was added.
        assertEquals(gone, ((RemoveDeviceFromUIMessage) events.get(0)).getWifiConnectionData());
    }
}
