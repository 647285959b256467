/*
 * Builds the fixed list of device content categories for the main explore screen, asks for a count
 * per category, and can drop the current connection. Each getCountAsync call makes a new
 * Statistical and reports back to the IExploreView given to the constructor. disConnect makes a
 * fresh CConnectModel each time, so this presenter keeps no connection state of its own.
 */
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

public class ExplorePresenter<T> extends BasePresenter<T> {
    private static final String TAG = ExplorePresenter.class.getName();
    private IExploreView exploreView;

    /**
     * Holds the counter from the most recent getCountAsync call; a later call replaces it.
     */
    private Statistical statistical;


    public ExplorePresenter(IExploreView exploreView) {
        this.exploreView = exploreView;

    }

    /**
     * Adds eight entries in this order: image, audio, video, contact, documents, apk, zip and
     * files, each with an icon and a title from string resources. The list is built anew on every
     * call and nothing is cached.
     */
    public void loadData() {

        Context context = MainApplication.getContext();

        List<ExploreVM> deviceExplores = new ArrayList<>();

        ExploreVM exploreVM = new ExploreVM();

        exploreVM.setCategory("image");
        exploreVM.setIconId(R.mipmap.device_photo);
        exploreVM.setTitle(context.getString(R.string.explore_photo));
        deviceExplores.add(exploreVM);

        ExploreVM audio = new ExploreVM();
        audio.setCategory("audio");
        audio.setIconId(R.mipmap.device_audio);
        audio.setTitle(context.getString(R.string.explore_music));
        deviceExplores.add(audio);

        ExploreVM video = new ExploreVM();
        video.setCategory("video");
        video.setIconId(R.mipmap.device_video);
        video.setTitle(context.getString(R.string.explore_video));
        deviceExplores.add(video);

        ExploreVM contact = new ExploreVM();
        contact.setIconId(R.mipmap.device_contact);
        contact.setCategory("contact");
        contact.setTitle(context.getString(R.string.pop_select_category_contact));
        deviceExplores.add(contact);

        ExploreVM documents = new ExploreVM();
        documents.setIconId(R.mipmap.device_document);
        documents.setCategory("documents");
        documents.setTitle(context.getString(R.string.explore_document));
        deviceExplores.add(documents);

        ExploreVM apps = new ExploreVM();
        apps.setIconId(R.mipmap.device_app);
        apps.setCategory("apk");
        apps.setTitle(context.getString(R.string.explore_apps));
        deviceExplores.add(apps);

        ExploreVM zip = new ExploreVM();
        zip.setIconId(R.mipmap.device_zip);
        zip.setCategory("zip");
        zip.setTitle(context.getString(R.string.explore_zip));
        deviceExplores.add(zip);

        ExploreVM files = new ExploreVM();
        files.setIconId(R.mipmap.device_folder);
        files.setCategory("files");
        files.setTitle(context.getString(R.string.explore_file));
        deviceExplores.add(files);

        if (exploreView != null) {
            exploreView.showCategory(deviceExplores);
        }
    }

    /**
     * Must run before getCount, which reads the field this sets.
     */
    public void getCountAsync(ExploreVM category) {
        statistical = new Statistical();
        getCount(category);
    }

    private void getCount(ExploreVM category) {
        // Drops null results; otherwise passes the original category back to the view, not the
        // result.
        statistical.getCount(category, result -> {
            if (result == null) return;
            if (exploreView != null) {
                exploreView.showCountAsync(category);
            }
        });
    }

    public void disConnect() {
        // The model is new on each call, so disConnect cannot rely on any state held by this
        // presenter.
        CConnectModel cConnectModel = new CConnectModel();
        cConnectModel.disConnect();
    }
}
