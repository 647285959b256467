/*
 * Maps a drawer item's view id to an action; an id that matches none of the three does nothing.
 * activity starts the pages and the chooser, and context supplies the strings.
 */
package com.zenrivio.droidkit.viewmodel.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.cmodel.web.WebViewUtil;
import com.zenrivio.droidkit.config.LinkConfig;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;

/**
 * The drawer's items: about opens the guide page, recommend the app page, feedback a mail.
 */
public class MainMenuVM {
    private final Activity activity;
    private final Context context;

    public MainMenuVM(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void handleNewDraw(int viewId) {
        if (viewId == R.id.about) {
            WebViewUtil.openGuideView(activity, LinkConfig.getLink(), context.getString(R.string.about));
        } else if (viewId == R.id.recommend_anytrans) {
            WebViewUtil.open(activity, LinkConfig.getAtAppLink());
        } else if (viewId == R.id.feedback) {
            try {
                // mailto: with no address leaves the recipient to the user; only the subject is
                // filled.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback));
                activity.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback)));
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(MainMenuVM.class.getName(), "feedback ex:" + ex.getMessage());
            }
        }
    }
}
