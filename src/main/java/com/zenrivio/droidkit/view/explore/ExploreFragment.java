/*
 * Builds the Explore page as a four-column grid. The presenter's loadData feeds showCategory,
 * which makes a tile per category and asks for each tile's count, and showCountAsync later writes
 * that count into the tile. categories and counts keep the current tiles, so a reload event
 * refreshes every count without rebuilding the grid. A Download entry always closes the grid, and
 * tapping a category tile goes through open to that category's screen. The EventBus registration
 * comes after the presenter is made, since the event handler calls it.
 */
package com.zenrivio.droidkit.view.explore;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.eventbus.LoadClassifyDataAgainEventMessage;
import com.zenrivio.droidkit.presenter.ExplorePresenter;
import com.zenrivio.droidkit.util.DensityUtils;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.droidkit.view.fragment.BaseFragment;
import com.zenrivio.droidkit.view.viewinterface.IExploreView;
import com.zenrivio.droidkit.viewmodel.expore.ExploreVM;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Explore page: a tile per category of what the phone holds, with its count.
 */
public class ExploreFragment extends BaseFragment implements IExploreView {
    private ExplorePresenter<IExploreView> explorePresenter;
    private GridLayout grid;
    /**
     * Categories of the last showCategory call, kept so that the reload event knows which counts
     * to ask for again.
     */
    private final List<ExploreVM> categories = new ArrayList<>();
    /**
     * Count view of each tile, keyed by the category object; showCountAsync finds its view through
     * this map, so the lookup follows ExploreVM's equals and hashCode.
     */
    private final Map<ExploreVM, TextView> counts = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid is the whole view; tiles are added later, once the categories arrive.
        grid = new GridLayout(getContext());
        grid.setColumnCount(4);
        grid.setBackgroundColor(Color.WHITE);
        grid.setPadding(0, DensityUtils.dp2px(16), 0, 0);
        return grid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Made here, after onCreateView, so that grid exists by the time showCategory uses it.
        explorePresenter = new ExplorePresenter<>(this);
        explorePresenter.loadData();
        // Registered after the presenter is set, because onEvent calls it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadClassifyDataAgainEventMessage message) {
        // Asks again for the count of every known tile; the tiles stay, and only their count text
        // changes when showCountAsync answers.
        for (ExploreVM category : categories) {
            explorePresenter.getCountAsync(category);
        }
    }

    @Override
    public void showCategory(List<ExploreVM> list) {
        // Every map and list from a previous call is reset, so counts never points at views that
        // are no longer in the grid.
        categories.clear();
        categories.addAll(list);
        counts.clear();
        grid.removeAllViews();
        for (ExploreVM category : list) {
            LinearLayout tile = new LinearLayout(getContext());
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setGravity(Gravity.CENTER_HORIZONTAL);
            tile.setPadding(0, DensityUtils.dp2px(12), 0, DensityUtils.dp2px(12));
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(category.getIconId());
            tile.addView(icon, new LinearLayout.LayoutParams(DensityUtils.dp2px(48), DensityUtils.dp2px(48)));
            TextView title = new TextView(getContext());
            title.setText(category.getTitle());
            title.setTextColor(Color.parseColor("#333333"));
            title.setGravity(Gravity.CENTER);
            tile.addView(title);
            TextView count = new TextView(getContext());
            count.setTextColor(Color.parseColor("#999999"));
            count.setGravity(Gravity.CENTER);
            tile.addView(count);
            // The view is stored before its count is requested, so an answer that arrives at once
            // still finds it.
            counts.put(category, count);
            // A column weight of 1 with a width of 0 makes the four columns share the row equally
            // instead of sizing to their content.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            grid.addView(tile, params);
            tile.setOnClickListener(v -> open(category));
            explorePresenter.getCountAsync(category);
        }
        // The Download entry comes after all categories and takes the next free cell; with 7
        // categories it fills the eighth cell and ends the second row.
        TextView download = new TextView(getContext());
        download.setText(R.string.download);
        download.setTextColor(Color.parseColor("#43A450"));
        download.setGravity(Gravity.CENTER);
        download.setPadding(0, DensityUtils.dp2px(24), 0, DensityUtils.dp2px(24));
        // Opens DownloadActivity with the title extra that ExploreListActivity.setContent puts in
        // the header.
        download.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), DownloadActivity.class)
                .putExtra("title", getString(R.string.download))));
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        grid.addView(download, params);
    }

    /**
     * The tile's screen: photos and videos the media browser, music and documents their categories, files the
     * folders, apps and archives a search of their type, contacts the phone's contacts app.
     */
    private void open(ExploreVM category) {
        Class<?> screen;
        // The choice rests on the category string; any string not matched below falls to
        // FileSearchActivity.
        switch (category.getCategory()) {
            case "image":
            case "video":
                screen = MediaActivity.class;
                break;
            case "audio":
            case "documents":
                screen = CategoryActivity.class;
                break;
            case "files":
                screen = FileActivity.class;
                break;
            case "contact":
                // Contacts open in another app; if no app takes the view intent, the error is only
                // logged and nothing opens.
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
                } catch (ActivityNotFoundException e) {
                    LogMessagerUtil.logERROR(ExploreFragment.class.getName(), "no contacts app");
                }
                // Returns, so the shared startActivity below is skipped for contacts.
                return;
            default:
                screen = FileSearchActivity.class;
        }
        // Every screen gets the same three extras: category for MediaActivity, type as
        // FileSearchActivity's search filter, and title for the header.
        getContext().startActivity(new Intent(getContext(), screen).putExtra("category", category.getCategory())
                .putExtra("type", category.getCategory()).putExtra("title", category.getTitle()));
    }

    @Override
    public void showCountAsync(ExploreVM exploreVM) {
        // A count can arrive after showCategory has rebuilt the tiles; a category that is no
        // longer in counts gives null and is ignored.
        TextView count = counts.get(exploreVM);
        if (count != null) {
            count.setText(String.valueOf(exploreVM.getCount()));
        }
    }

    /**
     * The page shows categories only; a category's list is shown by its own screen.
     */
    @Override
    public void list(List list) {
    }
}
