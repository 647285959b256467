/*
 * Shows photo or video albums through MediaPresenter, with CPhotoModel or CVideoModel chosen by
 * the category extra. album holds the state: null while the albums are listed, and the open album
 * otherwise. Back and delete both read it to decide whether to return to the albums or reload the
 * album. albumList and list each rebuild all rows, and every row asks for its thumbnail after it
 * is added. A long press on an item offers delete, and also send when a device is connected, which
 * hands the file to the model's transfer in the background.
 */
package com.zenrivio.droidkit.view.explore;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.bean.VideoBean;
import com.zenrivio.droidkit.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.droidkit.cmodel.common.CMediaBaseModel;
import com.zenrivio.droidkit.cmodel.common.IMediaBatchModel;
import com.zenrivio.droidkit.cmodel.common.TransferEntity;
import com.zenrivio.droidkit.cmodel.photo.CPhotoModel;
import com.zenrivio.droidkit.cmodel.video.CVideoModel;
import com.zenrivio.droidkit.daemonservice.ConnectionDeviceManager;
import com.zenrivio.droidkit.play.PlayModel;
import com.zenrivio.droidkit.presenter.MediaPresenter;
import com.zenrivio.droidkit.rx.RxJavaUtil;
import com.zenrivio.droidkit.view.viewinterface.IMediaView;
import com.zenrivio.droidkit.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Photos or videos (extra category image or video): the albums, then an album's items with thumbnails; an
 * item opens, is deleted or sent to the connected device, a photo album is deleted whole.
 */
public class MediaActivity extends ExploreListActivity implements IMediaView {
    private final MediaPresenter<IMediaView> presenter = new MediaPresenter<>(this);
    private CMediaBaseModel<?> model;
    private String category;
    /**
     * Album on show; null means the album list is on show.
     */
    private BucketResponseData album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_list);
        category = getIntent().getStringExtra("category");
        // Any category other than video, including a missing extra, gets the photo model.
        model = "video".equals(category) ? new CVideoModel() : new CPhotoModel();
        presenter.setModel(model);
        presenter.albumList();
    }

    @Override
    public void onBackPressed() {
        if (album == null) {
            super.onBackPressed();
        } else {
            presenter.albumList();
        }
    }

    @Override
    public void albumList(Object result) {
        // Reset here, because this callback is how Back and a folder delete return to the albums.
        album = null;
        title.setText(getIntent().getStringExtra("title"));
        list.removeAllViews();
        for (BucketResponseData bucket : (Collection<BucketResponseData>) result) {
            // A row reads the name and then the count, for example Camera (12); album delete is
            // offered only when the model is an IMediaBatchModel, and otherwise there is no long
            // press.
            LinearLayout row = addRow(icon(), bucket.getName() + " (" + bucket.getCount() + ")", v -> open(bucket),
                    model instanceof IMediaBatchModel ? v -> choose(bucket.getName(), new int[]{R.string.delete},
                            which -> presenter.deleteFolder(deleteRequest(bucket.getAlbumId(), null))) : null);
            thumbnail(row, bucket.getThumbnailUrl());
        }
    }

    private void open(BucketResponseData bucket) {
        album = bucket;
        title.setText(bucket.getName());
        // Start 0 and Integer.MAX_VALUE ask for the whole album in one page, with category passed
        // along.
        PageQueryRequestModel pageQuery = new PageQueryRequestModel("0", String.valueOf(Integer.MAX_VALUE), category);
        pageQuery.setAlbumId(bucket.getAlbumId());
        presenter.list(pageQuery);
    }

    @Override
    public void list(Object result) {
        list.removeAllViews();
        for (Object item : (List<?>) result) {
            // Each item is a PhotoData or otherwise a VideoBean; path and id come from whichever
            // type it is, and the id becomes a string for the delete request.
            String path = item instanceof PhotoData ? ((PhotoData) item).getPath() : ((VideoBean) item).getUrl();
            String id = String.valueOf(item instanceof PhotoData ? ((PhotoData) item).getId() : ((VideoBean) item).getId());
            // The row text is the file name taken from the path.
            LinearLayout row = addRow(icon(), new File(path).getName(), v -> new PlayModel().play(this, path, category),
                    v -> actions(id, path));
            thumbnail(row, path);
        }
    }

    /**
     * Delete, and send when a device is connected.
     */
    private boolean actions(String id, String path) {
        // The peer is read at the moment of the long press, so send is offered only while a device
        // is connected then.
        WifiConnectionData peer = ConnectionDeviceManager.getInstance().getCurrentWifiData();
        // Index 0 is always delete, so the else branch can only be send, and only when a peer was
        // found.
        int[] actions = peer == null ? new int[]{R.string.delete} : new int[]{R.string.delete, R.string.send};
        return choose(new File(path).getName(), actions, which -> {
            if (which == 0) {
                presenter.delete(deleteRequest(id, path));
            } else {
                send(peer, path);
            }
        });
    }

    @Override
    public void delete() {
        // After a delete the current view reloads: either the albums or the open album again.
        if (album == null) {
            presenter.albumList();
        } else {
            open(album);
        }
    }

    /**
     * The file goes to the peer in the background, its progress to the app's transfer list.
     */
    private void send(WifiConnectionData peer, String path) {
        TaskCommonInfo commonInfo = new TaskCommonInfo();
        commonInfo.setDeviceId(peer.getDeviceId());
        TransferEntity entity = new TransferEntity();
        // The path goes into a mutable ArrayList rather than the fixed singleton list.
        entity.setPaths(new ArrayList<>(Collections.singletonList(path)));
        // The lambda uses the captured entity and commonInfo, and each progress update goes to
        // TransferProgressCacheManager's post.
        new RxJavaUtil<TransferEntity>().syncRun(entity, e -> model.transfer(commonInfo, new ArrayList<>(Collections.singletonList(entity)),
                TransferProgressCacheManager.getInstance()::post));
    }

    private int icon() {
        return "video".equals(category) ? R.mipmap.device_video : R.mipmap.device_photo;
    }

    private void thumbnail(LinearLayout row, String path) {
        // The thumbnail is asked for at 96 by 96; a null bitmap leaves the category icon.
        // icon(row) works because every row here gets a nonzero icon from icon().
        presenter.thumbnail(path, 96, 96, bitmap -> {
            if (bitmap != null) {
                icon(row).setImageBitmap(bitmap);
            }
        });
    }
}
