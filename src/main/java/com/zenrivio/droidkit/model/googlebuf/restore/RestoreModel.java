/*
 * Dispatches a restore request to the handler for one data kind and wraps that handler's JSON text
 * in a ResponseData. request reads the "method" parameter and builds a fresh IRestore subclass for
 * it. Every handler receives the same RequestData and returns the JSON of its results, so request
 * does no parsing itself. For contacts, messages, call log and calendar it first calls
 * openPermission, which can hold the calling thread while the user answers a PermissionActivity
 * prompt. The other IModel operations are not served here and all return null.
 */
package com.zenrivio.droidkit.model.googlebuf.restore;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.model.common.IModel;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreApp;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreAudio;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreCalendar;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreCallLog;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreContact;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreDocument;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreFile;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreInfo;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreInstall;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreMessage;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestorePhoto;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreRingtone;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreVideo;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreWifi;
import com.zenrivio.droidkit.permission.AppPermission;
import com.zenrivio.droidkit.view.activity.PermissionActivity;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * Keeps no fields: the only state shared between calls is PermissionActivity.answers, which
 * openPermission reads.
 */
public class RestoreModel implements IModel {
    @Override
    public ResponseData request(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        // Stays empty when method matches no case, so an unknown method still answers with
        // createJson of an empty string.
        String rst = "";
        // The switch compares by content, so the labels must match exactly, including case, e.g.
        // "calllog" and not "callLog".
        String method = (String) requestData.getParameters().get("method");
        switch (method) {
            case "photo":
                rst = new RestorePhoto().putData(requestData);
                break;
            case "video":
                rst = new RestoreVideo().putData(requestData);
                break;
            case "contact":
                // Asked before the handler runs, and with the default wait this call can hold the
                // request until the user answers or grants everything.
                openPermission();
                rst = new RestoreContact().putData(requestData);
                break;
            // zip, book, apk and document fall through to one handler, which gets the same
            // RequestData with its method parameter unchanged.
            case "zip":
            case "book":
            case "apk":
            case "document":
                rst = new RestoreDocument().putData(requestData);
                break;
            case "app":
                rst = new RestoreApp().putData(requestData);
                break;
            case "audio":
                rst = new RestoreAudio().putData(requestData);
                break;
            case "ringtone":
                rst = new RestoreRingtone().putData(requestData);
                break;
            case "message":
                openPermission();
                rst = new RestoreMessage().putData(requestData);
                break;
            case "calllog":
                openPermission();
                rst = new RestoreCallLog().putData(requestData);
                break;
            case "calendar":
                openPermission();
                rst = new RestoreCalendar().putData(requestData);
                break;
            case "info":
                rst = new RestoreInfo().putData(requestData);
                break;
            case "wifi":
                rst = new RestoreWifi().putData(requestData);
                break;
            case "install":
                rst = new RestoreInstall().putData(requestData);
                break;
            // The braces only scope the statement; the break after them ends the case.
            case "upload": {
                rst = new RestoreFile().putData(requestData);
            }
            break;
            default:
                break;
        }
        responseData.createJson(rst);
        return responseData;
    }

    /**
     * The runtime permissions that restoring contacts, messages, call log and calendar asks for.
     */
    public static String[] getPermissions() {
        // API level 31 and below also gets the two external storage permissions, giving ten
        // entries; above it the same list without them has eight.
        return Build.VERSION.SDK_INT <= 31 ? new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR,} : new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR,};
    }

    /**
     * Shows PermissionActivity for the permissions of getPermissions that are missing; with wait,
     * blocks until all are granted or the user has answered the request. Also the content
     * provider's restore runs it.
     */
    public static void openPermission() {
        openPermission(true);
    }

    /**
     * With wait false the prompt is started and the method returns at once.
     */
    public static void openPermission(boolean wait) {
        Gson gson = new Gson();
        String[] permissions = getPermissions();

        try {
            AppPermission appPermission = new AppPermission(MainApplication.getContext());
            Context context = MainApplication.getContext();
            // Snapshot taken before the prompt starts, so an answer given quickly still changes
            // PermissionActivity.answers away from this value and ends the loop.
            int answers = PermissionActivity.answers;
            if (!appPermission.isAllPermissionGranted(permissions)) {
                // Started only when some permission is missing; FLAG_ACTIVITY_NEW_TASK is needed
                // because the application context is not an Activity.
                Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, PermissionActivity.class);
                intent.putExtra("permissionKind", "permissions");
                // The array travels as a JSON array string under permissionRequire.
                intent.putExtra("permissionRequire", gson.toJson(permissions));
                context.startActivity(intent);
            }
            // With wait, block until the user has granted every requested permission or answered the request
            while (wait && !appPermission.isAllPermissionGranted(permissions) && answers == PermissionActivity.answers) {
                // Polls every five seconds, so a grant is noticed up to five seconds late, and the
                // loop has no time limit.
                Thread.sleep(5 * 1000);
            }
        } catch (Exception e) {

            // Any failure, an interrupted sleep included, is only printed, so the caller goes on
            // to restore whether or not permissions were granted.
            e.printStackTrace();
        }
    }

    /**
     * None of the remaining IModel operations apply here; each returns null.
     */
    @Override
    public ResponseData albumList() {
        return null;
    }

    @Override
    public ResponseData createFolder(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData deleteFolder(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> consumer) {
        return null;
    }

    @Override
    public ResponseData eigenvalue(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
       return null;
    }

    @Override
    public ResponseData list(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData pack(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData play(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData preparePack(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData previewFile(RequestData requestData) {
        return null;
    }
}
