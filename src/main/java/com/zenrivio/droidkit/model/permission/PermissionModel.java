/*
 * Answers three permission routes by dispatching on the request's method parameter; any other
 * method goes to branch. checkpermission builds an ordered map from RestoreModel's permission list
 * and then has RestoreModel ask for the missing ones. checksecondarysdcardsettings reads the SD
 * card path and tree grant from ServerConfig and starts PermissionActivity only when a path exists
 * without a grant. Every answer is built with json, and every screen is started from the
 * application context.
 */
package com.zenrivio.droidkit.model.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.file.model.ReturnData;
import com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel;
import com.zenrivio.droidkit.permission.AppPermission;
import com.zenrivio.droidkit.view.activity.PermissionActivity;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * /checkpermission: each permission a restore needs and whether it is granted (the missing ones
 * are asked for); /permissionsettings: opens this app's settings screen;
 * /checksecondarysdcardsettings: the secondary SD card's path and whether its folder tree is
 * granted (if not, it is asked for).
 */
public class PermissionModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        // A missing method parameter gives null, which matches none of the constants, so the
        // request falls through to branch.
        String method = requestData.getParameters().get("method");
        if (Operation.checkpermission.equals(method)) {
            return checkpermission();
        } else if (Operation.permissionSettings.equals(method)) {
            return permissionSettings();
        } else if (Operation.checksecondarysdcardsettings.equals(method)) {
            return checksecondarysdcardsettings();
        }
        return branch(requestData);
    }

    public ResponseData checkpermission() {
        AppPermission appPermission = new AppPermission(MainApplication.getContext());
        // LinkedHashMap keeps the answer in RestoreModel's order. Each permission is checked
        // alone, so one denied permission does not mark the others as missing.
        Map<String, Boolean> granted = new LinkedHashMap<>();
        for (String permission : RestoreModel.getPermissions()) {
            granted.put(permission, appPermission.isAllPermissionGranted(new String[]{permission}));
        }
        // Runs after the checks, so the answer shows the grants as they stood before any request
        // this call may start.
        RestoreModel.openPermission(false);
        return json(granted);
    }

    public ResponseData permissionSettings() {
        Context context = MainApplication.getContext();
        // The package: URI points the details screen at this app's own entry.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return json(new ReturnData("success", 200));
    }

    public ResponseData checksecondarysdcardsettings() {
        String path = ServerConfig.getInstance().getSecondarySdcardPath();
        // The grant is judged only by whether ServerConfig holds a non-empty tree URI.
        boolean granted = !TextUtils.isEmpty(ServerConfig.getInstance().getTreeUri());
        // With no path configured there is nothing to ask for, so the picker opens only when a
        // path exists and no grant is stored; the reply still reports granted false either way.
        if (!granted && !TextUtils.isEmpty(path)) {
            Context context = MainApplication.getContext();
            Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, PermissionActivity.class);
            // permissionKind tells PermissionActivity which request to make; KIND_SDCARD is passed
            // for this route.
            intent.putExtra("permissionKind", PermissionActivity.KIND_SDCARD);
            context.startActivity(intent);
        }
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("path", path);
        settings.put("granted", granted);
        return json(settings);
    }
}
