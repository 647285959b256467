/*
 * request answers only the three code-relay methods itself; load and play reach exportFile and
 * play through branch. The relay shares state with the desktop only through the preference stored
 * under each method name.
 */
package com.zenrivio.droidkit.model.cloud;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.droidkit.model.airmedia.AirMediaModel;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.droidkit.util.SavePreference;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * The cloud routes. A cloud service's sign-in page redirects the browser to /auth2code,
 * /pcloudauth2code or /boxauth2code with ?code=: the code is kept under the route's name for the
 * desktop, which reads it back from the same route without a code. /cloudtranfer brings the file at
 * parameter url onto the phone (as the download of AirMediaModel); /cloudplay streams it back.
 */
public class CloudModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        if ("auth2code".equals(method) || "pcloudauth2code".equals(method) || "boxauth2code".equals(method)) {
            // The method name is the preference key, so each service's code is kept apart.
            return code(method, requestData.getParameters().get("code"));
        }
        return branch(requestData);
    }

    private ResponseData code(String key, String code) {
        ResponseData responseData = new ResponseData();
        // A request carrying a code is the browser redirect: the code is stored and an HTML page
        // is sent instead of JSON.
        if (!TextUtils.isEmpty(code)) {
            SavePreference.save(MainApplication.getContext(), key, code);
            responseData.setType(typeEnum.TEXT);
            responseData.setMimeType("text/html");
            responseData.setJsonString("<html><body><p>The authorization code has reached the phone."
                    + " You can close this page and go back to the desktop.</p></body></html>");
            return responseData;
        }
        // Reading does not remove the stored value, so the last saved code keeps being returned
        // until a new redirect overwrites it; 404 is answered only while none is stored.
        String kept = SavePreference.getStr(MainApplication.getContext(), key);
        if (kept == null) {
            BuildErrorMessage.notFound(responseData, new Gson());
        } else {
            responseData.createJson(new Gson().toJson(Collections.singletonMap("code", kept)));
        }
        return responseData;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        // Download progress is forwarded to the TransferProgressCacheManager singleton.
        return new AirMediaModel().downloadFile(requestData, progress -> TransferProgressCacheManager.getInstance().post(progress));
    }

    @Override
    public ResponseData play(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        String url = requestData.getParameters().get("url");
        try {
            if (TextUtils.isEmpty(url)) {
                // An empty url becomes an IOException so it ends in the same 404 path as a failed
                // connection.
                throw new IOException("no url");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // Integer division accepts every 2xx status: 206 / 100 is 2, while 404 / 100 is 4 and
            // is rejected.
            if (code / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + code);
            }
            // The connection stays open because the reply still has to read from this stream.
            InputStream in = connection.getInputStream();
            responseData.setType(typeEnum.INPUTSTREAM);
            responseData.setMimeType(connection.getContentType() == null ? "application/octet-stream" : connection.getContentType());
            // getContentLengthLong gives -1 when the length is unknown, and then no length is set.
            if (connection.getContentLengthLong() >= 0) {
                responseData.setContentLength(connection.getContentLengthLong());
            }
            responseData.setInputStream(in);
        } catch (IOException | RuntimeException e) {
            BuildErrorMessage.notFound(responseData, new Gson());
        }
        return responseData;
    }
}
