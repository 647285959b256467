/*
 * Streams one local file to a peer as a raw HTTP POST body. Before sending, it fills progressData
 * with the file's name, path, device, category and length, then updates the sent length as the
 * upload goes. The filename travels URL-encoded in a header and the album id in the query string.
 * A non-2xx reply becomes an IOException, so success and failure end in the same finally block
 * that reports the last state.
 */
package com.zenrivio.droidkit.cmodel.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.SendBean;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads one file to a peer's upload route (the send bean's url, into its album), with progress.
 */
public class TransferCore {

    /**
     * iConsumer (may be null) gets progressData as the bytes go out, then succeed or failed; a failure also throws.
     */
    public void send(TaskCommonInfo commonInfo, ProgressData progressData, IConsumer<ProgressData> iConsumer) throws IOException {
        SendBean sendBean = progressData.getSendBean();
        File file = new File(sendBean.getPath());
        progressData.setFileName(file.getName());
        progressData.setPath(file.getPath());
        progressData.setDeviceId(commonInfo.getDeviceId());
        progressData.setCategory(sendBean.getType());
        progressData.setType(ProgressDataType.send);
        // A missing file has length 0; the FileInputStream below then throws, and the task ends
        // failed.
        progressData.setContentLength(file.length());
        progressData.setTaskEnum(TaskEnum.running);
        // URLEncoder escapes the id, so "a b" goes out as albumId=a+b; a null album id adds no
        // query.
        String url = sendBean.getUrl() + (sendBean.getAlbumId() == null ? "" : "?albumId=" + URLEncoder.encode(sendBean.getAlbumId(), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = new FileInputStream(file)) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Fixed-length mode sends Content-Length up front and streams without holding the
            // whole body in memory; writing a different number of bytes makes the stream throw.
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("filename", URLEncoder.encode(file.getName(), "UTF-8"));
            try (OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                // A read of 0 or -1 ends the loop, and progress goes out after every chunk of up
                // to 64 KiB. Example: a 204800-byte file read in full chunks reports 65536,
                // 131072, 196608 and 204800.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    progressData.setCurrentLength(sent);
                    accept(iConsumer, progressData);
                }
            }
            // Reading the status completes the request. Codes 200 to 299 pass; anything else, say
            // 413, becomes an IOException and so a failed task.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("upload answered " + connection.getResponseCode());
            }
            progressData.setTaskEnum(TaskEnum.succeed);
        } catch (IOException e) {
            progressData.setTaskEnum(TaskEnum.failed);
            throw e;
        } finally {
            // Runs on both paths, so the last progress iConsumer sees normally carries succeed or
            // failed.
            accept(iConsumer, progressData);
            connection.disconnect();
        }
    }

    private static void accept(IConsumer<ProgressData> iConsumer, ProgressData progressData) {
        if (iConsumer != null) {
            iConsumer.accept(progressData);
        }
    }
}
