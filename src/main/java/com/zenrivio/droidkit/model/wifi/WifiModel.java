/*
 * Serves the wifi requests. An insert request becomes a device message that holds one network,
 * built from the JSON body and passed to RestoreWifi.insertData, and the result of that call goes
 * back as the JSON reply. Any other method goes to the inherited branch handling.
 */
package com.zenrivio.droidkit.model.wifi;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreWifi;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.Map;

/**
 * /insertwifi: joins the network of the JSON body {"name","password"} (IMBWiFi's names) and
 * answers as /restore/wifi does; no body joins nothing.
 */
public class WifiModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        // A missing method parameter compares unequal here, so it falls through to branch.
        if (Operation.insert.equals(requestData.getParameters().get("method"))) {
            return insert(requestData);
        }
        return branch(requestData);
    }

    public ResponseData insert(RequestData requestData) {
        IMBDeviceOuterClass.IMBDevice.Builder device = IMBDeviceOuterClass.IMBDevice.newBuilder();
        // When this parse yields null, the device message goes out with no network in it.
        Map<?, ?> wifi = FastTransJson.fromToJson(requestData.getJson(), Map.class);
        if (wifi != null) {
            // A missing key becomes an empty string, because protobuf string setters reject null.
            device.addWifi(IMBDeviceOuterClass.IMBWiFi.newBuilder()
                    .setName(wifi.get("name") == null ? "" : wifi.get("name").toString())
                    .setPassword(wifi.get("password") == null ? "" : wifi.get("password").toString()));
        }
        ResponseData responseData = new ResponseData();
        // The reply body is whatever insertData returns, serialized as JSON.
        responseData.createJson(FastTransJson.toJson(new RestoreWifi().insertData(device.build(), false)));
        return responseData;
    }
}
