/*
 * Drives one of two presenters, audio or document, chosen once in onCreate; exactly one is
 * non-null, and every later call checks which. The presenter calls back showCategory with the
 * category rows, showCountAsync as each count arrives, and list with a category's items. The
 * listing flag tracks which of the two views is shown, so Back can return from the items to the
 * categories.
 */
package com.zenrivio.droidkit.view.explore;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.bean.AudioBean;
import com.zenrivio.droidkit.cmodel.audio.CAudioModel;
import com.zenrivio.droidkit.cmodel.document.CDocumentModel;
import com.zenrivio.droidkit.play.PlayModel;
import com.zenrivio.droidkit.presenter.AudioCategoryPresenter;
import com.zenrivio.droidkit.presenter.DocumentPresenter;
import com.zenrivio.droidkit.view.viewinterface.IExploreView;
import com.zenrivio.droidkit.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.droidkit.viewmodel.expore.ExploreVM;
import com.zenrivio.protocol.FileMetaData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Music or documents (extra category audio or documents): the categories with their counts, then a
 * category's items, which open on a tap.
 */
public class CategoryActivity extends ExploreListActivity implements IExploreView {
    private AudioCategoryPresenter<IExploreView> audioPresenter;
    private DocumentPresenter<IExploreView> documentPresenter;
    /**
     * Maps each shown category to its count view, so counts that arrive later find their row;
     * cleared whenever the categories are rebuilt.
     */
    private final Map<ExploreVM, TextView> counts = new HashMap<>();
    /**
     * True while a category's items are shown.
     */
    private boolean listing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_list);
        // Any category other than "audio", a missing one included, gives documents.
        if ("audio".equals(getIntent().getStringExtra("category"))) {
            audioPresenter = new AudioCategoryPresenter<>(this);
            audioPresenter.setcMediaBaseModel(new CAudioModel());
            audioPresenter.loadData();
        } else {
            documentPresenter = new DocumentPresenter<>(this);
            documentPresenter.setcMediaBaseModel(new CDocumentModel());
            documentPresenter.loadData();
        }
    }

    @Override
    public void onBackPressed() {
        // From the items, Back reloads the categories instead of closing the screen.
        if (!listing) {
            super.onBackPressed();
        } else if (audioPresenter != null) {
            audioPresenter.loadData();
        } else {
            documentPresenter.loadData();
        }
    }

    @Override
    public void showCategory(List<ExploreVM> categories) {
        listing = false;
        title.setText(getIntent().getStringExtra("title"));
        list.removeAllViews();
        counts.clear();
        for (ExploreVM category : categories) {
            TextView count = new TextView(this);
            count.setTextColor(Color.parseColor("#999999"));
            // The count view is appended to the row that addRow returns and filled in later.
            addRow(category.getIconId(), category.getTitle(), v -> open(category), null).addView(count);
            counts.put(category, count);
            if (audioPresenter != null) {
                // One count request per category; each result comes back through showCountAsync.
                audioPresenter.getCountAsync(category);
            } else {
                documentPresenter.getCountAsync(category);
            }
        }
    }

    @Override
    public void showCountAsync(ExploreVM exploreVM) {
        // A count for a row that is no longer shown finds no view and is ignored; the lookup
        // relies on ExploreVM's equals and hashCode.
        TextView count = counts.get(exploreVM);
        if (count != null) {
            count.setText(String.valueOf(exploreVM.getCount()));
        }
    }

    private void open(ExploreVM category) {
        listing = true;
        title.setText(category.getTitle());
        list.removeAllViews();
        // Page "0" with size Integer.MAX_VALUE asks for all of the category's items at once.
        PageQueryRequestModel pageQuery = new PageQueryRequestModel("0", String.valueOf(Integer.MAX_VALUE), category.getCategory());
        if (audioPresenter != null) {
            audioPresenter.list(pageQuery);
        } else {
            documentPresenter.list(pageQuery);
        }
    }

    @Override
    public void list(List items) {
        // Rows are rebuilt from scratch, and anything that is not an AudioBean is treated as a
        // FileMetaData.
        list.removeAllViews();
        for (Object item : items) {
            if (item instanceof AudioBean) {
                AudioBean audio = (AudioBean) item;
                // Example: name "Song" with artist "A" and album "B" shows "Song\nA · B"; with no
                // artist only the name shows, even if there is an album.
                String artist = audio.getArtist() == null ? "" : "\n" + audio.getArtist() + (audio.getAlbum() == null ? "" : " · " + audio.getAlbum());
                // Audio plays by its url with the type "audio", and documents play by file id with
                // no type.
                addRow(R.mipmap.music_cd, audio.getName() + artist, v -> new PlayModel().play(this, audio.getUrl(), "audio"), null);
            } else {
                FileMetaData document = (FileMetaData) item;
                addRow(R.mipmap.documents_other, document.getFileName(), v -> new PlayModel().play(this, document.getFileId(), null), null);
            }
        }
    }
}
