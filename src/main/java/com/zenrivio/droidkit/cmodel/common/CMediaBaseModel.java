/*
 * Gives every media kind a shared base: subclasses supply statistical and transfer, and reuse page
 * to slice a full list, statistical to wrap a [count, size] array, deleteFile to drop a file with
 * its database row, and send to upload paths one by one. The volatile cancel flag is the only
 * state shared across threads. setCancel from another thread stops send's loop before its next
 * path. send never clears the flag, so a caller must reset it before the next transfer.
 */
package com.zenrivio.droidkit.cmodel.common;

import com.zenrivio.droidkit.daemonservice.ConnectionDeviceManager;
import com.zenrivio.droidkit.db.IOperaDb;
import com.zenrivio.droidkit.model.file.FileOperation;
import com.zenrivio.droidkit.model.file.UploadInfo;
import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.droidkit.view.viewinterface.DeleteRequestModel;
import com.zenrivio.droidkit.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.SendBean;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.serverlib.model.RequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * A kind of media: the items, albums, thumbnails, count and size, and sending them to a peer.
 */
public abstract class CMediaBaseModel<T> implements ICMediaModel<T> {
    /**
     * Read by the sending loop and written by setCancel, possibly from another thread; volatile
     * makes that write visible to the loop without other locking.
     */
    private volatile boolean cancel;
    /**
     * deleteFile is the only user of this instance, and it only calls deleteFileAndDbRecord.
     */
    private final FileOperation fileOperation = new FileOperation() {

        @Override
        public String setUniqueImportResponse(String result) {
            return null;
        }

        @Override
        public UploadInfo prepare(RequestData requestData) {
            return null;
        }
    };

    public abstract StatisticalResult statistical();

    /**
     * Sends the files of the first entity to the peer commonInfo names; iConsumer gets the progress.
     */
    public abstract void transfer(TaskCommonInfo commonInfo, List<TransferEntity> entityList, IConsumer<ProgressData> iConsumer);

    public boolean isCancel() {
        return cancel;
    }

    /**
     * A running transfer stops before its next file.
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * The items of the page pageQuery asks for.
     */
    protected static <E> List<E> page(List<E> items, PageQueryRequestModel pageQuery) {
        // start and count arrive as strings, and start is clamped to the list size, so a page past
        // the end comes back empty instead of throwing. Example: 25 items with start 30 clamp to
        // start 25 and give an empty list.
        int start = Math.min(items.size(), Integer.parseInt(pageQuery.getStart()));
        // The end is worked out in long, so start plus a huge count such as Integer.MAX_VALUE
        // cannot overflow int. The sublist is copied, so the page is not a view of items. Example:
        // 25 items, start 20, count 10 give items 20 to 24.
        return new ArrayList<>(items.subList(start, (int) Math.min(items.size(), (long) start + Integer.parseInt(pageQuery.getCount()))));
    }

    /**
     * A count and total size ([count, size], as IOperaDb.getCount gives them).
     */
    protected static StatisticalResult statistical(long[] countAndSize) {
        StatisticalResult result = new StatisticalResult();
        // Index 0 is the count and index 1 the size; an array shorter than two throws
        // ArrayIndexOutOfBoundsException.
        result.setCount(countAndSize[0]);
        result.setSize(countAndSize[1]);
        return result;
    }

    /**
     * The request's file and its row in db are deleted.
     */
    protected boolean deleteFile(DeleteRequestModel request, IOperaDb<?> db) {
        return fileOperation.deleteFileAndDbRecord(request.getId(), db, request.getUrl());
    }

    /**
     * transfer for a kind: each path is uploaded to the peer's route into the album albumId (null: none).
     */
    protected void send(TaskCommonInfo commonInfo, List<TransferEntity> entityList, String route, String albumId, String type,
                        IConsumer<ProgressData> iConsumer) {
        // Only the first entity is read. A null or empty list, or a first entity without paths,
        // sends nothing and reports no progress.
        if (entityList == null || entityList.isEmpty() || entityList.get(0).getPaths() == null) {
            return;
        }
        // The peer is looked up by the task's device id; with no Wi-Fi data known for it, nothing
        // is sent.
        WifiConnectionData peer = ConnectionDeviceManager.getInstance().getSendWifiData(commonInfo.getDeviceId());
        if (peer == null) {
            return;
        }
        // One TransferCore serves every path of this call.
        TransferCore transferCore = new TransferCore();
        for (String path : entityList.get(0).getPaths()) {
            // Checked before each file, so a cancel lets the current upload finish and skips the
            // rest.
            if (isCancel()) {
                break;
            }
            try {
                SendBean sendBean = new SendBean();
                sendBean.setDeviceId(commonInfo.getDeviceId());
                sendBean.setAlbumId(albumId);
                sendBean.setPath(path);
                // Every file goes to the same route at the peer's ip; TransferCore adds the album
                // id to this url.
                sendBean.setUrl(UrlUtil.getAddress(peer.getIp(), route, false));
                sendBean.setType(type);
                ProgressData progressData = new ProgressData();
                progressData.setSendBean(sendBean);
                transferCore.send(commonInfo, progressData, iConsumer);
            } catch (Exception ex) {
                LogMessagerUtil.logDebug(getClass().getName(), "transport " + type + " ex:" + ex.getMessage());
            }
        }
    }
}
