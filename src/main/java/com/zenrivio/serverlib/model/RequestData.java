/*
 * Mutable bean passed from request parsing to the route handler, with plain accessors and no
 * logic. StartHttpService reads its preflight flag, its status code and its stream; the handler
 * reads the rest.
 */
package com.zenrivio.serverlib.model;

import com.zenrivio.protocol.ProgressData;

import java.io.InputStream;
import java.util.Map;

/**
 * One parsed HTTP request: headers, query and routing parameters, the raw body as json, and an
 * uploaded file as a stream.
 */
public class RequestData {
    private Map<String, String> headers;
    private Map<String, String> parameters;
    private String json;
    /**
     * The upload stream. StartHttpService closes it once the handler returns or throws, so a
     * handler must finish reading it before returning.
     */
    private InputStream inputStream;
    private String cacheSrc;
    private ProgressData progressData;
    /**
     * FORBIDDEN here makes the server answer 403 "cancelled", and INTERNAL_ERROR makes it answer
     * 500, both before the handler runs; null lets the request through.
     */
    private CustomHttpCode httpCode;
    /**
     * True marks a preflight. It is checked before httpCode, so such a request always gets the 200
     * CORS answer and never reaches the handler.
     */
    private boolean cross_domain;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setCacheSrc(String cacheSrc) {
        this.cacheSrc = cacheSrc;
    }

    public ProgressData getProgressData() {
        return progressData;
    }

    public void setProgressData(ProgressData progressData) {
        this.progressData = progressData;
    }

    public CustomHttpCode getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(CustomHttpCode httpCode) {
        this.httpCode = httpCode;
    }

    public boolean isCross_domain() {
        return cross_domain;
    }

    public void setCross_domain(boolean cross_domain) {
        this.cross_domain = cross_domain;
    }
}
