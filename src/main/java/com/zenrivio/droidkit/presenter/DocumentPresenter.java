/*
 * Builds the fixed list of document categories for an explore screen and relays counts and paged
 * lists from the models back to the IExploreView given to the constructor. Counting makes a new
 * Statistical on each getCountAsync call. Listing needs a model set through setcMediaBaseModel
 * first, or it does nothing.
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

public class DocumentPresenter<T> extends BasePresenter<T> {
    private static final String TAG = DocumentPresenter.class.getName();
    private IExploreView exploreView;

    /**
     * Set by getCountAsync just before getCount reads it.
     */
    private Statistical statistical;
    private CMediaBaseModel cMediaBaseModel;

    public void setcMediaBaseModel(CMediaBaseModel cMediaBaseModel) {
        this.cMediaBaseModel = cMediaBaseModel;
    }

    public DocumentPresenter(IExploreView exploreView) {
        this.exploreView = exploreView;
    }

    /**
     * Adds word, excel, ppt, pdf, txt and epub in that order; the titles here are fixed text
     * rather than string resources, and epub uses the generic other icon.
     */
    public void loadData() {

        Context context = MainApplication.getContext();

        List<ExploreVM> documentExplores = new ArrayList<>();

        ExploreVM word = new ExploreVM();
        word.setCategory("word");
        word.setIconId(R.mipmap.documents_word);
        word.setTitle("Word");
        documentExplores.add(word);

        ExploreVM excel = new ExploreVM();
        excel.setCategory("excel");
        excel.setIconId(R.mipmap.documents_excel);
        excel.setTitle("Excel");
        documentExplores.add(excel);

        ExploreVM ppt = new ExploreVM();
        ppt.setCategory("ppt");
        ppt.setIconId(R.mipmap.documents_ppt);
        ppt.setTitle("PPT");
        documentExplores.add(ppt);

        ExploreVM pdf = new ExploreVM();
        pdf.setIconId(R.mipmap.documents_pdf);
        pdf.setCategory("pdf");
        pdf.setTitle("PDF");
        documentExplores.add(pdf);

        ExploreVM txt = new ExploreVM();
        txt.setIconId(R.mipmap.documents_txt);
        txt.setCategory("txt");
        txt.setTitle("Txt");
        documentExplores.add(txt);

        ExploreVM epub = new ExploreVM();
        epub.setIconId(R.mipmap.documents_other);
        epub.setCategory("epub");
        epub.setTitle("EPUB");
        documentExplores.add(epub);

        if (exploreView != null) {
            exploreView.showCategory(documentExplores);
        }
    }

    public void getCountAsync(ExploreVM category) {
        statistical = new Statistical();
        getCount(category);
    }

    private void getCount(ExploreVM category) {
        // Null results are dropped; otherwise the view is handed back the category it was asked
        // about, not the result.
        statistical.getCount(category, result -> {
            if (result == null) return;
            if (exploreView != null) {
                exploreView.showCountAsync(category);
            }
        });
    }

    public void list(PageQueryRequestModel pageQueryRequestModel) {
        // With no model the request is silently skipped.
        if (cMediaBaseModel == null) {
            return;
        }
        cMediaBaseModel.list(pageQueryRequestModel, result -> {
            if (exploreView != null) {
                // Raw cast: the element type of the result is not checked before the view gets it.
                exploreView.list((List) result);
            }
        });
    }
}
