/*
 * Stateless helper. Installs go through an activity so that a result returns by request code;
 * uninstalls go through any context and return no result.
 */
package com.zenrivio.droidkit.model.apk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands an app's install or uninstall to the system installer.
 */
public class ApkInstallOrUnInstall {

    /**
     * The install screen for the APK, given as a content:// URI of the app's file provider (the
     * installer refuses file:// URIs); its result comes back to activity with requestCode.
     */
    public void installAppCallback(Activity activity, String apkPath, int requestCode) {
        // The authority is the package name plus .fileprovider. It must match a provider declared
        // in the manifest, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Lets the installer read the content URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Asks the installer to return a result code to the activity instead of just finishing.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        activity.startActivityForResult(intent, requestCode);
    }

    public void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        // Needed because the context may not be an activity and so may have no task to start in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
