/*
 * Opens in-app web pages. open shows a url in WebViewActivity, while openGuideView, downPcdroidkit
 * and lookTermsAndPrivacy each show a url and a title in GuideWebViewActivity. Values travel in a
 * Bundle under the keys "URL" and "TITLE". Any exception is logged and swallowed, so callers get
 * no sign that a page failed to open.
 */
package com.zenrivio.droidkit.cmodel.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.droidkit.view.activity.GuideWebViewActivity;
import com.zenrivio.droidkit.view.activity.WebViewActivity;

public class WebViewUtil {

    private static final String TAG = WebViewUtil.class.getName();

    public static void open(Context context, String url) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtras(bundle);
            // startActivity sits inside the try, so an unresolvable activity or an unusable
            // context ends in the log line below rather than in a crash.
            context.startActivity(intent);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "open url ex:" + ex.getMessage());
        }
    }

    public static void openGuideView(Context context, String url, String title) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("TITLE", title);
            Intent intent = new Intent(context, GuideWebViewActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "open url ex:" + ex.getMessage());
        }
    }

    /**
     * Builds exactly the same intent as openGuideView, and so does lookTermsAndPrivacy; the three
     * differ only by name.
     */
    public static void downPcdroidkit(Context context, String url, String title) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("TITLE", title);
            Intent intent = new Intent(context, GuideWebViewActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "open url ex:" + ex.getMessage());
        }
    }

    public static void lookTermsAndPrivacy(Context context, String url, String title) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("TITLE", title);
            Intent intent = new Intent(context, GuideWebViewActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "open url ex:" + ex.getMessage());
        }
    }
}
