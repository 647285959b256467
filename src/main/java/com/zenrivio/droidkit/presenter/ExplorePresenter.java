package com.zenrivio.droidkit.presenter;

import android.content.Context;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.cmodel.common.Statistical;
import com.zenrivio.droidkit.cmodel.connection.CConnectModel;
import com.zenrivio.droidkit.view.viewinterface.IExploreView;
import com.zenrivio.droidkit.viewmodel.expore.ExploreVM;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the top-level device categories and counts, and can end the connection.
 */
public class ExplorePresenter<T> extends BasePresenter<T> {
    private static final String TAG = ExplorePresenter.class.getName();
    private IExploreView exploreView;

    private Statistical statistical;


    public ExplorePresenter(IExploreView exploreView) {
        this.exploreView = exploreView;

    }

    /**
     * Eight categories in display order: image, audio, video, contact, documents, apk, zip, files.
     * Titles come from string resources, so they follow the device locale.
     */
    public void loadData() {

        Context context = MainApplication.getContext();

        List<ExploreVM> deviceExplores = new ArrayList<>();

        ExploreVM exploreVM = new ExploreVM();

        exploreVM.setCategory("image");
        exploreVM.setIconId(R.mipmap.device_photo);
        exploreVM.setTitle(context.getString(R.string.explore_photo));
        deviceExplores.add(exploreVM);

        ExploreVM copyNum = new ExploreVM();
        copyNum.setCategory("audio");
        copyNum.setIconId(R.mipmap.device_audio);
        copyNum.setTitle(context.getString(R.string.explore_music));
        deviceExplores.add(copyNum);

        ExploreVM exploreVM0 = new ExploreVM();
        exploreVM0.setCategory("video");
        exploreVM0.setIconId(R.mipmap.device_video);
        exploreVM0.setTitle(context.getString(R.string.explore_video));
        deviceExplores.add(exploreVM0);

        ExploreVM exploreVM1 = new ExploreVM();
        exploreVM1.setIconId(R.mipmap.device_contact);
        exploreVM1.setCategory("contact");
        exploreVM1.setTitle(context.getString(R.string.pop_select_category_contact));
        deviceExplores.add(exploreVM1);

        ExploreVM exploreVM2 = new ExploreVM();
        exploreVM2.setIconId(R.mipmap.device_document);
        exploreVM2.setCategory("documents");
        exploreVM2.setTitle(context.getString(R.string.explore_document));
        deviceExplores.add(exploreVM2);

        ExploreVM exploreVM3 = new ExploreVM();
        exploreVM3.setIconId(R.mipmap.device_app);
        exploreVM3.setCategory("apk");
        exploreVM3.setTitle(context.getString(R.string.explore_apps));
        deviceExplores.add(exploreVM3);

        ExploreVM exploreVM4 = new ExploreVM();
        exploreVM4.setIconId(R.mipmap.device_zip);
        exploreVM4.setCategory("zip");
        exploreVM4.setTitle(context.getString(R.string.explore_zip));
        deviceExplores.add(exploreVM4);

        ExploreVM exploreVM5 = new ExploreVM();
        exploreVM5.setIconId(R.mipmap.device_folder);
        exploreVM5.setCategory("files");
        exploreVM5.setTitle(context.getString(R.string.explore_file));
        deviceExplores.add(exploreVM5);

        // The list is built even without a view and is then simply dropped.
        if (exploreView != null) {
            exploreView.showCategroy(deviceExplores);
        }
    }

    /**
     * Each call replaces the Statistical field with a new instance before querying.
     */
    public void getCountAsync(ExploreVM categroy) {
        statistical = new Statistical();
        getCount(categroy);
    }

    private void getCount(ExploreVM categroy) {
        // A null result suppresses the update. Otherwise the view gets back the ExploreVM passed
        // in, not result.
        statistical.getCount(categroy, result -> {
            if (result == null) return;
            if (exploreView != null) {
                exploreView.showCountAsync(categroy);
            }
        });
    }

    /**
     * Each call creates a new CConnectModel just to issue disConnect; this presenter keeps no
     * connection state.
     */
    public void disConnect() {
        CConnectModel cConnectModel = new CConnectModel();
        cConnectModel.disConnect();
    }
}
