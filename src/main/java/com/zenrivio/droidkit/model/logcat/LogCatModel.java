/*
 * Request handler that serves the device log. request dispatches on the "method" parameter, and
 * only "list" is handled: it returns LogCatUtils.getLogcat() serialized with Gson as the JSON
 * response.
 */
package com.zenrivio.droidkit.model.logcat;

import com.google.gson.Gson;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.util.LogCatUtils;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

public class LogCatModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        switch (method) {
            case "list":
                return list(requestData);
        }

        // Any other method value yields null instead of a response.
        return null;
    }

    @Override
    public ResponseData list(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        Gson gson = new Gson();
        responseData.createJson(gson.toJson(LogCatUtils.getLogcat()));
        return responseData;
    }
}
