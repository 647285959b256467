/*
 * Builds the fixed list of audio categories for an explore screen and relays two kinds of model
 * results back to it: a count per category and a paged list of items. Results go to the
 * IExploreView given to the constructor, not to the view held through attachView. list needs a
 * model from setcMediaBaseModel first. loadData and getCountAsync need no model, since
 * getCountAsync makes its counter on each call.
 */
package com.zenrivio.droidkit.presenter;

import android.content.Context;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.cmodel.common.CMediaBaseModel;
import com.zenrivio.droidkit.cmodel.common.Statistical;
import com.zenrivio.droidkit.view.viewinterface.IExploreView;
import com.zenrivio.droidkit.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.droidkit.viewmodel.expore.ExploreVM;

import java.util.ArrayList;
import java.util.List;

public class AudioCategoryPresenter<T> extends BasePresenter<T> {
    private static final String TAG = AudioCategoryPresenter.class.getName();
    private IExploreView exploreView;

    /**
     * Replaced by a new instance on each getCountAsync call; getCount reads it, so it must be set
     * before getCount runs.
     */
    private Statistical statistical;
    private CMediaBaseModel cMediaBaseModel;

    public void setcMediaBaseModel(CMediaBaseModel cMediaBaseModel) {
        this.cMediaBaseModel = cMediaBaseModel;
    }

    public AudioCategoryPresenter(IExploreView exploreView) {
        this.exploreView = exploreView;
    }

    /**
     * Adds song, audio_album, singer, ring and sound_recording in that order, which is the order
     * the view receives; titles come from string resources through the application context.
     */
    public void loadData() {

        Context context = MainApplication.getContext();

        List<ExploreVM> musicExplores = new ArrayList<>();

        ExploreVM exploreVMSongs = new ExploreVM();
        exploreVMSongs.setCategory("song");
        exploreVMSongs.setIconId(R.mipmap.music_01);
        exploreVMSongs.setTitle(context.getString(R.string.music_song));
        musicExplores.add(exploreVMSongs);

        ExploreVM exploreVmAlbum = new ExploreVM();
        exploreVmAlbum.setCategory("audio_album");
        exploreVmAlbum.setIconId(R.mipmap.music_02);
        exploreVmAlbum.setTitle(context.getString(R.string.music_album));
        musicExplores.add(exploreVmAlbum);

        ExploreVM exploreVMSinger = new ExploreVM();
        exploreVMSinger.setCategory("singer");
        exploreVMSinger.setIconId(R.mipmap.music_03);
        exploreVMSinger.setTitle(context.getString(R.string.music_singer));
        musicExplores.add(exploreVMSinger);

        ExploreVM exploreVmRing = new ExploreVM();
        exploreVmRing.setIconId(R.mipmap.music_05);
        exploreVmRing.setCategory("ring");
        exploreVmRing.setTitle(context.getString(R.string.music_ring));
        musicExplores.add(exploreVmRing);

        ExploreVM exploreVmSound = new ExploreVM();
        exploreVmSound.setIconId(R.mipmap.music_06);
        exploreVmSound.setCategory("sound_recording");
        exploreVmSound.setTitle(context.getString(R.string.music_recording));
        musicExplores.add(exploreVmSound);

        if (exploreView != null) {
            exploreView.showCategory(musicExplores);
        }
    }

    public void getCountAsync(ExploreVM category) {
        statistical = new Statistical();
        getCount(category);
    }

    private void getCount(ExploreVM category) {
        // A null result is dropped; otherwise the view gets back the same category object that was
        // passed in, not the result itself.
        statistical.getCount(category, result -> {
            if (result == null) return;
            if (exploreView != null) {
                exploreView.showCountAsync(category);
            }
        });
    }

    public void list(PageQueryRequestModel pageQueryRequestModel) {
        // Without a model the call is ignored and the view is never told.
        if (cMediaBaseModel == null) {
            return;
        }
        cMediaBaseModel.list(pageQueryRequestModel, result -> {
            if (exploreView != null) {
                // The result is cast to a raw List, so its element type is not checked here.
                exploreView.list((List) result);
            }
        });
    }
}
