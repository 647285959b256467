/*
 * request reads the parameter "method", answers applist and openappinfo itself and passes every
 * other method to the inherited branch, which answers null for methods it does not know. Each call
 * builds a fresh reply and no state is shared; openappinfo asks PackageManager about the package
 * before it starts the settings screen.
 */
package com.zenrivio.droidkit.model.appcontrol;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.model.apk.AppQuery;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.droidkit.model.file.model.ReturnData;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * Installed apps: /applist lists them (all, or only the user apps named by a JSON array of package
 * names), /openappinfo opens the settings screen of the app named by parameter "packageName".
 */
public class AppControlModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        if (Operation.applist.equals(method)) {
            return applist(requestData);
        } else if (Operation.openappinfo.equals(method)) {
            return openappinfo(requestData);
        }
        return branch(requestData);
    }

    public ResponseData applist(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        // The body is parsed as a JSON array of strings, handed to AppQuery.getAppInfo, and
        // whatever that returns is serialized as the reply body.
        responseData.createJson(FastTransJson.toJson(
                new AppQuery().getAppInfo(FastTransJson.fromToListJson(requestData.getJson(), String.class))));
        return responseData;
    }

    public ResponseData openappinfo(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        String packageName = requestData.getParameters().get("packageName");
        // A null or empty name and a package that PackageManager does not know both get the same
        // 404 reply, so no settings screen is started for them.
        if (TextUtils.isEmpty(packageName) || !isInstalled(packageName)) {
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        // Android rejects startActivity from a context that is not an Activity unless this flag is
        // set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getContext().startActivity(intent);
        responseData.createJson(FastTransJson.toJson(new ReturnData("success", 200)));
        return responseData;
    }

    private static boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and that
            // exception is the only not-installed signal; flags 0 asks for no extra details.
            MainApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
