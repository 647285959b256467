/*
 * Gives every model the shared steps for handling files over HTTP. importFile calls the subclass's
 * prepare and then setUniqueImportResponse, turning a null from either into notFound or
 * internalError. exportFile and play both go through send, which opens the file named by the path
 * parameter. send answers it as an attachment, or for play inline, with single byte-range support
 * worked out by range. deleteFileAndDbRecord removes a file and its database row together.
 */
package com.zenrivio.droidkit.model.file;

import com.google.gson.Gson;
import com.zenrivio.droidkit.db.IOperaDb;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The steps every model takes with a received file (importFile) and to send one (exportFile, play); a model
 * says what a received file is (prepare) and what is answered for it (setUniqueImportResponse).
 */
public abstract class FileOperation {

    /**
     * What was received, from the request's parameters ("target" is where the body was saved); null when
     * the request cannot be taken.
     */
    public abstract UploadInfo prepare(RequestData request);

    /**
     * The JSON answer for the file saved at path, null on failure.
     */
    public abstract String setUniqueImportResponse(String path);

    public ResponseData importFile(RequestData request) {
        ResponseData responseData = new ResponseData();
        UploadInfo info = prepare(request);
        if (info == null) {
            // A null from prepare answers notFound, and setUniqueImportResponse is never called.
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        String json = setUniqueImportResponse(info.getPath());
        if (json == null) {
            BuildErrorMessage.internalError(responseData, new Gson());
            return responseData;
        }
        responseData.createJson(json);
        return responseData;
    }

    /**
     * The file at parameter "path" as a download.
     */
    public ResponseData exportFile(RequestData request) {
        return send(request, false);
    }

    /**
     * The file at parameter "path" to be played: inline, and only the part that a "Range" header asks for.
     */
    public ResponseData play(RequestData request) {
        return send(request, true);
    }

    /**
     * Deletes the file at url and the item id of db; true when either was there.
     */
    public boolean deleteFileAndDbRecord(String id, IOperaDb<?> db, String url) {
        boolean file = url != null && FileUtil.delete(url);
        // The single | runs the database delete even when the file delete has already succeeded;
        // the file is deleted first. The result is true when either delete succeeds.
        return (id != null && db.delete(id)) | file;
    }

    private ResponseData send(RequestData request, boolean play) {
        ResponseData responseData = new ResponseData();
        String path = request.getParameters().get("path");
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        long length = file.length();
        // Only play looks at the Range header; a download always sends the whole file from byte 0.
        long[] range = play ? range(request.getHeaders().get("range"), length) : null;
        long start = range == null ? 0 : range[0];
        try {
            FileInputStream in = new FileInputStream(file);
            // Positions the stream at the first requested byte before it is handed to the
            // response.
            in.getChannel().position(start);
            responseData.setInputStream(in);
        } catch (IOException e) {
            BuildErrorMessage.internalError(responseData, new Gson());
            return responseData;
        }
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType(BuildFileMeta.mime(file.getName(), "application/octet-stream"));
        if (play) {
            responseData.addHeader("Accept-Ranges", "bytes");
        } else {
            // The file name is URL-encoded so that spaces and non-ASCII names fit in the header.
            responseData.addHeader("Content-Disposition", "attachment;filename=" + UrlUtil.urlEncode(file.getName()));
        }
        // Without a usable range the answer is the full length with the default code. With a range
        // it is 206 plus a Content-Range; for example, bytes 200-999/1000 with a length of 800.
        if (range == null) {
            responseData.setContentLength(length);
        } else {
            responseData.setHttpCode(CustomHttpCode.PARTIAL_CONTENT);
            responseData.addHeader("Content-Range", "bytes " + range[0] + "-" + range[1] + "/" + length);
            responseData.setContentLength(range[1] - range[0] + 1);
        }
        return responseData;
    }

    /**
     * The first range of a "bytes=a-b", "bytes=a-" or "bytes=-n" header as {first, last}; null when there
     * is none or it lies outside the file.
     */
    private static long[] range(String header, long length) {
        if (header == null || !header.trim().startsWith("bytes=")) {
            return null;
        }
        // Only the first of several comma-separated ranges is used; the rest are ignored.
        String spec = header.trim().substring(6).split(",")[0].trim();
        int dash = spec.indexOf('-');
        try {
            long first;
            long last;
            if (dash == 0) {
                // A suffix range counts from the end: for a 1000-byte file, bytes=-100 gives 900
                // to 999, and a suffix larger than the file starts at 0.
                first = Math.max(0, length - Long.parseLong(spec.substring(1)));
                last = length - 1;
            } else {
                first = Long.parseLong(spec.substring(0, dash));
                // An open end, as in bytes=200-, runs to the last byte. A given end is clipped to
                // the file, so bytes=500-2000 on a 1000-byte file gives 500 to 999.
                last = dash == spec.length() - 1 ? length - 1 : Math.min(length - 1, Long.parseLong(spec.substring(dash + 1)));
            }
            // A start past the end, a start after the end, or bytes=-0 (where first equals length)
            // gives null, and the whole file is then sent with the default code.
            return first <= last && first < length ? new long[]{first, last} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
