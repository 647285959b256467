package com.zenrivio.droidkit.view.activity;

import android.app.Activity;

/**
 * The app's dialogs, one per "type" extra (trust_ask, transfer_ask, open_five_star,
 * close_notification, ...); their screens come with the dialogs.
 */
public class DialogActivity extends Activity {
}
