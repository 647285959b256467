package com.zenrivio.droidkit.model.apk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands an app's install or uninstall to the system installer.
 */
public class ApkInstallOrUnInstall {

    /**
     * The install screen for the APK; its result comes back to activity with requestCode. Giving
     * the installer a content:// URI of the file comes with the install routes.
     */
    public void installAppCallback(Activity activity, String apkPath, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        activity.startActivityForResult(intent, requestCode);
    }

    public void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
