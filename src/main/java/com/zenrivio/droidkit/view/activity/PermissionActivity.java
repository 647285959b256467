/*
 * Runs one request for the caller and closes when the user answers: either a runtime-permission
 * prompt or the system folder-tree picker. Permission answers are only counted in the static
 * answers field. A picked tree is given a persistent grant and recorded in ServerConfig and
 * through RecordUtil.
 */
package com.zenrivio.droidkit.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.model.file.secondarysdcard.RecordUtil;

/**
 * Asks the user for what a request from the desktop needs, then closes. permissionKind
 * "permissions": the runtime permissions in permissionRequire (a JSON array); "sdcard": access to
 * the secondary SD card's folder tree, kept as its tree uri.
 */
public class PermissionActivity extends Activity {
    public static final String KIND_PERMISSIONS = "permissions";
    public static final String KIND_SDCARD = "sdcard";
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_TREE = 2;
    /**
     * How many permission requests the user has answered, granted or not; a restore waiting for
     * the permissions goes on at the next answer.
     */
    public static volatile int answers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String kind = getIntent().getStringExtra("permissionKind");
        if (KIND_PERMISSIONS.equals(kind)) {
            // permissionRequire must be a JSON string array such as ["android.permission.CAMERA"];
            // Gson parses it into the names passed to the prompt.
            String[] permissions = new Gson().fromJson(getIntent().getStringExtra("permissionRequire"), String[].class);
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
        } else if (KIND_SDCARD.equals(kind)) {
            // The system picker lets the user choose a folder tree, and its uri comes back in
            // onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Counted whatever the grant results are; grantResults are not inspected here.
        answers++;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick only closes the activity.
        if (requestCode == REQUEST_TREE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The persistable grant keeps read and write access to the tree after a restart;
            // without it the stored uri would lose access later.
            getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Stored as the uri's string form, both in the running ServerConfig and through
            // RecordUtil.
            ServerConfig.getInstance().setTreeUri(uri.toString());
            RecordUtil.getInstance().write(this, uri.toString());
        }
        finish();
    }
}
