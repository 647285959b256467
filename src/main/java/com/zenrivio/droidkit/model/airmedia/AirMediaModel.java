/*
 * Serves three kinds of request. importFile hands uploads to a FileOperation whose hooks read
 * sessionId, target and size, and answer with the saved file's metadata as JSON. search and
 * searchDetail fetch JSON from the search service on a worker thread and deliver the parsed
 * object, or null on failure, on the main thread. downloadFile streams a url into a file on the
 * calling thread. It reports progress through one reused ProgressData and deletes partial output
 * on failure.
 */
package com.zenrivio.droidkit.model.airmedia;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.droidkit.config.UrlConfig;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.droidkit.model.common.ISearch;
import com.zenrivio.droidkit.model.file.BuildFileMeta;
import com.zenrivio.droidkit.model.file.FileOperation;
import com.zenrivio.droidkit.model.file.SyncFile;
import com.zenrivio.droidkit.model.file.UploadInfo;
import com.zenrivio.droidkit.model.media.CreateAlbum;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.ISupplier;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Media sent from the desktop (/mediaupload): saved where CreateAlbum puts it, shown to the media
 * scanner, answered with its FileMetaData. Media found through the media search service
 * (UrlConfig's search URLs; the setting searchService, scheme://host:port, points them at another
 * server) and files downloaded from a url go to CreateAlbum's download folder.
 */
public class AirMediaModel extends BaseModel implements ISearch {
    private static final String TAG = AirMediaModel.class.getName();

    /**
     * Hooks for FileOperation's import. prepare turns the request parameters into an UploadInfo,
     * and setUniqueImportResponse builds the answer for the saved path.
     */
    private final FileOperation fileOperation = new FileOperation() {

        @Override
        public UploadInfo prepare(RequestData request) {
            // Without a sessionId or a target there is no upload, so null is returned.
            if (!request.getParameters().containsKey("sessionId")) return null;
            String path = request.getParameters().get("target");
            if (TextUtils.isEmpty(path)) return null;
            UploadInfo info = new UploadInfo();
            info.setSessionId(request.getParameters().get("sessionId"));
            info.setPath(path);
            info.setFilename(new File(path).getName());
            // size is optional and parsed as decimal; a non-numeric value throws
            // NumberFormatException here.
            if (request.getParameters().containsKey("size"))
                info.setSize(Long.parseLong(request.getParameters().get("size"), 10));
            return info;
        }

        @Override
        public String setUniqueImportResponse(String path) {
            // Registers the saved file with the device first, then answers with its FileMetaData
            // as JSON, or null when none could be built.
            new SyncFile().syncToDevice(path);
            FileMetaData metaData = new BuildFileMeta().getFileMetaData(path);
            return metaData == null ? null : new Gson().toJson(metaData);
        }
    };

    @Override
    public ResponseData importFile(RequestData requestData) {
        return fileOperation.importFile(requestData);
    }

    @Override
    public void search(SearchRequestData searchRequestData, IConsumer<Object> iConsumer) {
        // The keyword is URL-encoded so that spaces or & cannot break the query. The result, or
        // null, reaches iConsumer on the main thread through call.
        call(() -> get(UrlConfig.searchUrl + "?keyword=" + encode(searchRequestData.getKeyword()), KeywordSearchResultData.class), iConsumer);
    }

    @Override
    public void searchDetail(SearchDetailRequestData searchDetailRequestData, IConsumer<Object> iConsumer) {
        // Same path as search, with the result name encoded into the detail URL.
        call(() -> get(UrlConfig.searchDetailrul + "?name=" + encode(searchDetailRequestData.getName()), SearchDetailResultData.class), iConsumer);
    }

    /**
     * Downloads parameter url into the download folder under fileName (else the url's last
     * segment), made unique there, reporting progress (size: the expected length) on the way.
     * Answers {file}; no url or a failed download answers not found.
     */
    @Override
    public ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> progress) {
        Map<String, String> parameters = requestData.getParameters();
        String url = parameters.get("url");
        ResponseData responseData = new ResponseData();
        if (TextUtils.isEmpty(url)) {
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        String name = parameters.get("fileName");
        // Only the last path segment is kept, so the file lands directly in the download folder. A
        // url ending in /media/a.mp4 with no fileName gives a.mp4. A path of / gives an empty
        // name, which is replaced by download.
        name = new File(TextUtils.isEmpty(name) ? Uri.parse(url).getPath() + "" : name).getName();
        String folder = new CreateAlbum().createDownloader();
        String path = FileUtil.combine(folder, FileUtil.getUniqueFileName(folder, TextUtils.isEmpty(name) ? "download" : name));
        ProgressData progressData = new ProgressData();
        progressData.setType(ProgressDataType.receive);
        progressData.setTaskEnum(TaskEnum.running);
        progressData.setFileName(new File(path).getName());
        progressData.setPath(path);
        try {
            // The request's size is only a first guess. If it is missing or non-numeric, parseLong
            // throws and -1 marks the length as unknown; a server length replaces it below.
            progressData.setContentLength(Long.parseLong(parameters.get("size")));
        } catch (NumberFormatException e) {
            progressData.setContentLength(-1);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status outside 200 to 299 fails: 404 / 100 = 4, so it throws and ends in the
            // catch below.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLengthLong is -1 when the server sends no length, and then the request's
            // size is kept.
            if (connection.getContentLengthLong() >= 0) {
                progressData.setContentLength(connection.getContentLengthLong());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int n;
                // read returns -1 at the end of the stream. Progress is sent after every chunk
                // using the same ProgressData object, so a consumer that keeps a reference to it
                // sees later values.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    progressData.setCurrentLength(done);
                    progress.accept(progressData);
                }
            }
            // succeed is sent only after both streams have closed, so the file is complete when
            // the consumer hears it.
            progressData.setTaskEnum(TaskEnum.succeed);
            progress.accept(progressData);
            new SyncFile().syncToDevice(path);
            responseData.createJson(new Gson().toJson(Collections.singletonMap("file", path)));
        } catch (IOException | RuntimeException e) {
            // The partial file is removed and failed is reported. The caller gets not found, the
            // same answer as for a missing url.
            new File(path).delete();
            progressData.setTaskEnum(TaskEnum.failed);
            progress.accept(progressData);
            BuildErrorMessage.notFound(responseData, new Gson());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseData;
    }

    private static String encode(String text) {
        try {
            // A null text becomes an empty string. Java always supports UTF-8, so the catch is not
            // expected to run.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * work's result, or null when it throws, to iConsumer on the main thread.
     */
    private static void call(ISupplier<Object> work, IConsumer<Object> iConsumer) {
        // Bound to the main looper and created before the worker starts, so results always reach
        // iConsumer on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Object result;
            try {
                // Runs on a new thread, because Android forbids network calls on the main thread.
                // Any exception becomes a null answer.
                result = work.get();
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "search ex:" + ex.getMessage());
                result = null;
            }
            // An effectively final copy, because the lambda cannot capture result, which is
            // assigned twice.
            Object answer = result;
            main.post(() -> iConsumer.accept(answer));
        }).start();
    }

    /**
     * The JSON the service answers at url, as type; the setting searchService replaces url's scheme, host and port.
     */
    private static <R> R get(String url, Class<R> type) {
        // Read from the Java system properties on every call. A service S and a url with path /p
        // and query keyword=x give S/p?keyword=x.
        String service = System.getProperty("searchService");
        if (!TextUtils.isEmpty(service)) {
            Uri uri = Uri.parse(url);
            url = service + uri.getEncodedPath() + "?" + uri.getEncodedQuery();
        }
        try {
            // getInputStream throws for HTTP error statuses. That IOException becomes an
            // IllegalStateException, which call turns into a null answer.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, type);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
