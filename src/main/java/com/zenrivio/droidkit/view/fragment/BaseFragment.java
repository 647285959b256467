/*
 * Holds the default key answer for the main screen's pages; a page overrides onKeyDown to handle
 * keys itself.
 */
package com.zenrivio.droidkit.view.fragment;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screen's pages.
 */
public class BaseFragment extends Fragment {

    /**
     * The activity asks the page first: true means the page did not handle the key, so the
     * activity may go on (for Back: exit).
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // By default every key passes through to the activity.
        return true;
    }
}
