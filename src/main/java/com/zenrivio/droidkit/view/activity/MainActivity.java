/*
 * Runs the app's main screen. It hosts two tabs, home at position 0 and explore at 1, plus a side
 * drawer, and it handles the EventBus messages about connections, transfers, QR scans, installs
 * and permissions. onCreate builds the fragment list and views, attaches the connection, heartbeat
 * and network observers, binds RadarService, asks for storage and camera permissions, and
 * registers with EventBus last. Callbacks from the websocket server, the client and the heartbeat
 * are reposted as ConnectEventMessage, so connection state is always handled on the main thread.
 * An incoming transfer request is either accepted at once or held by group id until DialogActivity
 * sends back an answer. closeAppData undoes the registrations once, whether it is reached through
 * onDestroy or through the double-back exit.
 */
package com.zenrivio.droidkit.view.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.UriPermission;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenrivio.clientlib.websocket.WebsocketClient;
import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.commonsharelib.CustomObserver;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.broadcast.RegisterBroadcast;
import com.zenrivio.droidkit.cache.delmedia.DelMediaCacheManager;
import com.zenrivio.droidkit.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.droidkit.cmodel.connection.CConnectModel;
import com.zenrivio.droidkit.cmodel.contact.Contact;
import com.zenrivio.droidkit.cmodel.transfer.CTransferPairModel;
import com.zenrivio.droidkit.cmodel.transfer.WriteTransferRecord;
import com.zenrivio.droidkit.config.MediaConfig;
import com.zenrivio.droidkit.config.RemoteServerConfig;
import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.daemonservice.ConnectionDeviceManager;
import com.zenrivio.droidkit.daemonservice.NotificationChannelService;
import com.zenrivio.droidkit.daemonservice.PhoneService;
import com.zenrivio.droidkit.daemonservice.RadarService;
import com.zenrivio.droidkit.daemonservice.ServiceManager;
import com.zenrivio.droidkit.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.droidkit.eventbus.BluetoothConnection;
import com.zenrivio.droidkit.eventbus.CloseNotificationMessage;
import com.zenrivio.droidkit.eventbus.ConnectEventMessage;
import com.zenrivio.droidkit.eventbus.ContactPermission;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.eventbus.FactoryResetMessage;
import com.zenrivio.droidkit.eventbus.LoadClassifyDataAgainEventMessage;
import com.zenrivio.droidkit.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.droidkit.eventbus.PhoneToPhoneMode;
import com.zenrivio.droidkit.eventbus.ReceiveConnectionRequest;
import com.zenrivio.droidkit.eventbus.RequestConnection;
import com.zenrivio.droidkit.eventbus.RequestOpenHostPot;
import com.zenrivio.droidkit.eventbus.ScanQRCodeResult;
import com.zenrivio.droidkit.eventbus.ScanQrcodeEventMessage;
import com.zenrivio.droidkit.eventbus.ShareApp;
import com.zenrivio.droidkit.eventbus.SwitchEventMessage;
import com.zenrivio.droidkit.eventbus.TransferAskDialogResult;
import com.zenrivio.droidkit.eventbus.TransferSkip;
import com.zenrivio.droidkit.factoryreset.DeviceFactorySettings;
import com.zenrivio.droidkit.model.apk.ApkInstallOrUnInstall;
import com.zenrivio.droidkit.model.connection.AndroidInternetInfo;
import com.zenrivio.droidkit.model.connection.InternetObserver;
import com.zenrivio.droidkit.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.droidkit.model.xapk.XapkInstaller;
import com.zenrivio.droidkit.radar.RadarClientManager;
import com.zenrivio.droidkit.rx.RxJavaUtil;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.util.GenerateUniqueId;
import com.zenrivio.droidkit.util.SavePreference;
import com.zenrivio.droidkit.util.StringUtils;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.droidkit.view.explore.ExploreFragment;
import com.zenrivio.droidkit.view.fragment.BaseFragment;
import com.zenrivio.droidkit.view.transfer.HomeFragment;
import com.zenrivio.droidkit.viewmodel.connect.ConnectStateChanged;
import com.zenrivio.droidkit.viewmodel.mainactivity.HandleScanResult;
import com.zenrivio.droidkit.widget.DrawerLayoutContent;
import com.zenrivio.droidkit.widget.ToastUIView;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.connect.TrustData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;
import com.elmevio.floatingview.FloatingView;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getName();
    private ImageButton menuImgBtn;
    /**
     * Index into mBaseFragmentList of the tab in front; getFragment reads it and switchClick
     * writes it.
     */
    private int fragmentPosition;
    /**
     * Fragment currently shown in fl_content. It is null until setFirstPage runs, and
     * switchFragment hides it before showing the next one.
     */
    private Fragment mFragmentContent;

    private DrawerLayout drawerLayout;
    private DrawerLayoutContent drawerLayoutContent;
    private TextView tvTitle;
    private String titleName;
    private View VLeft;
    private View VRight;
    private ImageView topLine;
    /**
     * Set when the service binding connects and cleared when the service disconnects.
     */
    private RadarService radarService;
    private RegisterBroadcast registerBroadcast;
    private RxPermissions rxPermissions;
    /**
     * Transfer requests waiting for the user's answer in DialogActivity, keyed by group id. A
     * second request with the same group id replaces the first, and each entry is removed when its
     * TransferAskDialogResult arrives, whether the answer is allow or refuse.
     */
    private Map<String, TransferAsk> transferAskTask = new HashMap<>();
    /**
     * Action put on the PendingIntent given to the package installer, so onNewIntent can tell
     * install status intents apart from any other intent.
     */
    private static final String PACKAGE_INSTALLED_ACTION = "com.sample.common.SESSION_API_PACKAGE_INSTALLED";
    /**
     * Paths of APKs handed to the installer, keyed by the request code used for that install;
     * onActivityResult removes an entry when a result with that code comes back.
     */
    private Map<Integer, String> appUrls;

    // 初始化监听器
    private void initListener() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * The order matters. setFirstPage needs both the fragment list built in initData and the
     * fl_content container from initView, registerBroadcast is created in initData before
     * register() is called, and rxPermissions must exist before openPermission uses it. EventBus
     * registration comes last, so a sticky RequestOpenHostPot posted earlier is delivered then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations shows this screen without a transition.
        overridePendingTransition(0, 0);
        // The floating window is created here, attached to this activity in onStart and destroyed
        // in closeAppData.
        FloatingView.get().add();
        LogMessagerUtil.logDebug(TAG, "main activity create");
        initData();
        initView();
        initListener();
        initBottomNavigationOnClick();
        setFirstPage();
        setConnectionObserver();
        getScreenRect();
        // The observer is kept in a field so closeAppData can detach the same instance it
        // attached.
        internetObserver = new InternetObserver(o -> {
            AndroidInternetInfo androidInternetInfo = (AndroidInternetInfo) o;
            handleInternetChanged(androidInternetInfo);
        });
        NetWorkChangeNotifyManager.getInstance().attach(internetObserver);
        registerBroadcast.register();

        ServiceManager.getInstance().start();
        // A failed bind is only printed; radarService stays null until onServiceConnected runs.
        try {
            Intent  radarServiceStartIntent = new Intent(this, RadarService.class);
            bindService(radarServiceStartIntent, radarServiceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rxPermissions = new RxPermissions(this);
        openPermission();
        EventBus.getDefault().register(MainActivity.this);
        TransferProgressCacheManager.getInstance().updateTransferRecord();
    }

    /**
     * 循环检测权限
     */
    private void openPermission() {
        // requestEachCombined reports one result for the whole set. It is granted only when every
        // permission is granted, it has the rationale flag when at least one was denied without
        // never ask again, and it falls to the last two branches when something was denied for
        // good.
        rxPermissions.requestEachCombined(getPermission()).subscribe(permission -> {
            if (permission.granted) {
                // `permission.name` is granted !
                EventBusSendMsg.post(new LoadClassifyDataAgainEventMessage());
                // On Android 11 and later without all-files access, the settings page for that
                // access is opened with request code 10001. When it returns with access given,
                // onActivityResult calls exportAndroid11Data.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 10001);
                    Toast.makeText(this, getResources().getString(R.string.permission_dialog_ex), Toast.LENGTH_SHORT).show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && Environment.isExternalStorageManager()) {
                    // Android 11 and 12 with all-files access, and every version below 11 in the
                    // next branch, go through exportAndroid11Data. That method asks for the
                    // Android/data tree only on 11 and 12, and it starts the media scan on all of
                    // them.
                    exportAndroid11Data();
                } else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    exportAndroid11Data();
                } else {
                    // Android 13 and later skip the Android/data copy and only start the media
                    // scan, on a new thread.
                    new Thread(new Runnable() {
                        public void run() {
                            DelMediaCacheManager.getInstance().startScan();
                        }
                    }).start();
                }
            }
            // Denied permission without ask never again
            else if (permission.shouldShowRequestPermissionRationale) {
                Toast.makeText(this, getResources().getString(R.string.permission_dialog), Toast.LENGTH_SHORT).show();
                // Counts rationale denials. The first denial (count 1) asks again and the second
                // (count 2) stops, so this path repeats the request once at most.
                permissionCount++;
                if (permissionCount < 2) {
                    openPermission();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {

                // Denied for good on Android 11 or later without all-files access: the all-files
                // settings page opens with the same request code 10001 as the granted branch.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10001);
                Toast.makeText(this, getResources().getString(R.string.permission_dialog_ex), Toast.LENGTH_SHORT).show();
            } else {
                // In every other case the app details settings page opens so the user can grant
                // permissions by hand; no result is awaited.
                Toast.makeText(this, getResources().getString(R.string.permission_dialog_ex), Toast.LENGTH_SHORT).show();
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivity(settingsIntent);
            }
        });
    }

    /**
     * Number of repeat requests after a rationale denial. It is never reset, so the limit in
     * openPermission holds for the life of this activity.
     */
    private int permissionCount = 0;

    /**
     * Android 13 replaced broad storage access with separate media read permissions, so the list
     * depends on the SDK level. Camera and phone state are requested on every level.
     */
    private String[] getPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        }
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_PHONE_STATE};
    }

    /**
     * 导出android11手机的数据
     */
    private void exportAndroid11Data() {
        // Any persisted read grant counts, not only one for Android/data. With none, the tree
        // picker opens with request code 11, and the copy waits for that result in
        // onActivityResult.
        boolean havePermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            List<UriPermission> permissions = getContentResolver().getPersistedUriPermissions();
            for (UriPermission permission : permissions) {
                if (permission.isReadPermission()) {
                    havePermission = true;
                }
            }

            if (!havePermission) {
                requestAndroidData();
            }
        }

        // When a grant exists, the copy runs on its own thread and starts at the Android/data
        // document URI built by replaceAndroidData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && havePermission) {
            new Thread(() -> {
                Uri uri = replaceAndroidData(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
                copyAndroidDataToDeleteMedia(uri);
            }).start();
        }

        // The media scan starts on every call without waiting for the copy thread, so the two run
        // side by side. Below Android 11 this scan is all the method does.
        new Thread(new Runnable() {
            public void run() {
                DelMediaCacheManager.getInstance().startScan();
            }
        }).start();

    }

    /**
     * Time of the last network change toast in milliseconds. It starts at 0, so the first change
     * while connected always shows the toast.
     */
    private long lastTicks;

    /**
     * Set by the first closeAppData call so that later calls return at once.
     */
    boolean appClosed;

    /**
     * Shows at most one toast per 20 seconds while a remote connection is up. With changes at 0 s,
     * 15 s and 25 s, toasts appear at 0 s and 25 s only. Changes while not connected are ignored
     * and leave lastTicks as it is.
     */
    private void handleInternetChanged(AndroidInternetInfo androidInternetInfo) {
        //如果正在连接时，网路发生变更，提示用户
        if (RemoteServerConfig.getInstance().isConnectState()) {
            if (System.currentTimeMillis() - lastTicks > 20 * 1000) {
                lastTicks = System.currentTimeMillis();
                String text = getString(R.string.internect_changed);
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 请求访问安卓路径权限
     */
    private void requestAndroidData() {
        // %3A and %2F are the URL encoded ':' and '/', so this tree URI names the primary volume's
        // Android/data folder. It only sets where the picker starts.
        Uri uri = Uri.parse(
                "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable flag lets onActivityResult keep the grant across restarts through
        // takePersistableUriPermission.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        startActivityForResult(intent, 11);
    }

    /**
     * 将安卓路径替换成对应的document uri
     *
     * @param androidPath Android的路径
     * @return 对应的uri
     */
    public Uri replaceAndroidData(String androidPath) {
        // Strips the fixed emulated storage prefix and appends each remaining segment after an
        // encoded '/'. Example: '/storage/emulated/0/Android/data/com.a/files' becomes
        // '/com.a/files', which splits into '', 'com.a' and 'files'. The empty part is skipped, so
        // the result ends with '%2Fcom.a%2Ffiles'. A path equal to the prefix returns the base
        // tree URI unchanged.
        androidPath = androidPath.replaceAll("/storage/emulated/0/Android/data", "");
        StringBuilder builder = new StringBuilder(
                "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata");
        String[] childPath = androidPath.split("/");
        for (String child : childPath) {
            if (child.length() != 0) {
                builder.append("%2F").append(child);
            }
        }
        return Uri.parse(builder.toString());
    }

    /**
     * 把android/data文件夹里的多媒体文件复制到存储根目录的.DeleteMedia下，遇到目录则递归处理
     *
     * @param uri 当前文件夹的uri
     */
    public void copyAndroidDataToDeleteMedia(Uri uri) {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String currentFilePath = "";
        Cursor cursor = null;
        try {
            // 当前文件夹的URI 遍历该文件夹的URI，需要先把其parent URI传入方法然后遍历其childNode
            Uri childFileNodeUri = Uri.parse(uri.toString() + "/children");
            cursor = getContentResolver().query(childFileNodeUri,
                    new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE,
                            Document.COLUMN_DISPLAY_NAME},
                    null, null, null);
            if (cursor != null) {
                // 当前文件夹下的DcoumentURI
                Uri currentNodeUri;
                // Each row is one child of the folder. Directories, whose MIME type contains
                // 'directory', are walked recursively and depth first before the next sibling.
                // Children that are neither media nor directories are skipped.
                while (cursor.moveToNext()) {
                    // 父路径的URI后面拼上显示名才是文件或文件夹的uri
                    currentNodeUri = parseUri(uri, cursor.getString(3));
                    String mimeType = cursor.getString(1);

                    // Only MIME types starting with image, video or audio are copied.
                    if (mimeType.startsWith("image") || mimeType.startsWith("video")
                            || mimeType.startsWith("audio")) {
                        // The target keeps the folder structure. getPath decodes the URI, so for a
                        // node whose path ends in 'primary:Android/data/com.a/pic.jpg', the text
                        // after the last ':' is 'Android/data/com.a/pic.jpg'. That gives rootPath
                        // + '/.DeleteMedia/Android/data/com.a/pic.jpg'.
                        currentFilePath = rootPath + "/.DeleteMedia/"
                                + currentNodeUri.getPath().substring(currentNodeUri.getPath().lastIndexOf(":") + 1);
                        File file = new File(currentFilePath);
                        LogMessagerUtil.info(getClass(), "androiddatamedia:" + file.getAbsolutePath());
                        try {
                            // An existing target file is never overwritten, so running the copy
                            // again only adds new media; a copy that fails is removed so a later
                            // run makes it again.
                            if (!file.exists()) {
                                // Parent folders are created first, so createNewFile does not fail
                                // for a file in a new subfolder.
                                file.getParentFile().mkdirs();
                                file.createNewFile();
                                try (FileOutputStream output = new FileOutputStream(file);
                                     InputStream in = getContentResolver().openInputStream(currentNodeUri)) {
                                    byte[] buffer = new byte[4 * 1024];
                                    int read;
                                    while ((read = in.read(buffer)) != -1) {
                                        output.write(buffer, 0, read);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            file.delete();
                        }
                    } else if (mimeType.contains("directory")) {
                        // 检测到目录，递归
                        copyAndroidDataToDeleteMedia(currentNodeUri);
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception, such as a failed query, ends this folder's walk, and the
            // finally block still closes the cursor. Each recursive call has its own try, so an
            // error inside a subfolder does not stop the parent's loop.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Joins the parent URI and the name with an encoded '/'. The name is appended as given, in the
     * same text layout that replaceAndroidData builds.
     */
    public Uri parseUri(Uri parentUri, String documentId) {
        String parentUriString = parentUri.toString();
        return Uri.parse(parentUriString + "%2F" + documentId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any request code strictly between 1000 and 10000 removes that code's APK path from
        // appUrls, whatever the result code is.
        if (requestCode > 1000 && requestCode < 10000) {
            appUrls.remove(requestCode);
        }
        if (requestCode == 11 && intent != null && intent.getData() != null) {// 如果相等则一定是对于android/data 目录的权限返回结果

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 查询URI和写入URI的权限
                int takeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(intent.getData(), takeFlags);
                // With the grant stored, the Android/data copy starts on a new thread, the same
                // way exportAndroid11Data starts it when a grant already exists.
                new Thread(() -> {
                    Uri uri = replaceAndroidData(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
                    copyAndroidDataToDeleteMedia(uri);
                }).start();
            }

        }
        // Returning from the all-files settings page (10001): exportAndroid11Data runs only if
        // access was actually given; otherwise nothing more happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()
                && requestCode == 10001) {

            exportAndroid11Data();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanQRCodeResult scanQRCodeResult) {
        // Results delivered as ScanQRCodeResult are always handled as non-Bluetooth scans.
        handleQrcodeResult(scanQRCodeResult.getData(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrustData trustData) {
        handleRequestTrust(trustData);
    }

    // 处理联系人权限并提示用户
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactPermission contactPermission) {
        if (!contactPermission.isPermission()) {
            ToastUIView.makeText(this, R.string.please_open_contact, Toast.LENGTH_SHORT).show();
        }
    }

    // 将信息服务的信任信息传递要求
    private void handleRequestTrust(TrustData trustData) {
        // Only the service id and the device name are passed; DialogActivity handles the answer,
        // and this method waits for no result.
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", "trust_ask");
        intent.putExtra("serviceId", trustData.getServiceId());
        intent.putExtra("deviceName", trustData.getDeviceName());
        startActivity(intent);
    }

    /**
     * Reads the sender's IP and name from its connection data. A request already marked allowed
     * skips the dialog and is accepted at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferAsk transferAsk) {
        String ip = transferAsk.getWifiConnectionData().getIp();
        String groupId = transferAsk.getGroupId();
        String deviceName = transferAsk.getWifiConnectionData().getDeviceName();
        long totalCount = transferAsk.getTotalCount();
        if (transferAsk.isAllow()) {
            allowTransfer(transferAsk);
        } else {
            // Held until the dialog answers with a TransferAskDialogResult carrying the same group
            // id.
            transferAskTask.put(transferAsk.getGroupId(), transferAsk);
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("type", "transfer_ask");
            intent.putExtra("groupId", groupId);
            intent.putExtra("deviceName", deviceName);
            intent.putExtra("totalCount", totalCount);
            intent.putExtra("ip", ip);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferAnswer transferAnswer) {
        // Only refusals are shown; an accepted answer needs nothing here.
        if (!transferAnswer.isAllow()) {
            ToastUIView.makeText(this, R.string.remote_refuse_request, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferAskDialogResult transferAskDialogResult) {
        // The ask is removed before the answer is checked, so a refusal clears it too. If no ask
        // was stored for that group id, allowTransfer receives null and returns.
        TransferAsk transferAsk = transferAskTask.remove(transferAskDialogResult.getGroupId());
        if (!transferAskDialogResult.isAllow()) {
            return;
        }
        allowTransfer(transferAsk);
    }

    private void allowTransfer(TransferAsk transferAsk) {
        if (transferAsk == null) {
            return;
        }
        WifiConnectionData wifiConnectionData = transferAsk.getWifiConnectionData();
        // The sender is recorded as an online device and made the current one first, for contact
        // and file transfers alike.
        ConnectionDeviceManager.getInstance().addOrupdateOnline_OfflineDevices(wifiConnectionData);
        ConnectionDeviceManager.getInstance().setCurrentDeviceId(wifiConnectionData.getDeviceId());
        if ("contact".equals(transferAsk.getFileType())) {
            // Contacts need both read and write contact permission. On a grant, the progress entry
            // is created and Contact.receiveContact takes over. A denial for good does nothing.
            rxPermissions.requestEachCombined(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS).subscribe(permission -> {
                if (permission.granted) {
                    TransferProgressCacheManager.getInstance().generateReceiveGroupProgressData(transferAsk);
                    new Contact().receiveContact(this, transferAsk);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // At least one denied permission without ask never again
                    SavePreference.save(this, "RefuseContact", true);
                    ToastUIView.makeText(this, getResources().getString(R.string.permission_dialog), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // 异步
            new RxJavaUtil<>().syncRun("", o -> {
                // For every other file type, an accept answer with the group id is sent to the
                // sender's IP, and all remaining work waits for its callback.
                CTransferPairModel transferPairModel = new CTransferPairModel();
                TransferAnswer transferAnswer = new TransferAnswer();
                transferAnswer.setGroupId(transferAsk.getGroupId());
                transferAnswer.setAllow(true);
                transferPairModel.transferAnswer(wifiConnectionData.getIp(), transferAnswer, o1 -> {
                    //将包装好的远程连接存放在数据库中用来记录
                    WriteTransferRecord writeTransferRecord = new WriteTransferRecord();
                    // The sender device is recorded before the session and history records that
                    // follow.
                    writeTransferRecord.writeDeviceRecord(wifiConnectionData);
                    List<DownloadData> downloadDatas = transferAsk.getDownloadDatas();
                    if (downloadDatas != null) {
                        for (DownloadData downloadData : downloadDatas) {
                            // Each download item takes the file type of the whole ask.
                            downloadData.setFileType(transferAsk.getFileType());
                            if ("iOS".equals(wifiConnectionData.getPlatform())) {
                                String name = downloadData.getName();
                                // For iOS senders, an upper case '.HEIC' name gets a JPG suffix:
                                // 'IMG_1.HEIC' keeps its first 6 characters 'IMG_1.' and becomes
                                // 'IMG_1.JPG'. Lower case '.heic' is not matched.
                                if (!TextUtils.isEmpty(name) && name.endsWith(".HEIC")) {
                                    name = name.substring(0, name.length() - 4) + "JPG";
                                    downloadData.setName(name);
                                }
                            }
                        }
                    }
                    // 将要传输的文件的持续进度条信息存入数据库
                    TransferProgressCacheManager.getInstance().generateReceiveGroupProgressData(transferAsk);
                    // 将传输的记录存入记录列表
                    writeTransferRecord.writeSessionRecord(ProgressDataType.receive, transferAsk.getGroupId(), transferAsk.getTotalCount(), transferAsk.getTotalSize(), transferAsk.getFileType(), wifiConnectionData);
                    writeTransferRecord.writeTransferHistoryRecord(ProgressDataType.receive, transferAsk.getFileType(), transferAsk.getGroupId(), downloadDatas);
                    // The items were renamed in place above, so the history record and the JSON
                    // given to PhoneService both carry the new names. PhoneService receives the
                    // whole ask as JSON.
                    PhoneService.enqueueWork(FastTransJson.toJson(transferAsk));
                });
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogMessagerUtil.info(getClass(), "..........onResume..........");

        // Android 13 and later need a runtime grant before notifications can be posted; request
        // code 22 is used for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 22);
            }
        }
        // switching is set by a SwitchEventMessage for position 1 that does not come from position
        // 1. The next resume clears it and brings the home tab back.
        if (switching) {
            switching = false;
            switchClick(0);
        }
        // the Explore tab shows again: a screen it opened may have deleted what it counts
        if (getFragment() instanceof ExploreFragment) {
            EventBusSendMsg.post(new LoadClassifyDataAgainEventMessage());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 22);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The floating window created in onCreate is attached to this activity every time it
        // starts.
        FloatingView.get().attach(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // closeAppData is guarded by appClosed, so cleanup already done by exit() is not repeated.
        closeAppData();
    }

    /**
     * 关闭app时进行的数据操作
     */
    private void closeAppData() {
        if (appClosed) {
            return;
        }
        appClosed = true;
        // All cleanup shares one try block: if a step throws, the steps after it are skipped and
        // the exception is only printed.
        try {
            EventBusSendMsg.post(new CloseNotificationMessage());
            disConnect();
            LogMessagerUtil.logDebug(TAG, "main activity destory");
            registerBroadcast.unregister();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            // Clearing the three connection observers and detaching the network observer stops
            // them from posting into this activity after it is gone.
            ConnectionManager.getInstance().setConnectionObserver(null);
            WebsocketClient.getInstance().setConnectionObserver(null);
            BeatManager.getInstance().setBeatObserver(null);
            NetWorkChangeNotifyManager.getInstance().detach(internetObserver);
            unbindService(radarServiceConnection);
            FloatingView.get().getView().destroyFloatWindow();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppInstallOrUnInstallEventMessage message) {
        ApkInstallOrUnInstall apkInstallOrUnInstall = new ApkInstallOrUnInstall();
        // Install events carry a file path in target, and uninstall events carry a package name.
        if (message.isInstall()) {
            XapkInstaller xapkInstaller = new XapkInstaller();
            // An XAPK file is unzipped into a new folder next to the archive, named by a fresh
            // GUID, and then installed as one session. An unzip failure is only printed, and
            // installXapk still runs on whatever was extracted.
            if (xapkInstaller.xapk(message.getTarget())) {
                String dir = new File(message.getTarget()).getParent() + "/" + GenerateUniqueId.getGuid();
                try {
                    new File(dir).mkdir();
                    xapkInstaller.unzip(message.getTarget(), dir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                installXapk(dir);
            } else {
                int cn = message.getInstallApkRequestCode();
                // The path is stored under its request code before the installer starts, so
                // onActivityResult can remove it when the result with that code returns.
                appUrls.put(cn, message.getTarget());
                apkInstallOrUnInstall.installAppCallback(this, message.getTarget(), cn);
            }
        } else {
            // Uninstall goes through case 1 of the handler, with the package name in the bundle,
            // so it runs later from the message queue and not inside this event call.
            Message uninstallMessage = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("packageName", message.getTarget());
            uninstallMessage.setData(bundle);
            uninstallMessage.what = 1;
            handler.sendMessage(uninstallMessage);
        }
    }

    // 安装解压后的xapk目录中的apk
    private void installXapk(String dir) {
        // PackageInstaller sessions need Android 5.0, so older versions only get a toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(this, "暂时不支持安装,请更新到Android 5.0及以上版本", Toast.LENGTH_SHORT).show();
            return;
        }
        // Session work runs on a background executor, and a new one is created for each call.
        // Each install keeps its own session, so two installs started together do not mix.
        Executors.newSingleThreadExecutor().execute(() -> {
            PackageInstaller.Session session = null;
            try {
                session = initSession();
                File dirFile = new File(dir);
                // Every .apk file in the folder is written into the same session, so all of them
                // are installed together. manifest.json only supplies the package name.
                for (File f : dirFile.listFiles()) {
                    if (f.isFile() && f.getName().endsWith(".apk")) {
                        addApkToInstallSession(f.getAbsolutePath(), session);
                    } else if (f.isFile() && f.getName().equals("manifest.json")) {
                        String json = FileUtil.getFile(f.getAbsolutePath(), false);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String packageName = jsonObject.getString("package_name");
                            // The saved 'main_apk' path (folder, package name and '.apk') is the
                            // file onNewIntent installs again if the confirmation screen cannot be
                            // launched.
                            SavePreference.save(this, "main_apk", f.getParent() + "/" + packageName + ".apk");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The commit happens only after every file is written. An IOException on any file
                // abandons the session instead; other exceptions are not caught here.
                commitSession(session);
            } catch (IOException e) {
                e.printStackTrace();
                abandonSession(session);
            }

        });
    }

    // 初始化安装session
    private PackageInstaller.Session initSession() throws IOException {
        // MODE_FULL_INSTALL makes the staged APKs replace any existing APKs of the target app. The
        // session id is used only to open the session.
        PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int sessionId = packageInstaller.createSession(sessionParams);
        return packageInstaller.openSession(sessionId);
    }

    // 把apk写入安装session
    private void addApkToInstallSession(String apkPath, PackageInstaller.Session session) throws IOException {
        File apkFile = new File(apkPath);
        String path = apkFile.getName();
        long fileSize = apkFile.length();
        // Each APK is written under its own file name, starting at offset 0, with its full length
        // declared in advance.
        OutputStream out = session.openWrite(path, 0, fileSize);
        try (InputStream in = new BufferedInputStream(new FileInputStream(apkPath))) {
            byte[] buffer = new byte[16384];
            int n;
            // read returns -1 at end of file, which ends the loop. The session stream is closed in
            // finally even when copying fails, and the exception then reaches installXapk, which
            // abandons the session.
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    // 提交session，安装结果通过onNewIntent返回
    private void commitSession(PackageInstaller.Session session) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(PACKAGE_INSTALLED_ACTION);
        // From Android 12 a PendingIntent must state whether it is mutable. It is mutable here so
        // the installer can add the status extras that onNewIntent reads.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        IntentSender statusReceiver = pendingIntent.getIntentSender();
        session.commit(statusReceiver);
        // Closing after the commit only releases this handle; the install carries on and reports
        // through the PendingIntent.
        session.close();
    }

    // 放弃session
    private void abandonSession(PackageInstaller.Session session) {
        // session is null when initSession itself failed, so there is nothing to abandon.
        if (session != null) {
            session.abandon();
            session.close();
        }
    }

    /**
     * Bound in onCreate with BIND_AUTO_CREATE and unbound in closeAppData. Once connected, every
     * UDP broadcast the radar service receives is reposted to EventBus.
     */
    private ServiceConnection radarServiceConnection = new ServiceConnection() {
        // 服务连接之后开启接收广播消息的方法
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            radarService = ((RadarService.RadarBinder) service).getService();
            radarService.startReceiveUdpBroadcast(EventBusSendMsg::post);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service connection is lost; the reference is dropped, and this class
            // does not bind again.
            radarService = null;
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without PACKAGE_INSTALLED_ACTION are ignored. Without extras, the status stays
        // -100, which matches no installer status constant and falls to the default log.
        Bundle extras = intent.getExtras();
        if (PACKAGE_INSTALLED_ACTION.equals(intent.getAction())) {
            int status = -100;
            String message = "";
            if (extras != null) {
                status = extras.getInt(PackageInstaller.EXTRA_STATUS);
                message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
            }
            switch (status) {
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    // 这不是最终状态，需要用EXTRA_INTENT启动Intent，让用户同意或拒绝安装
                    try {
                        // If the extras or the confirmation intent are missing, this throws and
                        // the catch below runs the fallback.
                        Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
                        if (targetsOwnPackage(confirmIntent)) {
                            LogMessagerUtil.logDebug(TAG, "Ignored installer confirmation targeting own package");
                            break;
                        }
                        // The URI grant flags are cleared from the confirmation intent before it
                        // is started, so no URI permissions go along with it.
                        confirmIntent.setFlags(confirmIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        startActivity(confirmIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Fallback: posts a fresh install event for the saved main APK path with a
                        // new request code, which goes through
                        // onEvent(AppInstallOrUnInstallEventMessage) again.
                        String mainApk = SavePreference.getStr(this, "main_apk");
                        AppInstallOrUnInstallEventMessage event = new AppInstallOrUnInstallEventMessage();
                        event.setInstall(true);
                        event.setTarget(mainApk);
                        event.setInstallApkRequestCode(ServerConfig.getInstance().nextInstallApkRequestCode());
                        EventBusSendMsg.post(event);

                    }
                    break;
                case PackageInstaller.STATUS_SUCCESS:
                    // Application installation succeeded!
                    LogMessagerUtil.logDebug(TAG, "安装成功!");

                    break;
                case PackageInstaller.STATUS_FAILURE:
                // Every failure status is only logged with the installer's message; nothing is
                // retried.
                case PackageInstaller.STATUS_FAILURE_ABORTED:
                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                case PackageInstaller.STATUS_FAILURE_INVALID:
                case PackageInstaller.STATUS_FAILURE_STORAGE:
                    LogMessagerUtil.logDebug(TAG, "Install failed! " + status + ", " + message);
                    break;
                default:
                    LogMessagerUtil.logDebug(TAG, "Unrecognized status received from installer: " + status);
            }
        }
    }

    // 安装确认界面应由系统安装器提供，不能指向本应用内部的组件
    private boolean targetsOwnPackage(Intent confirmIntent) {
        // If no activity resolves the intent, the result is null, and the intent is then not
        // treated as targeting this app.
        ComponentName target = confirmIntent.resolveActivity(getPackageManager());
        return target != null && getPackageName().equals(target.getPackageName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareApp message) {
        // Opens the shared download URI in whichever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse(message.getDownloadUri());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    // 传输中有文件被跳过时提示用户
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferSkip message) {
        // The skipped count is formatted into the tip string as text.
        Toast.makeText(this, StringUtils.format(getString(R.string.tansfer_skip_tips), String.valueOf(message.getCount())), Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestConnection message) {
        // Incoming connection requests are always refused here. The user sees a compatibility
        // hint, and a deny is sent back.
        if (message != null && message.getWifiConnectionData() != null) {
            Toast.makeText(this, getString(R.string.app_compatibility_hints), Toast.LENGTH_LONG).show();
            cancelRequestConnect(message);
        }
    }

    private void cancelRequestConnect(RequestConnection message) {
        WifiConnectionData wifiConnectionData = message.getWifiConnectionData();
        if (wifiConnectionData == null) {
            return;
        }
        // The same connection data is sent back with the operation set to 'denyConnection'. The
        // reply callback is empty, so the outcome is not checked.
        wifiConnectionData.setOperation("denyConnection");
        RadarClientManager.getInstance().requestConnect(wifiConnectionData, o -> {
        });
    }

    /**
     * Because the subscription is sticky, a RequestOpenHostPot posted before this activity
     * registered is delivered as soon as it registers at the end of onCreate.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(RequestOpenHostPot message) {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", "open_ble_connect");
        intent.putExtra("data", message.getDeviceName());
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FactoryResetMessage message) {
        // 还原出厂设置
        DeviceFactorySettings.getInstance(this).onActivate();
    }

    /**
     * 处理连接状态变化；
     *
     * @param connectEventMessage 连接状态消息；
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage connectEventMessage) {
        // The event carries the state as JSON built by onConnectStateChanged, and it is parsed
        // back here before ConnectStateChanged handles it.
        NotifyConnectData notifyConnectData = FastTransJson.fromToJson(connectEventMessage.getJsonMessage(), NotifyConnectData.class);
        new ConnectStateChanged().handle(notifyConnectData);
        //显示通知消息到通知栏；
        if (notifyConnectData.isConnect()) {
            //连接成功后保持屏幕点亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            NotificationChannelService.startService(this);
            // On connect, the title becomes the remote device name. It is kept after a disconnect,
            // so the disconnect prompt and the home tab can still name that device.
            titleName = RemoteServerConfig.getInstance().getDeviceName();
            topLine.setVisibility(View.GONE);
            if (getFragment() instanceof HomeFragment) {
                ((HomeFragment) getFragment()).changeConnected(true, titleName);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            EventBusSendMsg.post(new CloseNotificationMessage());
            if (getFragment() instanceof HomeFragment)
                ((HomeFragment) getFragment()).changeConnected(false, titleName);
            ServerConfig.toastContact = false;
            topLine.setVisibility(View.VISIBLE);
            disconnectPrompt(notifyConnectData);
        }
    }

    //断开连接提示
    private void disconnectPrompt(NotifyConnectData notifyConnectData) {
        // Heartbeat timeouts set isBeatCheckDisConnect, so they get only a toast naming the
        // device. Every other disconnect opens DialogActivity in 'open_five_star' mode with the
        // device name.
        if (!notifyConnectData.isBeatCheckDisConnect()) {
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("type", "open_five_star");
            intent.putExtra("data", titleName);
            startActivity(intent);
        } else {
            String str = getString(R.string.toast_be_disconnect);
            str = StringUtils.format(str, titleName);
            Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanQrcodeEventMessage scanQrcodeEventMessage) {
        handleQrcodeResult(scanQrcodeEventMessage.getResult(), scanQrcodeEventMessage.isBluetooth());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressData progressData) {
        if (progressData == null) {
            return;
        }

        if (progressData.getType() == ProgressDataType.receive) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchEventMessage switchEventMessage) {
        // Traced cases: position 1 from 1 switches to tab 1 at once. Position 1 from 0 sets
        // switching and also switches to tab 1 now, and the next onResume returns to tab 0.
        // Position 1 from any other value only sets switching. Position 0 from 0 switches to tab
        // 0, and any other pair does nothing.
        if (switchEventMessage.getPosition() == 1) {
            if (switchEventMessage.getFrom() == 1) {
                switchClick(1);
            } else {
                switching = true;
            }
        }
        if (switchEventMessage.getFrom() == 0 && (switchEventMessage.getPosition() == 0 || switchEventMessage.getPosition() == 1)) {
            switchClick(switchEventMessage.getPosition());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPlayFloatEventMessage musicPlayFloatEventMessage) {
        // 视频、音乐播放显示悬浮按钮
        if (musicPlayFloatEventMessage.isExistShow()) {
            // isExistShow means a window already exists and only its visibility changes. Otherwise
            // a show request creates the window if needed, and a hide request does nothing.
            FloatingView.get().getView().controlMusicPlayFloatWindow(musicPlayFloatEventMessage.isShow(), this);
        } else if (musicPlayFloatEventMessage.isShow()) {
            if (FloatingView.get().getView() == null) {
                FloatingView.get().add();
            }
            FloatingView.get().getView().showWindows();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BluetoothConnection bluetoothConnection) {
        // Ignored unless a QR code text is present.
        if (bluetoothConnection != null && !TextUtils.isEmpty(bluetoothConnection.getQrCode())) {
            // 通知已收到连接请求
            EventBusSendMsg.post(new ReceiveConnectionRequest());
            // With a dialog, DialogActivity handles the code. Without one, the code is reposted as
            // a scan result, so onEvent(ScanQrcodeEventMessage) handles it like a scanned code.
            if (bluetoothConnection.isShowConnectDialog()) {
                Intent intent = new Intent(this, DialogActivity.class);
                intent.putExtra("type", "open_bluetooth_connect");
                intent.putExtra("data", bluetoothConnection.getQrCode());
                startActivity(intent);
            } else {
                ScanQrcodeEventMessage scanQrcodeEventMessage = new ScanQrcodeEventMessage();
                scanQrcodeEventMessage.setResult(bluetoothConnection.getQrCode());
                EventBusSendMsg.post(scanQrcodeEventMessage);
            }
        }
    }

    private void initData() {
        appUrls = new HashMap<>();
        // Service state changes from RegisterBroadcast are forwarded to connected clients on a
        // background run. Only '902' and '903' are forwarded, each unchanged, and any other state
        // is dropped.
        registerBroadcast = new RegisterBroadcast(this, message -> new RxJavaUtil<>().syncRun("", o -> {
            switch (message.getServiceState()) {
                case "902":
                    ConnectionManager.getInstance().sendMessageToClient("902");
                    break;
                case "903":
                    ConnectionManager.getInstance().sendMessageToClient("903");
                    break;
            }
        }));
        // Starts on the home tab. initFragment must run here, before setFirstPage reads the list.
        fragmentPosition = 0;
        initFragment();
    }


    private void initView() {
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.dl_nav);
        drawerLayoutContent = findViewById(R.id.dl_content);
        menuImgBtn = findViewById(R.id.main_menu);
        // The menu button starts selected, and the home tab's text and icon start selected to
        // match position 0.
        menuImgBtn.setSelected(true);
        VLeft = findViewById(R.id.tab_home);
        VRight = findViewById(R.id.tab_local);
        (findViewById(R.id.tv_first_page)).setSelected(true);
        (findViewById(R.id.img_first_page)).setSelected(true);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.connect);
        topLine = findViewById(R.id.top_line);
        setListener();

    }

    private void setListener() {
        drawerLayoutContent.setCallBack(new DrawerLayoutContent.CallBack() {
            @Override
            public void close() {
                drawerLayout.closeDrawers();
            }
        });
        menuImgBtn.setOnClickListener(v -> {
            // The tag holds the Boolean last set by onEvent(PhoneToPhoneMode), which is true while
            // phone to phone mode is on. On the home tab that makes this button leave the mode; in
            // every other case it opens the drawer if the drawer is closed.
            if (menuImgBtn.getTag() != null && (Boolean) menuImgBtn.getTag() && fragmentPosition == 0) {
                // 退出手机互传模式
                menuImgBtn.setImageResource(R.drawable.selecter_mainmenu);
                menuImgBtn.setTag(null);
                // This post also reaches this activity's own PhoneToPhoneMode handler, which then
                // stores false in the tag.
                EventBusSendMsg.post(new PhoneToPhoneMode(false));
                return;
            }
            if (!drawerLayout.isDrawerOpen(drawerLayoutContent)) {
                drawerLayout.openDrawer(drawerLayoutContent);
            }
        });
    }

    public void disConnect() {
        CConnectModel cConnectModel = new CConnectModel();
        cConnectModel.disConnect();
    }

    private void getScreenRect() {
        // The screen size in pixels of the default display is stored in MediaConfig each time
        // onCreate runs.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        MediaConfig.getInstance().setScreenWidth(screenWidth);
        MediaConfig.getInstance().setScreenHeight(screenHeight);
    }


    /**
     * The observers are kept in fields so each one stays referenced for as long as it is
     * registered.
     */
    private CustomObserver<NotifyConnectData> websocketServerObserver;
    private CustomObserver websocketClientObserver;
    private CustomObserver beatObserver;
    private InternetObserver internetObserver;


    /**
     * 设置连接状态监听观察者
     */
    private void setConnectionObserver() {
        // All three observers repost as ConnectEventMessage, so state handling always runs on the
        // main thread through EventBus. The client and heartbeat observers report code "300", and
        // the heartbeat one also sets the flag that disconnectPrompt checks.
        websocketServerObserver = new CustomObserver<>(o -> {
            // Server notifications are passed on as received, with their own code.
            onConnectStateChanged(o);
        });
        ConnectionManager.getInstance().setConnectionObserver(websocketServerObserver);
        websocketClientObserver = new CustomObserver<>(o -> {
            NotifyConnectData notifyConnectData = new NotifyConnectData();
            notifyConnectData.setCode("300");
            onConnectStateChanged(notifyConnectData);
        });
        WebsocketClient.getInstance().setConnectionObserver(websocketClientObserver);

        beatObserver = new CustomObserver<>(o -> {
            //心跳检测超时；
            LogMessagerUtil.logERROR(TAG, "closed by beat time out");
            NotifyConnectData notifyConnectData = new NotifyConnectData();
            notifyConnectData.setCode("300");
            notifyConnectData.setBeatCheckDisConnect(true);
            onConnectStateChanged(notifyConnectData);
        });
        BeatManager.getInstance().setBeatObserver(beatObserver);
    }

    private void handleQrcodeResult(String result, boolean isBlue) {
        new HandleScanResult().handle(this, result, isBlue);
    }

    private void onConnectStateChanged(NotifyConnectData notifyConnectData) {
        // Serializes the data to JSON and posts it, so onEvent(ConnectEventMessage) handles it on
        // the main thread whichever thread the observer ran on.
        ConnectEventMessage message = new ConnectEventMessage();
        String jsonMessage = FastTransJson.toJson(notifyConnectData);
        message.setJsonMessage(jsonMessage);
        EventBusSendMsg.post(message);
    }

    /**
     * At startup mFragmentContent is null, so nothing is hidden and the home fragment is added.
     */
    private void setFirstPage() {
        Fragment to = getFragment();
        switchFragment(mFragmentContent, to);
    }


    private List<Fragment> mBaseFragmentList;

    /**
     * List order defines positions: 0 is home and 1 is explore. getFragment indexes this list with
     * fragmentPosition.
     */
    private void initFragment() {
        mBaseFragmentList = new ArrayList<>();
        mBaseFragmentList.add(new HomeFragment());
        // 添加发现的Fragment
        mBaseFragmentList.add(new ExploreFragment());
    }

    /**
     * Indices 0 and 1 match the fragment positions set up in initFragment.
     */
    private void initBottomNavigationOnClick() {
        VLeft.setOnClickListener(new MyClickListener(0));
        VRight.setOnClickListener(new MyClickListener(1));
    }

    private class MyClickListener implements View.OnClickListener {
        private int index;

        public MyClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // A tap switches tabs even when that tab is already shown. switchFragment then does
            // nothing, but the tab styling is applied again and the icon still bounces.
            switchClick(index);
            View iconView = findViewById(index == 0 ? R.id.img_first_page : R.id.img_local);
            // The scale keyframes 1, 0.85, 1.16, 0.95 and 1 over 500 ms give a squash and an
            // overshoot that end at normal size.
            ObjectAnimator animationX = ObjectAnimator.ofFloat(iconView, "scaleX", 1f, 0.85f, 1.16f, 0.95f, 1f);
            ObjectAnimator animationY = ObjectAnimator.ofFloat(iconView, "scaleY", 1f, 0.85f, 1.16f, 0.95f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.setDuration(500);
            animatorSet.play(animationX).with(animationY);
            animatorSet.start();

        }
    }

    private Drawable getLeftDrawable(int d) {
        Drawable drawable = getResources().getDrawable(d);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Set by SwitchEventMessage; the next onResume clears it and shows the home tab.
     */
    private boolean switching;

    private void switchClick(int from) {
        // Only positions 0 and 1 exist; getFragment throws for any other index.
        fragmentPosition = from;
        Fragment to = getFragment();
        switchFragment(mFragmentContent, to);
        switch (fragmentPosition) {
            case 0:
                initSelect(new int[]{R.id.tv_first_page, R.id.tv_local}, new int[]{R.id.img_first_page, R.id.img_local});
                tvTitle.setText(R.string.connect);
                break;
            case 1:
                initSelect(new int[]{R.id.tv_local, R.id.tv_first_page}, new int[]{R.id.img_local, R.id.img_first_page});
                tvTitle.setText(R.string.my_resource);
                // 切换到file 页面且用户点击的是返回手机端按钮，不做其他处理。
                if (menuImgBtn.getTag() != null && (Boolean) menuImgBtn.getTag()) {
                    // Only the icon goes back to the menu image. The tag stays true, so phone to
                    // phone mode is still on.
                    menuImgBtn.setImageResource(R.drawable.selecter_mainmenu);
                }
                break;
        }
    }

    private void switchFragment(Fragment from, Fragment to) {
        // Switching to the fragment already shown does nothing. A fragment is added on first use
        // and only shown after that, so each tab keeps its state while hidden. The explore tab is
        // asked to reload only when shown again, not when it is first added.
        if (from != to) {
            mFragmentContent = to;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                if (from != null) {
                    ft.hide(from);
                }
                if (to != null) {
                    ft.add(R.id.fl_content, to).commit();
                }
            } else {// 隐藏当前的fragment，显示下一个
                if (from != null) {
                    ft.hide(from);
                }
                if (to != null) {
                    ft.show(to).commit();
                }
                if (to instanceof ExploreFragment) {
                    EventBusSendMsg.post(new LoadClassifyDataAgainEventMessage());
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneToPhoneMode phoneToPhoneMode) {
        // isExits true stores true in the tag and shows the back icon; false stores false and
        // restores the menu icon.
        menuImgBtn.setTag(phoneToPhoneMode.isExits());
        menuImgBtn.setImageResource(phoneToPhoneMode.isExits() ? R.mipmap.back : R.drawable.selecter_mainmenu);
    }

    private void initSelect(int[] tvs, int[] imageviews) {
        // The first id in each array is the selected tab, which gets green text and a selected
        // icon; every later id is greyed and deselected. tvs needs at least as many entries as
        // imageviews.
        findViewById(imageviews[0]).setSelected(true);
        TextView tv = findViewById(tvs[0]);
        tv.setTextColor(Color.parseColor("#43bf53"));
        for (int i = 1; i < imageviews.length; i++) {
            TextView t = findViewById(tvs[i]);
            t.setTextColor(Color.parseColor("#999999"));
            findViewById(imageviews[i]).setSelected(false);
        }

        // One second later, the home fragment, if it is in front, is refreshed with the current
        // connection state and title. The Handler uses the looper of the calling thread, here the
        // main thread.
        new Handler().postDelayed(() -> {
            if (getFragment() instanceof HomeFragment) {
                ((HomeFragment) getFragment()).changeConnected(RemoteServerConfig.getInstance().isConnectState(),
                        titleName);
            }
        }, 1000);
    }

    public Fragment getFragment() {
        return mBaseFragmentList.get(fragmentPosition);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is offered to the current fragment first, and the double press exit starts only
            // when the fragment returns true. For back, this method always returns false and does
            // not call super.
            boolean isStartActivity = ((BaseFragment) getFragment()).onKeyDown(keyCode, event);
            if (isStartActivity) {
                exit();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // First press: isExit is set, the exit toast shows for 2000 ms, and case 2 of the handler
        // clears the flag after 2000 ms. A second press inside that window runs the cleanup,
        // finishes and ends the process with System.exit(0).
        if (!isExit) {
            isExit = true;
            ShowMyToast(Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.exit_software),
                    Toast.LENGTH_LONG), 2000);
            handler.sendEmptyMessageDelayed(2, 2000);
        } else {
            closeAppData();
            finish();
            System.exit(0);
        }
    }

    public void ShowMyToast(final Toast toast, final int cnt) {
        // The first timer shows the toast at once and then every 3000 ms, and the second timer
        // cancels both after cnt ms. With cnt 2000, as exit() passes, the toast is shown once at 0
        // ms and cancelled at 2000 ms, before any repeat.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        new Timer().schedule(new TimerTask() {
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, cnt);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogMessagerUtil.logInformation(getClass().getName(), "..........onStop..........");
    }

    /**
     * Static, so the pending exit state is shared by every MainActivity instance and outlives this
     * one.
     */
    private static boolean isExit = false;
    /**
     * Created in the field initializer on the main thread, so its messages run there. Case 1
     * uninstalls the package named in the bundle, and case 2 ends the exit window. Returning false
     * lets Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(message -> {
        switch (message.what) {
            case 1:
                ApkInstallOrUnInstall install = new ApkInstallOrUnInstall();
                install.uninstall(MainApplication.getContext(), message.getData().getString("packageName"));
                break;
            case 2:
                isExit = false;
                break;
        }
        return false;
    });

}
