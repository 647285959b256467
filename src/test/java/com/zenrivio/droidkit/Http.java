/*
 * Wraps one HTTP exchange with the app's local server in a test. call brings up the device and the
 * app's servers, sends the request and reads the whole reply into an Http value. get and post are
 * shortcuts for port 9928, and post sends a UTF-8 JSON body. Tests then read the status code, the
 * body as text, or any response header through the kept connection.
 */
package com.zenrivio.droidkit;

import com.zenrivio.droidkit.daemonservice.ServiceManager;
import com.zenrivio.droidkit.host.Device;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sets up the device, starts the app's servers (once per process) and talks to the HTTP server on 127.0.0.1.
 */
public class Http {
    public final int code;
    public final byte[] body;
    public final HttpURLConnection connection;

    private Http(int code, byte[] body, HttpURLConnection connection) {
        this.code = code;
        this.body = body;
        this.connection = connection;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public String header(String name) {
        return connection.getHeaderField(name);
    }

    public static Http get(String path) throws Exception {
        return call(9928, "GET", path, null, null);
    }

    public static Http post(String path, String json) throws Exception {
        return call(9928, "POST", path, Map.of("Content-Type", "application/json"), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Device.setUp and ServiceManager.start run on every call, before the connection is opened.
     * Any test can therefore make a request as its first step without setting anything up. A null
     * headers map or null body sends neither.
     */
    public static Http call(int port, String method, String path, Map<String, String> headers, byte[] body) throws Exception {
        Device.setUp(null);
        ServiceManager.getInstance().start();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int code = connection.getResponseCode();
        // For codes of 400 and above, the body is on the error stream, because getInputStream
        // throws for those codes. Either stream may be null; the body is then left empty instead
        // of failing.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(bytes);
            in.close();
        }
        return new Http(code, bytes.toByteArray(), connection);
    }
}
