/*
 * Acts as a command bridge: clients go through call rather than the standard query, insert, update
 * and delete methods, which all return null or 0. The method name picks a job: a database query, a
 * restore from a protobuf file, a contact or APK backup, an MMS attachment export, app info, or
 * image thumbnails. Each job writes its output to a file under the app's external cache directory
 * and returns that path in the bundle under "data". Failures put an error message or fixed text
 * under the same key, so callers must tell a path from a message. A private helper can open the
 * permission screen and block until the permissions are granted or answered.
 */
package com.zenrivio.droidkit.contentprovider;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.Gson;
import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.db.QueryDb;
import com.zenrivio.droidkit.model.apk.AppQuery;
import com.zenrivio.droidkit.model.googlebuf.backup.enums.DocumentType;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupContact;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupDocument;
import com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreCalendar;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreCallLog;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreContact;
import com.zenrivio.droidkit.model.googlebuf.restore.getdata.RestoreMessage;
import com.zenrivio.droidkit.permission.AppPermission;
import com.zenrivio.droidkit.util.BitmapSampler;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.view.activity.PermissionActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class zenriVioContentProvider extends ContentProvider {
    @Override
    public boolean onCreate()  {
        // Returning true reports a successful load; nothing is prepared here because every call
        // builds its own helpers.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)  {
        // Row data is not served through this method; clients use call with "query", which returns
        // a file path instead of a cursor.
        return null;
    }

    @Override // 返回数据的 MIME 类型
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri,  ContentValues values){
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs){
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs){
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Branches insert, delete, update and any unknown method leave this bundle empty, so
        // callers find no "data" key.
        Bundle bundle=new Bundle();
        switch (method){
            case "query":
                QueryDb queryDb=new QueryDb();
                // projections and selectionArgs each arrive as one comma-joined string and are
                // split back into arrays, so a value that itself contains a comma becomes two
                // entries; a missing key passes null.
                String result=queryDb.queryAll(arg,
                        extras.getString("projections")!=null? extras.getString("projections").split(","):null,
                        extras.getString("selection"),
                        extras.getString("selectionArgs")!=null? extras.getString("selectionArgs").split(","):null,
                        extras.getString("sortOrder"));
                String query=String.format("%s/query/%s_%s.json",MainApplication.getContext().getExternalCacheDir().getAbsolutePath(),
                        arg.replace(":","_").replace("/","_").replace("?","_").replace("=","_"),System.currentTimeMillis());
                // The millisecond timestamp makes a name clash unlikely, and removing any leftover
                // ensures the file holds only this result.
                if (new File(query).exists()){
                    new File(query).delete();
                }
                boolean res= FileUtil.saveFile(query,result);
                // The boolean from saveFile chooses between the path and the fixed text "IO /
                // Error".
                bundle.putString("data",res?query:"IO / Error");
                break;
            case "restore":

                // The output is named after the data kind in arg, for example
                // contact_<millis>.json under restore/.
                String restore=String.format("%s/restore/%s_%s.json",MainApplication.getContext().getExternalCacheDir().getAbsolutePath(),
                        arg, System.currentTimeMillis());
                if (new File(restore).exists()){
                    new File(restore).delete();
                }
                // RestoreModel.openPermission is called before the input is opened, so the restore
                // helpers below run only after it returns.
                RestoreModel.openPermission();
                // extras "proto" is the path of a serialized IMBDevice, and try-with-resources
                // closes the stream even when parsing or restoring throws.
                try(FileInputStream proto=new FileInputStream(extras.getString("proto"))){
                    // Bundle.getBoolean yields false for a missing key, so by default rows are
                    // inserted without merging.
                    boolean isEdit=extras.getBoolean("edit");
                    boolean isMerge=extras.getBoolean("merge");
                    // A malformed file throws InvalidProtocolBufferException, which is an
                    // IOException, so the catch below reports it as the data message.
                    IMBDeviceOuterClass.IMBDevice imbDevice = IMBDeviceOuterClass.IMBDevice.parseFrom(proto);
                    // With edit set, each restorer's updateData is used and merge is ignored;
                    // otherwise insertData gets the merge flag. Either way the JSON of the
                    // returned result is what the file holds.
                    switch (arg){
                        case "contact":
                            FileUtil.saveFile(restore,isEdit?FastTransJson.toJson(new RestoreContact().updateData(imbDevice)):FastTransJson.toJson(new RestoreContact().insertData(imbDevice,isMerge)));
                            break;
                        case "message":
                            FileUtil.saveFile(restore,isEdit?FastTransJson.toJson(new RestoreMessage().updateData(imbDevice)):FastTransJson.toJson(new RestoreMessage().insertData(imbDevice,isMerge)));
                            break;
                        case "calllog":
                            FileUtil.saveFile(restore,isEdit?FastTransJson.toJson(new RestoreCallLog().updateData(imbDevice)):FastTransJson.toJson(new RestoreCallLog().insertData(imbDevice,isMerge)));
                            break;
                        case "calendar":
                            FileUtil.saveFile(restore,isEdit?FastTransJson.toJson(new RestoreCalendar().updateData(imbDevice)):FastTransJson.toJson(new RestoreCalendar().insertData(imbDevice,isMerge)));
                            break;
                        default:
                            // An unknown kind still writes a file and returns its path, so the
                            // caller receives this text rather than an error.
                            FileUtil.saveFile(restore, "no arg command");
                            break;
                    }
                    bundle.putString("data",restore);
                }catch(IOException e){
                    e.printStackTrace();
                    bundle.putString("data",e.getMessage());
                }
                break;
            case "insert":

                break;
            case "delete":

                break;
            case "update":

                break;
            case "contact":
               // Backup branches write raw protobuf bytes with saveOriginFile instead of JSON,
               // named <millis>_contacts.protobuf under contacts/, with no check for an existing
               // file.
               byte[] contact= new BackupContact().getContactBytes();
               String baseContactFile=String.format("%s/contacts/%s",MainApplication.getContext().getExternalCacheDir().getAbsolutePath(),System.currentTimeMillis()+"_contacts.protobuf");
               FileUtil.saveOriginFile(baseContactFile,contact);
               bundle.putString("data",baseContactFile);
                    break;
                case "apk":
                    // Works like the contact branch, with DocumentType.apk selecting the document
                    // kind and apk/ as the folder.
                    byte[] apk= new BackupDocument().getDocumentBytes(DocumentType.apk);
                    String baseApkFile=String.format("%s/apk/%s",MainApplication.getContext().getExternalCacheDir().getAbsolutePath(),System.currentTimeMillis()+"_apk.protobuf");
                    FileUtil.saveOriginFile(baseApkFile,apk);
                    bundle.putString("data",baseApkFile);
                    break;
                case "mms:attachment":
                    // arg is the MMS part id, appended to the MMS part content URI; the output
                    // name also starts with it.
                    Uri mmsattachUri = Uri.parse("content://mms/part/" + arg);
                    try (InputStream is = MainApplication.getContext().getContentResolver().openInputStream(mmsattachUri)) {

                        String attachFile=String.format("%s/mms/%s_%s.bin",MainApplication.getContext().getExternalCacheDir().getAbsolutePath(),arg,System.currentTimeMillis());
                        if (new File(attachFile).exists()){
                            new File(attachFile).delete();
                        }
                        if (!new File(attachFile).getParentFile().exists()){
                            new File(attachFile).getParentFile().mkdirs();
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
                        byte[] buffer = new byte[1024];
                        int length;
                        // read returns -1 at the end of the stream, which ends the copy; the whole
                        // attachment is held in memory and then written in one go.
                        while ( (length = is.read(buffer, 0, buffer.length)) > 0) {
                            baos.write (buffer, 0, length);
                        }
                        FileUtil.saveOriginFile(attachFile,baos.toByteArray());
                        bundle.putString("data",attachFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        bundle.putString("data",e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        bundle.putString("data",e.getMessage());
                    }
                    break;

                case "app":
                    // The name uses method, not arg, so it is always app_<millis>.json whatever
                    // selections are asked for.
                    String appinfo=String.format("%s/app/%s_%s.json",MainApplication.getContext().getExternalCacheDir().getAbsolutePath(),
                            method, System.currentTimeMillis());
                    if (new File(appinfo).exists()){
                        new File(appinfo).delete();
                    }
                    List<String> selections=null;
                    // A null arg passes null selections to getAppInfo; otherwise arg is split on
                    // commas, so "a,b" gives [a, b], copied into an ArrayList so the list can grow
                    // or shrink.
                    if (arg!=null){
                        selections=new ArrayList<>(Arrays.asList(arg.split(",")));
                    }
                    FileUtil.saveFile(appinfo,FastTransJson.toJson( new AppQuery().getAppInfo(selections)));
                    bundle.putString("data",appinfo);
                    break;
                case "preview:folder":
                    String preview=String.format("%s/preview/%s_%s.json",MainApplication.getContext().getExternalCacheDir().getAbsolutePath(),
                            "preview", System.currentTimeMillis());
                    if (new File(preview).exists()){
                        new File(preview).delete();
                    }
                    if (!new File(preview).getParentFile().exists()){
                        new File(preview).getParentFile().mkdirs();
                    }
                    // arg is a folder path; listFiles returns null when it is not a directory or
                    // cannot be read, and the call then answers "unable preview".
                    File folder=new File(arg);
                    List<String> bitmaps=new ArrayList<>();
                    File[] files=folder.listFiles();
                    if (files==null){
                        bundle.putString("data","unable preview");
                        break;
                    }
                    for (File file:files){
                        // The thumbnail key is the file name plus the hex of the absolute path's
                        // hashCode, so equal names in different folders get separate thumbnails;
                        // preview:file uses the same key, so each branch reuses the other's cache.
                        String pre=String.format("%s/preview/%s",MainApplication.getContext().getExternalCacheDir().getAbsolutePath(),file.getName()+"_"+Integer.toHexString(file.getAbsolutePath().hashCode())+".thumb");
                        if (new File(pre).exists()){
                            bitmaps.add(pre);
                        }else {
                            // decodeFile gives null for files it cannot decode, and
                            // extractThumbnail passes a null source on; when Bitmap2Bytes yields
                            // null the file is left out of the list instead of failing the call.
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            // extractThumbnail scales and center-crops to exactly 168 by 168
                            // pixels.
                            Bitmap thumbnail= ThumbnailUtils.extractThumbnail(bitmap,168,168);
                            byte[]bytes= BitmapSampler.Bitmap2Bytes(thumbnail);
                            if (bytes!=null){
                                FileUtil.saveFile(pre,bytes);
                                bitmaps.add(pre);
                            }
                        }
                    }
                    // The returned file holds a JSON array of thumbnail paths, cached and new
                    // alike, in listFiles order.
                    FileUtil.saveFile(preview, FastTransJson.toJson(bitmaps));
                    bundle.putString("data",preview);
                    break;
                case "preview:file":
                    // A single file gets the same cache key as in the folder branch, and an
                    // existing thumbnail is returned without decoding.
                    String dir=String.format("%s/preview/%s",MainApplication.getContext().getExternalCacheDir().getAbsolutePath(),
                             new File(arg).getName() +"_"+Integer.toHexString(new File(arg).getAbsolutePath().hashCode())+".thumb");
                    if (new File(dir).exists()){
                        bundle.putString("data",dir);
                    }else {
                        Bitmap bitmap = BitmapFactory.decodeFile(arg);
                        Bitmap thumbnail= ThumbnailUtils.extractThumbnail(bitmap,168,168);
                        byte[]bytes=BitmapSampler.Bitmap2Bytes(thumbnail);
                        // A null from Bitmap2Bytes yields "unable preview", and nothing is cached,
                        // so the next call tries again.
                        if (bytes==null){
                            bundle.putString("data","unable preview");
                        }else {
                            FileUtil.saveFile(dir,bytes);
                            bundle.putString("data",dir);
                        }
                    }

                    break;
            default:
                break;
        }

        return bundle;
    }

    /**
     * 显示权限申请的页面
     */
    private void openPermission() {
        Map<String, String> map = new HashMap<>();

        Gson gson = new Gson();


        String[] permissionRequire = null;
        // At API level 31 and below the two storage permissions are requested too; newer levels
        // ask only for camera, contacts, call log, SMS and calendar.
        if (Build.VERSION.SDK_INT <= 31) {
            permissionRequire = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.READ_SMS,
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
            };
        } else {
            permissionRequire = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.READ_SMS,
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
            };
        }

        Context context=MainApplication.getContext();
        try {
            AppPermission permission = new AppPermission(context);
            // answers is read before the screen is launched, so any answer recorded by that screen
            // changes it and ends the wait below.
            int answers = PermissionActivity.answers;
            // The screen is started only if some permission is missing, and the list is passed to
            // it as a JSON string array under permissionRequire.
            if (!permission.isAllPermissionGranted(permissionRequire)) {
                Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
                // FLAG_ACTIVITY_NEW_TASK is required because the application context is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, PermissionActivity.class);
                intent.putExtra("permissionKind", "permissions");
                intent.putExtra("permissionRequire", gson.toJson(permissionRequire));
                context.startActivity(intent);
            }
            // Blocks the calling thread, checking again every 5 seconds until all permissions are
            // granted or PermissionActivity.answers changes; if neither happens, it never returns.
            while (true) {
                boolean allPermissionGranted = permission.isAllPermissionGranted(permissionRequire);
                if (allPermissionGranted || answers != PermissionActivity.answers) {
                    break;
                }
                Thread.sleep(5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
