/*
 * Serves the video side of the media model: paged and album listings read from the video database,
 * deletion, thumbnails, count and size statistics, and upload of video files to a connected
 * device. The public list and albumList run their database work through RxJavaUtil.syncRun and
 * pass the result to the caller's consumer. albumList and delete share videoBeanIOperaDb, while
 * list and statistical open a new VideoOperaDb on each call. transfer builds one SendBean per path
 * and sends them all through a single TransferCore, stopping early once isCancel returns true.
 */
package com.zenrivio.droidkit.cmodel.video;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenrivio.droidkit.bean.VideoBean;
import com.zenrivio.droidkit.cmodel.common.CMediaBaseModel;
import com.zenrivio.droidkit.cmodel.common.StatisticalResult;
import com.zenrivio.droidkit.cmodel.common.TransferCore;
import com.zenrivio.droidkit.cmodel.common.TransferEntity;
import com.zenrivio.droidkit.daemonservice.ConnectionDeviceManager;
import com.zenrivio.droidkit.db.IOperaDb;
import com.zenrivio.droidkit.db.VideoOperaDb;
import com.zenrivio.droidkit.model.file.FileOperation;
import com.zenrivio.droidkit.model.file.UploadInfo;
import com.zenrivio.droidkit.model.media.Bucket;
import com.zenrivio.droidkit.model.media.video.VideoThumbnail;
import com.zenrivio.droidkit.rx.RxJavaUtil;
import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.droidkit.view.viewinterface.DeleteRequestModel;
import com.zenrivio.droidkit.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.SendBean;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.serverlib.model.RequestData;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Video abillity
 */
public class CVideoModel extends CMediaBaseModel<List<VideoBean>> {

    private static final String TAG = CVideoModel.class.getName();

    /**
     * Anonymous FileOperation whose two abstract hooks return null; this class calls only
     * deleteFileAndDbRecord on it.
     */
    private FileOperation fileOperation;

    /**
     * Shared database handle read by albumList and passed to delete.
     */
    private IOperaDb<VideoBean> videoBeanIOperaDb;

    public CVideoModel() {
        fileOperation = new FileOperation() {

            @Override
            public String setUniqueImportResponse(String result) {
                return null;
            }

            @Override
            public UploadInfo prepare(RequestData requestData) {
                return null;
            }

        };
        videoBeanIOperaDb = new VideoOperaDb();
    }

    @Override
    public void list(PageQueryRequestModel pageQuery, final IConsumer<List<VideoBean>> iConsumer) {
        RxJavaUtil<List<VideoBean>> rxJavaUtil = new RxJavaUtil<>();
        // The page query goes through syncRun into the private list overload. A null result is
        // dropped, so in that case the consumer is never called.
        rxJavaUtil.syncRun(pageQuery, p -> list((PageQueryRequestModel) p), t -> {
            if (t != null) {
                iConsumer.accept((List<VideoBean>) t);
            }
        });
    }

    /**
     * Each call opens its own VideoOperaDb and passes no extra filter (null) to pageQuery.
     */
    private List<VideoBean> list(PageQueryRequestModel pageQuery) {
        IOperaDb<VideoBean> db = new VideoOperaDb();
        List<VideoBean> list = db.pageQuery(pageQuery.getStart(), pageQuery.getCount(), null);
        return list;
    }

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> iConsumer) {
        // The db argument of the lambda is unused and the loop reads the field directly. albums is
        // given to Bucket and later to setCameraAlbumFirst, whose return value reaches the
        // consumer with no null check, unlike list.
        new RxJavaUtil<IOperaDb<VideoBean>>().syncRun(videoBeanIOperaDb, db -> {
            Map<String, BucketResponseData> albums = new HashMap<>();
            Bucket bucket = new Bucket(new HashMap<>(), albums);
            for (VideoBean video : videoBeanIOperaDb.queryAll()) {
                bucket.buildBuckList(video.getUrl(), video.getBucketName(), video.getBucketId(), video::getUrl);
            }
            return bucket.setCameraAlbumFirst(albums);
        }, result -> iConsumer.accept((Collection<BucketResponseData>) result));
    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {
        fileOperation.deleteFileAndDbRecord(deleteRequestModel.getId(), videoBeanIOperaDb, deleteRequestModel.getUrl());
    }

    /**
     * get video thumnail
     *
     * @param path   video file path
     * @param width  thumnail width
     * @param height thumnail height
     * @return thumnail
     */
    @Override
    public Bitmap thumbnail(String path, int width, int height) {
        // An empty or null path returns null without touching VideoThumbnail.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        VideoThumbnail videoThunbnail = new VideoThumbnail();
        return VideoThumbnail.getVideoThumbnail(path, width, height);
    }

    /**
     * get video count and total size from the video database
     */
    @Override
    public StatisticalResult statistical() {
        IOperaDb<VideoBean> db = new VideoOperaDb();
        StatisticalResult statisticalResult = new StatisticalResult();
        try {
            // getCount is read as a two-element array: index 0 is the count and index 1 the total
            // size. On any exception the object is returned as it was after construction, so
            // callers always get a non-null result.
            long[] statistics = db.getCount();
            statisticalResult.setCount(statistics[0]);
            statisticalResult.setSize(statistics[1]);
        } catch (SecurityException ex) {
            LogMessagerUtil.logERROR(TAG, "get video count security ex:" + ex.getMessage());
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "get video count  ex:" + ex.getMessage());
        }
        return statisticalResult;
    }

    @Override
    public void transfer(TaskCommonInfo commonInfo, List<TransferEntity> entityList, IConsumer<ProgressData> iConsumer) {
        // Returns without calling the consumer when there is no entity, when the first entity has
        // no path list, or when the device has no send Wi-Fi data. Only the first entity's paths
        // are used.
        if (entityList == null || entityList.size() == 0) {
            return;
        }
        List<String> paths = entityList.get(0).getPaths();
        if (paths == null) {
            return;
        }
        WifiConnectionData wifiConnectionData = ConnectionDeviceManager.getInstance().getSendWifiData(commonInfo.getDeviceId());
        if (wifiConnectionData == null) {
            return;
        }
        // One upload url is built from the device's ip and reused for every path.
        String url = UrlUtil.getAddress(wifiConnectionData.getIp(), "/videoupload", false);
        TransferCore transferCore = new TransferCore();
        for (String p : paths) {
            // Checked before each path, so the paths after a cancel are skipped.
            if (isCancel()) {
                break;
            }
            try {
                SendBean sendBean = new SendBean();
                sendBean.setDeviceId(commonInfo.getDeviceId());
                sendBean.setAlbumId("droidkitfer_video_albumId");
                sendBean.setPath(p);
                sendBean.setUrl(url);
                sendBean.setType("video");
                ProgressData progressData = new ProgressData();
                progressData.setSendBean(sendBean);
                // Progress is forwarded only when a consumer was given; with a null consumer the
                // upload still runs.
                transferCore.send(commonInfo, progressData, (data) -> {
                    if (iConsumer != null) {
                        iConsumer.accept(data);
                    }
                });
            } catch (Exception ex) {
                // A failure on one path is logged and the loop goes on with the next path.
                LogMessagerUtil.logDebug(TAG, "transport video ex:" + ex.getMessage());
            }
        }
        // This empties the caller's own list inside the first entity. It also runs after a cancel,
        // because break leads here.
        paths.clear();
    }
}
