/*
 * Runs a NanoHTTPD server that turns each request into RequestData through a new ParseRequest.
 * Preflight, refused and unparsable requests are answered here; all others go to the handler given
 * to Start. The handler's ResponseData becomes a NanoHTTPD response chosen by its type, with its
 * status taken from its CustomHttpCode and its headers copied across. handler and progress are the
 * only state shared by all requests.
 */
package com.zenrivio.serverlib;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * The embedded HTTP server: each request is parsed by ParseRequest and answered by the handler.
 */
public class StartHttpService {
    private static final String MIME_JSON = "application/json; charset=utf-8";
    private HttpServer httpServer;

    /**
     * Calls success exactly once on the calling thread. It passes false if start throws
     * IOException, for example when the port cannot be bound, and true otherwise; httpServer is
     * replaced on every call.
     */
    public void Start(int port, IFunction<RequestData, ResponseData> handler, IConsumer<Boolean> success, IConsumer<ProgressData> progress) {
        try {
            httpServer = new HttpServer(port, handler, progress);
            httpServer.start();
        } catch (IOException e) {
            e.printStackTrace();
            success.accept(false);
            return;
        }
        success.accept(true);
    }

    private static class HttpServer extends NanoHTTPD {
        private final IFunction<RequestData, ResponseData> handler;
        private final IConsumer<ProgressData> progress;

        HttpServer(int port, IFunction<RequestData, ResponseData> handler, IConsumer<ProgressData> progress) {
            super(port);
            this.handler = handler;
            this.progress = progress;
        }

        /**
         * Any exception from answer, including one thrown by the handler, becomes a 500 JSON body.
         * The CORS headers are then added to every reply, errors included, so browser pages can
         * read failures and, through the exposed Content-Disposition header, download names.
         */
        @Override
        public Response serve(IHTTPSession session) {
            Response response;
            try {
                response = answer(session);
            } catch (Exception e) {
                e.printStackTrace();
                response = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_JSON, "{\"errorCode\":500,\"errorStr\":\"internal error\"}");
            }
            response.addHeader("Access-Control-Allow-Origin", "*");
            response.addHeader("Access-Control-Expose-Headers", "Content-Disposition");
            return response;
        }

        private Response answer(IHTTPSession session) {
            // A null parse result is answered with 405 before any other check.
            RequestData requestData = new ParseRequest().parseRequest(session, progress);
            if (requestData == null) {
                return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, "text/plain", "method not allowed");
            }
            // A preflight is answered before the status checks and before the handler runs; a
            // Max-Age of 86400 seconds lets a browser reuse the answer for 24 hours.
            if (requestData.isCross_domain()) {
                Response response = newFixedLengthResponse(Response.Status.OK, "text/plain", "");
                response.addHeader("Access-Control-Allow-Methods", "GET, POST, DELETE, OPTIONS");
                // Custom request headers a browser client may send; a new header read from
                // requests must be added to this list too.
                response.addHeader("Access-Control-Allow-Headers", "content-type, filename, path, deviceid, groupid, taskid, merge, edit, install");
                response.addHeader("Access-Control-Max-Age", "86400");
                return response;
            }
            if (requestData.getHttpCode() == CustomHttpCode.FORBIDDEN) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "cancelled");
            }
            // a body that could not be parsed reaches no model
            if (requestData.getHttpCode() == CustomHttpCode.INTERNAL_ERROR) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_JSON, "{\"errorCode\":500,\"errorStr\":\"internal error\"}");
            }
            ResponseData responseData;
            // The finally block closes the request stream even when the handler throws, so a
            // handler cannot keep that stream to answer lazily.
            try {
                responseData = handler.apply(requestData);
            } finally {
                closeQuietly(requestData.getInputStream());
            }
            if (responseData == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
            }
            return toResponse(responseData);
        }

        private Response toResponse(ResponseData responseData) {
            // The status comes from the model's code first; a stream reply with a null stream
            // overrides it below with 404.
            Response.Status status = status(responseData.getHttpCode());
            Response response;
            if (responseData.getType() == typeEnum.INPUTSTREAM) {
                if (responseData.getInputStream() == null) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
                }
                String mimeType = responseData.getMimeType() == null ? "application/octet-stream" : responseData.getMimeType();
                // A negative length, which is the default -1, sends the reply chunked; 0 or more
                // sends a fixed length. For example, 1048576 with PARTIAL_CONTENT gives a 206 with
                // that Content-Length.
                response = responseData.getContentLength() < 0 ? newChunkedResponse(status, mimeType, responseData.getInputStream())
                        : newFixedLengthResponse(status, mimeType, responseData.getInputStream(), responseData.getContentLength());
            } else if (responseData.getType() == typeEnum.TEXT) {
                // TEXT takes the model's mime type as it is given, while the JSON branch below
                // always uses MIME_JSON.
                response = newFixedLengthResponse(status, responseData.getMimeType(), responseData.getJsonString());
            } else {
                response = newFixedLengthResponse(status, MIME_JSON, responseData.getJsonString());
            }
            // Model headers are copied in their insertion order, before serve adds the CORS
            // headers.
            for (Map.Entry<String, String> header : responseData.getHeaders().entrySet()) {
                response.addHeader(header.getKey(), header.getValue());
            }
            return response;
        }

        /**
         * null maps to 200 OK; INTERNAL_ERROR and any constant not listed fall through to 500.
         */
        private static Response.Status status(CustomHttpCode code) {
            if (code == null) {
                return Response.Status.OK;
            }
            switch (code) {
                case FORBIDDEN:
                    return Response.Status.FORBIDDEN;
                case NOT_FOUND:
                    return Response.Status.NOT_FOUND;
                case CONFLICT:
                    return Response.Status.CONFLICT;
                case PARTIAL_CONTENT:
                    return Response.Status.PARTIAL_CONTENT;
                default:
                    return Response.Status.INTERNAL_ERROR;
            }
        }

        /**
         * Close failures are ignored because the reply no longer depends on the request stream.
         */
        private static void closeQuietly(InputStream inputStream) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
