/*
 * Gives the Explore screens a shared frame. setContent binds the title and list views that every
 * helper here uses, and addRow appends a row whose first child is an icon only when an icon was
 * given. choose builds the long-press menus, and deleteRequest builds the requests the subclasses
 * send to their presenters. setContent must run before addRow, icon, or any use of title and list.
 */
package com.zenrivio.droidkit.view.explore;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.util.DensityUtils;
import com.zenrivio.droidkit.view.activity.BaseActivity;
import com.zenrivio.droidkit.view.viewinterface.DeleteRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * Base of the screens the Explore tiles open: a title and a list of rows, an icon and a text each.
 */
public abstract class ExploreListActivity extends BaseActivity {
    protected TextView title;
    protected LinearLayout list;

    /**
     * The layout must hold the views title and list.
     */
    protected void setContent(int layoutId) {
        setContentView(layoutId);
        title = findViewById(R.id.title);
        list = findViewById(R.id.list);
        // The header comes from the title extra that the opening screen sets; with no extra,
        // setText gets null and the header stays empty.
        title.setText(getIntent().getStringExtra("title"));
    }

    /**
     * A row at the end of the list; iconId 0 gives it no icon; click and longClick may be null.
     */
    protected LinearLayout addRow(int iconId, String text, View.OnClickListener click, View.OnLongClickListener longClick) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(DensityUtils.dp2px(12), DensityUtils.dp2px(6), DensityUtils.dp2px(12), DensityUtils.dp2px(6));
        ImageView icon = new ImageView(this);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With iconId 0 the icon view is made but never added, so the text view becomes child 0.
        if (iconId != 0) {
            icon.setImageResource(iconId);
            row.addView(icon, new LinearLayout.LayoutParams(DensityUtils.dp2px(48), DensityUtils.dp2px(48)));
        }
        TextView name = new TextView(this);
        name.setText(text);
        name.setTextColor(Color.parseColor("#333333"));
        name.setPadding(DensityUtils.dp2px(12), 0, 0, 0);
        // A width of 0 with weight 1 lets the text take whatever space the icon leaves.
        row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        row.setOnClickListener(click);
        row.setOnLongClickListener(longClick);
        list.addView(row);
        return row;
    }

    /**
     * Holds only for rows made with a nonzero iconId, whose child 0 is the icon.
     */
    protected static ImageView icon(LinearLayout row) {
        return (ImageView) row.getChildAt(0);
    }

    /**
     * A dialog titled name offering the items (string ids); chosen gets the index picked.
     */
    protected boolean choose(String name, int[] items, IConsumer<Integer> chosen) {
        // The string ids are resolved in order, so the index passed to chosen matches the position
        // in items: with rename and delete, picking delete gives 1.
        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            texts[i] = getString(items[i]);
        }
        new AlertDialog.Builder(this).setTitle(name).setItems(texts, (dialog, which) -> chosen.accept(which)).show();
        // Always true, so a long-click listener can return it directly to mark the long press as
        // handled.
        return true;
    }

    /**
     * Puts id and url into the DeleteRequestModel that the presenters' delete methods take.
     */
    protected static DeleteRequestModel deleteRequest(String id, String url) {
        DeleteRequestModel request = new DeleteRequestModel();
        request.setId(id);
        request.setUrl(url);
        return request;
    }
}
