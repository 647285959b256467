/*
 * Runs under Robolectric against the app's HTTP server and its request dispatcher. Most tests go
 * through Http on port 9928 and check status codes, headers and JSON bodies. One test starts a
 * separate StartHttpService on port 9938 with its own callbacks. The last calls
 * ServerCenterManager.handler directly with hand-built RequestData. The logcat test makes a
 * request fail first, so that the failure is in the device log when the log is fetched.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.droidkit.servicecenter.ServerCenterManager;
import com.zenrivio.serverlib.StartHttpService;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    @Test
    public void deviceInfoDescribesThePhone() throws Exception {
        Http reply = Http.get("/deviceinfo");
        assertEquals(200, reply.code);
        assertTrue(reply.header("Content-Type").startsWith("application/json"));
        JsonObject info = JsonParser.parseString(reply.text()).getAsJsonObject();
        assertEquals(android.os.Build.MODEL, info.get("deviceModel").getAsString());
        assertEquals("official", info.get("appStore").getAsString());
        assertTrue(info.get("androidVersion").getAsString().length() >= 3);
        assertTrue(info.has("storageDataList"));
    }

    @Test
    public void logcatAnswersTheDeviceLog() throws Exception {
        // The truncated JSON body makes the createfolder request fail with 500. The failure is
        // logged, and that log line is what the logcat reply is then expected to contain.
        assertEquals(500, Http.post("/createfolder", "{\"x\":").code);
        Http reply = Http.get("/logcat");
        assertEquals(200, reply.code);
        JsonArray lines = JsonParser.parseString(reply.text()).getAsJsonArray();
        // The reply is capped: at most 500 lines come back, however long the device log is.
        assertTrue(lines.size() <= 500);
        assertTrue(lines.toString().contains("FileModel failed: com.google.gson.JsonSyntaxException"));
    }

    @Test
    public void optionsAnswersCorsPreflight() throws Exception {
        // A preflight needs no body or headers; the reply must allow any origin and list the
        // custom taskid header.
        Http reply = Http.call(9928, "OPTIONS", "/deviceinfo", null, null);
        assertEquals(200, reply.code);
        assertEquals("*", reply.header("Access-Control-Allow-Origin"));
        assertTrue(reply.header("Access-Control-Allow-Headers").contains("taskid"));
    }

    @Test
    public void unknownRouteAndMethodAreRefused() throws Exception {
        assertEquals(404, Http.get("/nosuchroute").code);
        // A known route with a method it does not take gives 405, not 404.
        assertEquals(405, Http.call(9928, "PUT", "/deviceinfo", null, null).code);
    }

    @Test
    public void cancelledUploadIsForbidden() throws Exception {
        Map<String, String> finished = new HashMap<>();
        // The first callback answers every request with an empty ResponseData. The second reports
        // whether the server started, and it must have run before Start returns, since it is read
        // right after. The third receives upload progress, and throwing CancellationException from
        // it is expected to end the upload with 403.
        new StartHttpService().Start(9938, requestData -> new ResponseData(), ok -> finished.put("ok", "" + ok), progress -> {
            throw new CancellationException();
        });
        assertEquals("true", finished.get("ok"));
        Http reply = Http.call(9938, "POST", "/fileupload", Map.of("filename", "a.txt", "Content-Type", "application/octet-stream"),
                "hello".getBytes(StandardCharsets.UTF_8));
        assertEquals(403, reply.code);
    }

    @Test
    public void dispatchAnswersNullOrErrorForBrokenRoutes() {
        ServerCenterManager manager = new ServerCenterManager();
        // An unknown class and a known class without the named method both give null. A class that
        // exists but is no model, here Object, gives a response with INTERNAL_ERROR instead.
        assertNull(manager.handler(request("com.zenrivio.droidkit.model.NoSuchModel", "list")));
        assertNull(manager.handler(request("com.zenrivio.droidkit.model.logcat.LogCatModel", "other")));
        ResponseData error = manager.handler(request("java.lang.Object", "list"));
        assertEquals("INTERNAL_ERROR", error.getHttpCode().name());
    }

    /**
     * Builds a request carrying only the className and method parameters that handler dispatches
     * on.
     */
    private static RequestData request(String className, String method) {
        RequestData requestData = new RequestData();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("className", className);
        parameters.put("method", method);
        requestData.setParameters(parameters);
        return requestData;
    }
}
