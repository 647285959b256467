/*
 * Turns a NanoHTTPD session into a RequestData that names the handler to invoke. parseRequest
 * dispatches on the HTTP method. POST, GET and DELETE look the URI up in the RequestMapping
 * singleton and, on a hit, write the route's class name and method into the parameter map under
 * "className" and "method". That map then becomes the request's parameters. POST also parses the
 * body, opens an uploaded file as a stream, keeps posted JSON and forwards upload progress to a
 * callback. GET falls back to query parameters when the path has no route, and OPTIONS only flags
 * cross-domain handling.
 */
package com.zenrivio.serverlib;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.ReflectClassMethod;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.filtermap.RequestMapping;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * Has no fields; each call builds and returns a new RequestData, and the only shared state it
 * reads is the RequestMapping singleton.
 */
public class ParseRequest {

    /**
     * parse request
     *
     * @param httpSession
     * @param progressCallback
     * @return
     */
    public RequestData parseRequest(IHTTPSession httpSession, IConsumer<ProgressData> progressCallback) {
        // Stays null for any method without a case below, such as PUT or HEAD, so callers get null
        // rather than an error for those.
        RequestData requestData=null;
        Method method=httpSession.getMethod();
        switch (method){
            case POST:
                // Only POST receives the progress callback; the other parsers never report
                // progress.
                requestData=parsePostRequest(httpSession,progressCallback);
                break;

            case GET:
                requestData=parseGetRequest(httpSession);
                break;

            case OPTIONS:
                requestData=parseOptionsRequest(httpSession);
                break;
            case DELETE:
                requestData=parseDeleteRequest(httpSession);
                break;
        }
        return requestData;

    }

    /**
     * parse post request
     * @param httpSession
     * @param progressCallback
     * @return
     */
    private RequestData parsePostRequest(IHTTPSession httpSession, IConsumer<ProgressData> progressCallback) {
        // Nothing is rethrown here. A cancelled parse returns FORBIDDEN, and any other exception
        // is printed and the partly filled data is returned marked INTERNAL_ERROR.
        RequestData requestData = new RequestData();
        try {
            // Headers are stored first because the file-name lookup and the progress callback
            // below read filename, path, deviceid, groupid and taskid from requestData rather than
            // from the session.
            requestData.setHeaders(httpSession.getHeaders());
            // parseBody fills this map; the code below reads an uploaded file's path from key
            // "file" and posted text from key "postData".
            Map<String, String> files = new HashMap<>();
            // The progress-reporting parse is used only when the client names the upload with a
            // filename or path header; otherwise the body is parsed without callbacks.
            if (requestData.getHeaders().containsKey("filename") || requestData.getHeaders().containsKey("path")) {
                String fileName = null;
                // filename wins over path when both headers are sent.
                if (requestData.getHeaders().containsKey("filename")) {
                    fileName = urlDecode(requestData.getHeaders().get("filename"));
                } else if (requestData.getHeaders().containsKey("path")) {
                    String path = urlDecode(requestData.getHeaders().get("path"));
                    // Keeps only the last segment after either kind of separator, e.g. path
                    // "a/b%5Cc.txt" decodes to "a/b\c.txt", lastIndexOf("/") leaves "b\c.txt" and
                    // lastIndexOf("\\") then leaves "c.txt"; with no separator lastIndexOf returns
                    // -1 and substring(0) keeps the whole string.
                    int i = path.lastIndexOf("/");
                    String substring = path.substring(i + 1);
                    int index = substring.lastIndexOf("\\");
                    fileName = substring.substring(index + 1);
                }
                // Copied into an effectively final local so the lambda below can capture it.
                String finalFileName = fileName;
                httpSession.parseBody(files, progressData -> {
                    //avoid /apkupload
                    //avoid /insertcontact
                    if (!httpSession.getUri().contains("/apkupload") && !httpSession.getUri().contains("/insertcontact")) {
                        // Header values are filled in only when the report has no file name, and
                        // the path and the device, group and task ids only when it also has no
                        // path, so values the body parser already set are kept.
                        if (progressData != null && progressData.getFileName() == null) {
                            progressData.setFileName(finalFileName);
                            if (progressData.getPath() == null) {
                                progressData.setPath(finalFileName);
                                if (requestData.getHeaders().containsKey("deviceid")) {
                                    progressData.setDeviceId(requestData.getHeaders().get("deviceid"));
                                }
                                if (requestData.getHeaders().containsKey("groupid")) {
                                    progressData.setGroupId(requestData.getHeaders().get("groupid"));
                                }
                                if (requestData.getHeaders().containsKey("taskid")) {
                                    // The taskid header goes into the memberId field.
                                    progressData.setMemberId(requestData.getHeaders().get("taskid"));
                                }
                            }
                        }
                        // Each report replaces the stored one, so requestData keeps only the
                        // latest; a null report is also stored and forwarded.
                        requestData.setProgressData(progressData);//for progress
                        if (progressCallback != null) {
                            progressCallback.accept(progressData);
                        }
                    }

                });
            } else {
                httpSession.parseBody(files);
            }
            Map<String, String> params = httpSession.getParms();
            String uri = httpSession.getUri();
            // A URI without a registered route leaves params without className and method; unlike
            // GET, POST has no fallback.
            ReflectClassMethod route = RequestMapping.getInstance().getRouteFilter(uri);
            if (route != null) {
                params.put("className", route.getClassName());
                params.put("method", route.getMethod());
            }
            //region 接收上传的文件处理
            if(files.containsKey("file") && !files.get("file").startsWith("/data/data/com.fwhatsapp")){
                // The opened stream reaches the handler through requestData, and cacheSrc keeps
                // the file path beside it.
                requestData.setInputStream(new FileInputStream(files.get("file")));
                requestData.setCacheSrc(files.get("file"));
            }

            // endregion

            //region 接收上传的post数据（多为json）
            if(files.containsKey("postData")){
                // The posted text is stored as-is; nothing here parses or validates it as JSON.
                String json=files.get("postData");
                requestData.setJson(json);
            }
            //endregion

            requestData.setParameters(params);
        } catch (CancellationException e) {
            // setParameters runs last in the try, so on either failure the returned data carries
            // headers but no parameters.
            requestData.setHttpCode(CustomHttpCode.FORBIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
            requestData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
        }
        return requestData;
    }

    /**
     * file name url decode
     * //如果有%
     * @param fileName
     * @return
     */
    private String urlDecode(String fileName) {
        try {
            // Decoding also turns "+" into a space, so "a+b.txt" comes back as "a b.txt"; a
            // malformed escape such as "%zz" throws IllegalArgumentException, which is not caught
            // here and makes parsePostRequest return INTERNAL_ERROR.
            fileName = URLDecoder.decode(fileName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            //发生异常则还用传过来的
        }
        return fileName;
    }

    /**
     * parse delete request
     * 部分 删除 请求
     * @param httpSession
     * @return
     */
    private RequestData parseDeleteRequest(IHTTPSession httpSession) {
        // Parses the body like POST but without progress. Only "postData" is read, and an uploaded
        // file is ignored. A failed parse is marked INTERNAL_ERROR.
        RequestData requestData = new RequestData();
        // Route lookup and parameter filling follow the same order as in parsePostRequest, so a
        // handler finds the same className and method keys for both methods.
        try {
            requestData.setHeaders(httpSession.getHeaders());
            Map<String, String> files = new HashMap<>();
            httpSession.parseBody(files);
            Map<String, String> params = httpSession.getParms();
            String uri = httpSession.getUri();
            ReflectClassMethod route = RequestMapping.getInstance().getRouteFilter(uri);
            if (route != null) {
                params.put("className", route.getClassName());
                params.put("method", route.getMethod());
            }
            if(files.containsKey("postData")){
                String json=files.get("postData");
                requestData.setJson(json);
            }
            requestData.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
            requestData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
        }
        return requestData;
    }

    /**
     * parse get request
     * @param httpSession
     * @return
     */
    private RequestData parseGetRequest(IHTTPSession httpSession) {
        RequestData requestData = new RequestData();
        // GET parses no body and has no try block, so an exception here reaches the caller of
        // parseRequest.
        requestData.setHeaders(httpSession.getHeaders());
        String uri = httpSession.getUri();
        ReflectClassMethod route = RequestMapping.getInstance().getRouteFilter(uri);
        Map<String, String> params = httpSession.getParms();
        // Routed GETs do not get the URI added to params; only the unrouted branch below adds it
        // under "path".
        if (route != null) {
            params.put("className", route.getClassName());
            params.put("method", route.getMethod());
            // "/file" has no method of its own: category tells play from load, as for an unrouted path.
            if (route.getMethod() == null) {
                // A missing category also yields load, since "play".equals(null) is false.
                params.put("method", "play".equals(params.get("category")) ? "play" : "load");
            }
        } else {
            //获取音频或视频的请求 \file  例如：http://192.168.0.1:1818/file?category=play&filename=16_2(3).mp4
            if (params != null && params.containsKey("category")) {
                // The class comes from the /file route but the method is chosen here:
                // category=play gives play, and any other category value gives load. Category is
                // checked before filetype, so it wins when both are sent.
                params.put("className", RequestMapping.getInstance().getRouteFilter("/file").getClassName());
                if (params.get("category").equals("play")) {
                    params.put("method", "play");
                } else {
                    params.put("method", "load");
                }
            }
            // 获取预览请求
            else if (params != null && params.containsKey("filetype")) {
                // Reached only without category. Both apk and diskapk take the /previewapk class,
                // diskapk also setting the flag diskapk=1; any other filetype leaves method as
                // preview with no className.
                String type = params.get("filetype");
                params.put("method", "preview");
                switch (type) {
                    case "video":
                        params.put("className", RequestMapping.getInstance().getRouteFilter("/previewvideo").getClassName());
                        break;
                    case "image":
                        params.put("className", RequestMapping.getInstance().getRouteFilter("/photopreview").getClassName());
                        break;
                    case "audio":
                        params.put("className", RequestMapping.getInstance().getRouteFilter("/previewaudio").getClassName());
                        break;
                    case "apk":
                        params.put("className", RequestMapping.getInstance().getRouteFilter("/previewapk").getClassName());
                        break;
                    case "diskapk":
                        //预览 sdcard Apk
                        params.put("className", RequestMapping.getInstance().getRouteFilter("/previewapk").getClassName());
                        params.put("diskapk", "1");
                        break;
                }
            }
            // Every unrouted GET that reaches this line gets its URI under "path", even when
            // neither category nor filetype matched.
            params.put("path", uri);
        }
        requestData.setParameters(params);
        return requestData;
    }

    // OPTIONS request: only marks the response as cross domain
    private RequestData parseOptionsRequest(IHTTPSession httpSession) {
        RequestData requestData = new RequestData();
        requestData.setCross_domain(true);
        return requestData;
    }
}
