/*
 * request answers the connection methods itself and passes the others to super.request, which
 * reaches branch and its null defaults. connect changes state held by the RemoteServerConfig,
 * ConnectionDeviceManager and ConnectionManager singletons, while findconnect, checkconnect and
 * checkonline only read it; addDevice and trustDevice store or post without changing the current
 * device.
 */
package com.zenrivio.droidkit.model.connection;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.droidkit.config.RemoteServerConfig;
import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.daemonservice.ConnectionDeviceManager;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.droidkit.model.file.model.ReturnData;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.connect.TrustData;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The connection routes: peers probe, find, connect to and ask to trust this device, and register
 * themselves in the device list. A body that names no device is answered with a conflict error.
 */
public class ConnectionModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        // A missing method answers null here, the same as branch would.
        if (method == null) {
            return null;
        }
        switch (method) {
            case Operation.phoneconnect:
            case Operation.disphoneconnect:
            case Operation.adbconnect:
                // All three methods take the same path, so disphoneconnect also stores the peer
                // and notifies with connect set to true.
                return connect(requestData);
            case Operation.findconnect:
                // Describes this device without changing any state.
                return json(localDevice());
            case Operation.checkconnect:
                return checkConnect();
            case Operation.checkonline:
                // A LinkedHashMap keeps the keys in insertion order in the JSON body.
                Map<String, Object> online = new LinkedHashMap<>();
                online.put("online", true);
                return json(online);
            case Operation.adddevice:
                return addDevice(requestData);
            case Operation.trustDevice:
                return trustDevice(requestData);
        }
        return super.request(requestData);
    }

    /**
     * The peer becomes the current remote device and the connection observer is told; the reply
     * describes this device.
     */
    private ResponseData connect(RequestData requestData) {
        WifiConnectionData data = readDevice(requestData);
        if (data == null) {
            return conflict();
        }
        // The peer is stored, listed and made current before observers are notified, so that state
        // is already in place when they are told.
        RemoteServerConfig.getInstance().setRemoteWifiConnectionData(data);
        ConnectionDeviceManager.getInstance().addOrupdateOnline_OfflineDevices(data);
        ConnectionDeviceManager.getInstance().setCurrentDeviceId(data.getDeviceId());
        NotifyConnectData notifyConnectData = new NotifyConnectData();
        notifyConnectData.setConnect(true);
        notifyConnectData.setRemoteIp(data.getIp());
        // The notification's code carries the peer's platform string.
        notifyConnectData.setCode(data.getPlatform());
        ConnectionManager.getInstance().notifyConnect(notifyConnectData);
        return json(localDevice());
    }

    private ResponseData checkConnect() {
        ServerConfig config = ServerConfig.getInstance();
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("serviceId", config.getServiceId());
        state.put("deviceName", config.getDeviceName());
        state.put("version", config.getVersion());
        // connect is read from RemoteServerConfig; the other fields describe this device.
        state.put("connect", RemoteServerConfig.getInstance().isConnectState());
        return json(state);
    }

    private ResponseData addDevice(RequestData requestData) {
        WifiConnectionData data = readDevice(requestData);
        if (data == null) {
            return conflict();
        }
        // The stamp is the phone's clock at registration and overwrites any time the peer sent.
        data.setUpdateTime(System.currentTimeMillis());
        ConnectionDeviceManager.getInstance().addDeviceOrUpdate(data);
        return json(new ReturnData("success", 200));
    }

    /**
     * The request is posted for the user to answer (MainActivity asks with the trust dialog).
     */
    private ResponseData trustDevice(RequestData requestData) {
        TrustData trustData = FastTransJson.fromToJson(requestData.getJson(), TrustData.class);
        // A trust request needs a service id; without one it answers 409, like a body that names
        // no device.
        if (trustData == null || TextUtils.isEmpty(trustData.getServiceId())) {
            return conflict();
        }
        // The reply is success as soon as the request is posted and does not carry the user's
        // answer.
        EventBusSendMsg.post(trustData);
        return json(new ReturnData("success", 200));
    }

    private static WifiConnectionData readDevice(RequestData requestData) {
        WifiConnectionData data = FastTransJson.fromToJson(requestData.getJson(), WifiConnectionData.class);
        // Null both when the body does not parse and when it lacks a device id; callers turn
        // either case into 409.
        return data == null || TextUtils.isEmpty(data.getDeviceId()) ? null : data;
    }

    private static WifiConnectionData localDevice() {
        ServerConfig config = ServerConfig.getInstance();
        WifiConnectionData data = new WifiConnectionData();
        // The address includes the port, and the device id is this server's service id.
        data.setIp(config.getIpWithPort());
        data.setSocketIp(config.getSocketIp());
        data.setDeviceId(config.getServiceId());
        data.setDeviceName(config.getDeviceName());
        data.setPlatform("Android");
        return data;
    }

    private static ResponseData conflict() {
        ResponseData responseData = new ResponseData();
        BuildErrorMessage.conflictError(responseData, new Gson());
        return responseData;
    }
}
