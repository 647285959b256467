/*
 * Reads installed packages and APK files through the PackageManager and turns them into
 * AppMetaData or AppHistoryBean records, icon bytes and bitmaps. The installed-app queries call
 * getInstalledPackages(0), skip entries without a versionName, and fill in name, version, source
 * path, a download URL and the APK size read from the package's public source file. Icons are
 * rendered by drawableToBitmap, which handles both installed packages and APK archives that
 * getApkIconDrawable points at their own file. The typed list methods round-trip their results
 * through JSON to produce the caller's AppMetaData subtype. The class holds no state apart from
 * its log tag.
 */
package com.zenrivio.droidkit.model.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.sqlite.model.AppHistoryBean;
import com.zenrivio.droidkit.util.BitmapSampler;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ApkQuery {
    private static final String TAG = ApkQuery.class.getCanonicalName();

    public ApkQuery() {
    }

    /**
     * Returns this app's own entry, or null when the package query fails or its package isn't
     * found. Unlike the list methods it leaves id and flag unset.
     */
    public AppMetaData getMe() {
        List<AppMetaData> appDatas = new ArrayList<>();
        Context context = MainApplication.getContext();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages;
        try {
            packages = packageManager.getInstalledPackages(0);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query apk list ex:" + e.getMessage());
            return null;
        }
        AppMetaData appData = null;
        for (PackageInfo p : packages) {
            if (p.versionName == null)
                continue;
            if (p.packageName.equals(context.getPackageName())) {
                String apkName = p.applicationInfo.loadLabel(packageManager)
                        .toString();
                appData = new AppMetaData();
                appData.setPackageName(p.packageName);
                appData.setName(apkName);
                appData.setVersionName(p.versionName);
                appData.setVersionCod(p.versionCode);
                String originUrl = p.applicationInfo.sourceDir;
                appData.setUrl(originUrl);
                // The download link is the URL-encoded source path plus a category=download query;
                // the thumbnail link is the package name plus filetype=apk.
                String downloadUrl = UrlUtil.urlEncode(originUrl) + "?category=download";
                appData.setDownloadUrl(downloadUrl);
                String thumbUrl = p.packageName + "?filetype=apk";
                appData.setThumbnailUrl(thumbUrl);
                // A failed size lookup is only printed, and the app is still returned without a
                // size.
                try {
                    appData.setSize(getApkSize(
                            MainApplication.getContext(), p.packageName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                appDatas.add(appData);
                break;
            }
        }
        return appData;
    }

    /**
     * 分享应用的软件
     *
     * @param path
     * @return
     */
    public AppMetaData getShareApp(String path) {
        if (TextUtils.isEmpty(path))
            return null;

        // Matches by substring: the first non-system app whose source path appears anywhere in
        // path wins, so a path with a query appended still matches its sourceDir. System apps and
        // this app are never candidates, because list is called with isAllApp false.
        List<AppMetaData> list = list(AppMetaData.class, false);
        if (list != null) {
            for (AppMetaData applicationBean : list) {
                if (path.contains(applicationBean.getUrl())) {
                    return applicationBean;
                }
            }
        }

        return null;
    }

    /**
     * 响应apk电脑本地列表
     */
    public List<AppHistoryBean> list(String urlPath) {
        try {
            urlPath = URLDecoder.decode(urlPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The path is normalised in steps. E.g. "C:\apps" becomes "/C:\apps", then "/C:/apps",
        // then the drive prefix is cut to give "/apps", and finally it becomes "/DroidKit/apps"
        // under external storage.
        if (!urlPath.startsWith("/") && !urlPath.startsWith("\\")) {
            urlPath = "/" + urlPath;
        }
        while (urlPath.contains("\\")) {
            urlPath = urlPath.replace("\\", "/");
        }
        // Only drive letters C to F are recognised, in either case, and everything up to the first
        // colon is dropped.
        if (urlPath.toUpperCase().contains("C:") || urlPath.toUpperCase().contains("D:") || urlPath.toUpperCase().contains("E:") || urlPath.toUpperCase().contains("F:")) {
            urlPath = urlPath.substring(urlPath.indexOf(":") + 1);
        }
        if (!urlPath.startsWith("/DroidKit")) {
            urlPath = "/DroidKit" + urlPath;
        }

        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + urlPath;
        List<AppHistoryBean> appListData = new ArrayList<>();
        File file = new File(basePath);
        File rootDir = new File(Environment.getExternalStorageDirectory(), "DroidKit");
        // The canonical path must stay inside the DroidKit root. A request such as
        // "/DroidKit/../Android" resolves outside it and gets an empty list.
        if (!isInsideDir(rootDir, file))
            return appListData;
        // Non-directories and directories whose listing fails also give an empty list, not an
        // error.
        if (!file.isDirectory() || file.listFiles() == null)
            return appListData;
        for (File child : file.listFiles()) {
            // APKs are picked out by file name alone, through the MIME map for the name's
            // extension; the file content isn't checked.
            String mime = URLConnection.getFileNameMap().getContentTypeFor(child.getName());
            if ("application/vnd.android.package-archive".equals(mime)) {
                AppHistoryBean beanInfo = new AppHistoryBean();
                beanInfo.setPath(child.getAbsolutePath());
                beanInfo.setSize(child.length());
                beanInfo.setName(child.getName());
                // createTime records when the listing ran, not the file's own timestamp.
                beanInfo.setCreateTime(System.currentTimeMillis());
                PackageManager pm = MainApplication.getContext().getPackageManager();
                // An archive the PackageManager can't parse is still listed, only without a
                // package name.
                PackageInfo info = pm.getPackageArchiveInfo(beanInfo.getPath(), PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    beanInfo.setPackageName(info.packageName);
                }
                appListData.add(beanInfo);
            }
        }

        return appListData;
    }

    /**
     * 已安装的应用列表，isAllApp 为 false 时不含系统应用
     *
     * @param isAllApp
     * @return
     */
    public <T extends AppMetaData> List<T> list(Class<T> clazz, boolean isAllApp) {
        List<AppMetaData> appDatas = new ArrayList<>();
        Context context = MainApplication.getContext();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages;
        try {
            packages = packageManager.getInstalledPackages(0);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query apk list ex:" + e.getMessage());
            // Returns null, not an empty list, when the package query throws; getShareApp checks
            // for this.
            return null;
        }
        for (PackageInfo p : packages) {
            if (p.versionName == null)
                continue;
            if (p.packageName.equals(context.getPackageName()))
                continue;
            // flag is 0 for user apps and FLAG_SYSTEM for system apps. With isAllApp false, system
            // apps are skipped; the raw value is kept in flage.
            int flag = (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM);
            if (flag != 0 && !isAllApp)
                continue;
            String apkName = p.applicationInfo.loadLabel(packageManager)
                    .toString();
            AppMetaData appData = new AppMetaData();
            appData.setId(p.applicationInfo.uid);
            appData.setPackageName(p.packageName);
            appData.setName(apkName);
            appData.setVersionName(p.versionName);
            appData.setVersionCod(p.versionCode);
            String originUrl = p.applicationInfo.sourceDir;
            appData.setUrl(originUrl);
            String downloadUrl = UrlUtil.urlEncode(originUrl) + "?category=download";
            appData.setDownloadUrl(downloadUrl);
            appData.setFlage(flag);
            String thumbUrl = p.packageName + "?filetype=apk";
            appData.setThumbnailUrl(thumbUrl);
            try {
                appData.setSize(getApkSize(
                        MainApplication.getContext(), p.packageName));
            } catch (Exception e) {
                e.printStackTrace();
            }
            appDatas.add(appData);
        }
        // The list is serialized and parsed back as clazz, which is how a List<T> of the caller's
        // AppMetaData subtype is made from plain AppMetaData objects.
        return FastTransJson.fromToListJson(FastTransJson.toJson(appDatas), clazz);
    }

    public <T extends AppMetaData> List<T> list(String flag, Class<T> clazz) {
        // Builds the same records as the list above, plus origin JSON and a Base64 icon. Filtering
        // by flag happens inside each task: "user" keeps non-system apps, "system" keeps system
        // apps, "all" keeps both, and any other value yields an empty list.
        final List<AppMetaData> appDatas = new ArrayList<>();
        Context context = MainApplication.getContext();
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages;
        try {
            packages = packageManager.getInstalledPackages(0);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query apk list ex:" + e.getMessage());
            return null;
        }
        // Tasks are put straight into this queue with add, which throws IllegalStateException once
        // 10000 are waiting.
        int queue_max_size = 10000;
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(50, 100, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(queue_max_size));
        // counts finished tasks, including those whose app is filtered out
        final AtomicInteger finished = new AtomicInteger();
        // size counts only the packages that pass the two checks below, which are the tasks
        // actually submitted. The wait at the end compares it with finished.
        int size = 0;
        for (int i = 0; i < packages.size(); i++) {
            final PackageInfo p = packages.get(i);
            if (p.versionName == null)
                continue;
            if (p.packageName.equals(context.getPackageName()))
                continue;
            size++;
            Runnable aRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        int systemFlag = (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM);
                        if ((systemFlag == 0 && "user".equals(flag))
                                || (systemFlag == 1 && "system".equals(flag))
                                || "all".equals(flag)) {
                            String apkName = p.applicationInfo.loadLabel(packageManager)
                                    .toString();
                            AppMetaData appData = new AppMetaData();
                            appData.setId(p.applicationInfo.uid);
                            appData.setPackageName(p.packageName);
                            appData.setName(apkName);
                            appData.setVersionName(p.versionName);
                            appData.setVersionCod(p.versionCode);
                            String originUrl = p.applicationInfo.sourceDir;
                            appData.setUrl(originUrl);
                            String downloadUrl = UrlUtil.urlEncode(originUrl) + "?category=download";
                            appData.setDownloadUrl(downloadUrl);
                            appData.setFlage(systemFlag);
                            // originData carries the whole PackageInfo serialized as JSON.
                            appData.setOriginData(FastTransJson.toJson(p));
                            Bitmap bitmap = drawableToBitmap(p.applicationInfo.loadIcon(packageManager));
                            // NO_WRAP keeps the Base64 icon on a single line, so it sits inside a
                            // JSON string without line breaks.
                            String thumbnailData = Base64.encodeToString(BitmapSampler.Bitmap2Bytes(bitmap), Base64.NO_WRAP);
                            appData.setThumbnailData(thumbnailData);

                            try {
                                appData.setSize(getApkSize(
                                        MainApplication.getContext(), p.packageName));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            appDatas.add(appData);
                        }
                    } finally {
                        // Counting in finally means a task that throws still counts, so the wait
                        // below can still end.
                        finished.incrementAndGet();
                    }
                }
            };
            // the first task starts the worker thread, which then drains the queue
            if (size == 1)
                threadPoolExecutor.execute(aRunnable);
            else
                threadPoolExecutor.getQueue().add(aRunnable);
        }
        // Spins until every submitted task has run; shutdown then releases the pool's idle worker
        // thread.
        while (size != finished.get()) {

        }
        threadPoolExecutor.shutdown();
        return FastTransJson.fromToListJson(FastTransJson.toJson(appDatas), clazz);
    }


    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap. Unlike
     * drawableToBitmap it has no single-pixel fallback, and Bitmap.createBitmap rejects a
     * non-positive width or height.
     */
    public Bitmap getBitmapIcon(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Returns raw pixels, four bytes per pixel with no image header, e.g. a 48x48 icon gives 9216
     * bytes. A null drawable gives null.
     */
    public byte[] getByteArrayIcon(Drawable drawable) {
        if (drawable != null) {
            final Bitmap bitmap = getBitmapIcon(drawable);
            if (bitmap != null){
                // The buffer is sized from getByteCount, so copyPixelsToBuffer fills it exactly.
                ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());
                bitmap.copyPixelsToBuffer(buf);
                return buf.array();
            }
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator suffix
     * stops a sibling such as "DroidKitOld" from matching "DroidKit". An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Measures the installed package file at publicSourceDir; File.length gives 0 if the file
     * can't be read. A package that isn't installed throws NameNotFoundException, which callers
     * catch.
     */
    private static long getApkSize(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appinfo = pm.getApplicationInfo(packageName, 0);
        String sourceDir = appinfo.publicSourceDir;
        return new File(sourceDir).length();
    }


    /**
     * Synchronized on this instance, so concurrent icon loads through one ApkQuery run one at a
     * time. Returns null when the package isn't installed.
     */
    public synchronized byte[] queryAppIcon(String packageName) {
        PackageManager packageManager = MainApplication.getContext().getPackageManager();
        try {
            Drawable dr = packageManager.getPackageInfo(packageName, 0).applicationInfo.loadIcon(packageManager);
            Bitmap bitmap = drawableToBitmap(dr);
            return BitmapSampler.Bitmap2Bytes(bitmap);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Desc:获取手机已安装的应用的图标drawable
     * <p>
     *
     * @param packageName
     * @return Drawable
     */
    public Drawable queryAppIconDrawable(String packageName) {
        PackageManager packageManager = MainApplication.getContext().getPackageManager();
        Drawable drawable;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            drawable = applicationInfo.loadIcon(packageManager);
            return drawable;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is printed and yields null.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * A BitmapDrawable's own bitmap is returned directly rather than drawn into a new one. Other
     * drawables are drawn at their intrinsic size. Ones that report none, such as a plain
     * ColorDrawable returning -1, need the fallback below, because createBitmap rejects
     * non-positive sizes.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // 单个像素
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * fileId is used as the archive path. Fields are set only when the archive parses; a null or
     * failing parse leaves fileMetaData unchanged apart from a log line.
     */
    private void analyseDiskApk(FileMetaData fileMetaData) {
        String path = fileMetaData.getFileId();
        byte[] icon = getApkIcon(path);
        Context context = MainApplication.getContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo == null)
                return;
            fileMetaData.setApkId(packageInfo.applicationInfo.uid);
            fileMetaData.setPackageName(packageInfo.packageName);
            fileMetaData.setVersion(packageInfo.versionName);
            fileMetaData.setVersionCode(packageInfo.versionCode);
            // The thumbnail URL marks the entry as an on-disk APK with filetype=diskapk.
            fileMetaData.setThumbnailUrl(path + "?filetype=diskapk");
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "get apk detail info ex:" + e.getMessage());
        }
    }

    /**
     * A null list is ignored, and entries are updated in place.
     */
    public void analyseDiskApk(List<FileMetaData> fileList) {
        if (fileList != null) {
            for (FileMetaData fileMetaData : fileList) {
                analyseDiskApk(fileMetaData);
            }
        }
    }

    /**
     * An archive's ApplicationInfo is pointed at its own file through sourceDir and
     * publicSourceDir, so loadIcon can read the icon resource from the uninstalled APK. Returns
     * null for an unparseable file or when loading runs out of memory.
     */
    public Drawable getApkIconDrawable(String path) {
        PackageManager pm = MainApplication.getContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError ex) {
                LogMessagerUtil.logERROR("ApkIconLoader", ex.toString());
            }
        }
        return null;
    }

    /**
     * Null when the archive gives no icon; otherwise the icon is rendered and then encoded by
     * BitmapSampler.Bitmap2Bytes.
     */
    public byte[] getApkIcon(String path) {
        Drawable drawable = getApkIconDrawable(path);
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            return null;
        }
        return BitmapSampler.Bitmap2Bytes(bitmap);
    }

    /**
     * Same lookup as getApkIcon, but returns the bitmap instead of encoded bytes.
     */
    public Bitmap getApkIconBitmap(String path) {
        Drawable drawable = getApkIconDrawable(path);
        if (drawable == null) {
            return null;
        }
        return drawableToBitmap(drawable);
    }
}
