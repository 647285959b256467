package com.zenrivio.droidkit.view.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens: a FragmentActivity, which also hands permission results on to
 * RxPermissions.
 */
public class BaseActivity extends FragmentActivity {
}
