/*
 * Reply bean that a model fills and StartHttpService reads. type selects the branch in toResponse,
 * httpCode gives the status, and headers are copied onto the outgoing response.
 */
package com.zenrivio.serverlib.model;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A model's reply: a json or text body, or a stream with its mime type, plus status and headers.
 */
public class ResponseData {
    /**
     * Starts as JSON, so a model that sets only jsonString is sent as application/json.
     */
    private typeEnum type = typeEnum.JSON;
    private String jsonString;
    /**
     * Used for INPUTSTREAM, where null becomes application/octet-stream, and for TEXT; a JSON
     * reply ignores it.
     */
    private String mimeType;
    private InputStream inputStream;
    /**
     * null is sent as 200; any code the server does not map, such as INTERNAL_ERROR, becomes 500.
     */
    private CustomHttpCode httpCode;
    /**
     * The stream's length in bytes; -1 when unknown (sent chunked).
     */
    private long contentLength = -1;
    /**
     * LinkedHashMap keeps insertion order for copying; calling addHeader with a name already
     * present replaces the old value in place.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void createJson(String json) {
        // Also resets type, so a reply set to another type earlier is sent as JSON again.
        this.type = typeEnum.JSON;
        this.jsonString = json;
    }

    public typeEnum getType() {
        return type;
    }

    public void setType(typeEnum type) {
        this.type = type;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public CustomHttpCode getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(CustomHttpCode httpCode) {
        this.httpCode = httpCode;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
