/*
 * Hosts a single WebView that fills a vertical layout; subclasses can add views to root above it.
 */
package com.zenrivio.droidkit.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Shows the web page given as the extra "URL".
 */
public class WebViewActivity extends Activity {
    protected LinearLayout root;
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(this);
        // Without a WebViewClient, links would open in an outside browser instead of in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Height 0 with weight 1 makes the page take whatever space the other children of root
        // leave free.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        String url = getIntent().getStringExtra("URL");
        if (url != null) {
            webView.loadUrl(url.contains("://") ? url : "https://" + url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
