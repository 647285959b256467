/*
 * Shows one selectable line of text: an HTTP address built from ServerConfig's IP and port, the
 * shareindex path and the shareId extra, so that it can be copied or read off the screen.
 */
package com.zenrivio.droidkit.view.flyshare;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenrivio.droidkit.config.ServerConfig;

/**
 * Shows the address of a share (extra "shareId") for another device's browser to open.
 */
public class FlyShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView address = new TextView(this);
        // Padding is in raw pixels, and the text size is in scaled points.
        address.setPadding(48, 48, 48, 48);
        address.setTextSize(20);
        address.setTextIsSelectable(true);
        address.setText("http://" + ServerConfig.getInstance().getIpWithPort() + "/shareindex?shareid="
                + getIntent().getStringExtra("shareId"));
        setContentView(address);
    }
}
