/*
 * Adds a centered black title above the inherited web page.
 */
package com.zenrivio.droidkit.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A web page under a title bar: extras "URL" and "TITLE".
 */
public class GuideWebViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate creates root and the WebView, so root exists before the title is
        // inserted.
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("TITLE"));
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        // Index 0 puts the title first in the vertical root, above the WebView, which takes the
        // rest of the space.
        root.addView(title, 0);
    }
}
