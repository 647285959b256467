/*
 * Receives files for accepted transfer asks. enqueueWork puts the ask's JSON in an Intent and
 * starts the service. onStartCommand hands every start to one static single-thread executor, so
 * asks run one at a time, in order, and each stops its own startId when done. download walks the
 * ask's files and uses TransferProgressCacheManager as shared state, both to decide which members
 * still need work and to post progress. fetch streams each file over HTTP, each file's outcome is
 * written to the history table, and the skipped files are announced once per ask.
 */
package com.zenrivio.droidkit.daemonservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.droidkit.cmodel.transfer.WriteTransferRecord;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.eventbus.TransferSkip;
import com.zenrivio.droidkit.model.media.CreateAlbum;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker service of accepted transfer asks: one ask after another, it downloads each file
 * from the sending phone's HTTP server into the album of its type, posting receive progress. A
 * file that is already there with the same size is skipped, and the skipped count posted.
 */
public class PhoneService extends Service {
    private static final String EXTRA_ASK = "transferAsk";
    /**
     * This is the connect and read timeout for each download, in milliseconds.
     */
    private static final int TIMEOUT = 10000;
    /**
     * It is static, so one queue serves every start of the service.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static void enqueueWork(String transferAskJson) {
        Intent intent = new Intent(MainApplication.getContext(), PhoneService.class);
        intent.putExtra(EXTRA_ASK, transferAskJson);
        MainApplication.getContext().startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is guarded against before its extra is read.
        String json = intent == null ? null : intent.getStringExtra(EXTRA_ASK);
        WORKER.execute(() -> {
            TransferAsk ask = FastTransJson.fromToJson(json, TransferAsk.class);
            if (ask != null && ask.getDownloadDatas() != null) {
                download(ask);
            }
            // stopSelf with a startId stops the service only when no newer start has come, so a
            // queued later ask keeps it alive.
            stopSelf(startId);
        });
        // If the process is killed, the service is not restarted for pending asks.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void download(TransferAsk ask) {
        TransferProgressCacheManager cache = TransferProgressCacheManager.getInstance();
        WriteTransferRecord record = new WriteTransferRecord();
        String ip = ask.getWifiConnectionData().getIp();
        List<DownloadData> downloadDatas = ask.getDownloadDatas();
        int skipped = 0;
        for (int i = 0; i < downloadDatas.size(); i++) {
            DownloadData downloadData = downloadDatas.get(i);
            // This is the same memberId as the history row WriteTransferRecord made, e.g. g7_0 for
            // the first file.
            String memberId = ask.getGroupId() + "_" + i;
            // The cached progress decides the case: none means a first try, running means the file
            // is tried again, and any other state is skipped.
            ProgressData progress = cache.get(memberId);
            if (progress == null) {
                progress = new ProgressData();
                progress.setGroupId(ask.getGroupId());
                progress.setMemberId(memberId);
                progress.setType(ProgressDataType.receive);
                progress.setFileName(downloadData.getName());
                progress.setCategory(downloadData.getFileType());
            } else if (progress.getTaskEnum() != TaskEnum.running) {
                // done, or stopped and not asked again
                continue;
            }
            progress.setDeviceId(ask.getWifiConnectionData().getDeviceId());
            String folder = new CreateAlbum().getSavePathFolder(downloadData.getFileType());
            File target = new File(folder, downloadData.getName());
            try {
                // A file already at the target with the asked byte size counts as received, e.g.
                // photo.jpg of 2048 bytes with an asked size of 2048 is skipped yet still posted
                // as succeed.
                if (target.isFile() && target.length() == downloadData.getSize()) {
                    skipped++;
                } else {
                    // Otherwise the file gets a name chosen by FileUtil.getUniqueFileName for this
                    // folder, so the existing file is not written over.
                    target = new File(folder, FileUtil.getUniqueFileName(folder, downloadData.getName()));
                    fetch(UrlUtil.getAddress(ip, downloadData.getUrl(), false), target, progress);
                }
                progress.setPath(target.getPath());
                // The size on disk fills both lengths, so the final post shows a full bar even
                // when the server sent no length and fetch stored -1.
                progress.setCurrentLength(target.length());
                progress.setContentLength(target.length());
                progress.setTaskEnum(TaskEnum.succeed);
                cache.post(progress);
            } catch (IOException | CancellationException e) {
                LogMessagerUtil.error(getClass(), "receive " + downloadData.getName() + " stopped: " + e.getMessage());
                progress.setTaskEnum(TaskEnum.failed);
                // A member the cache knows as cancelled gets no failed post, but its state still
                // goes to history.
                if (!cache.isCancelled(ask.getGroupId(), memberId)) {
                    cache.post(progress);
                }
            }
            // This runs for both outcomes and stores whatever path the progress last held, which
            // is null if fetch never set one.
            record.updateHistoryRecord(memberId, progress.getPath(), progress.getTaskEnum());
        }
        // At most one TransferSkip event is sent per ask, carrying the total.
        if (skipped > 0) {
            TransferSkip transferSkip = new TransferSkip();
            transferSkip.setCount(skipped);
            EventBusSendMsg.post(transferSkip);
        }
    }

    /**
     * GETs url into target, posting progress as it comes; a partial file is removed.
     */
    private static void fetch(String url, File target, ProgressData progress) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        boolean done = false;
        try {
            // A reply other than 200 becomes an IOException, so the caller marks the file failed;
            // the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            progress.setPath(target.getPath());
            // This is -1 when the server sends no Content-Length.
            progress.setContentLength(connection.getContentLengthLong());
            progress.setCurrentLength(0);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                // Each read fills at most 64 KiB and is followed by a post, so a 1 MiB body makes
                // at least 16 progress posts.
                byte[] buffer = new byte[64 * 1024];
                long received = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    received += n;
                    progress.setCurrentLength(received);
                    TransferProgressCacheManager.getInstance().post(progress);
                }
            }
            // done is set only after both streams have closed, so a failure while closing also
            // removes the file.
            done = true;
        } finally {
            connection.disconnect();
            if (!done) {
                // Any failure, including a reply other than 200 before the file exists, deletes
                // the target; deleting a missing file has no effect.
                target.delete();
            }
        }
    }
}
