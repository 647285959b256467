/*
 * Builds AppInfo records for installed packages, each with a PNG thumbnail cached under preview in
 * the app's external cache directory. getAppInfo walks getInstalledPackages(0), skipping entries
 * without a versionName and this app itself. For an app with no cached thumbnail, it renders the
 * icon by re-reading the installed source APK through getApkIconDrawable and drawableToBitmap,
 * then writes the compressed PNG with FileUtil.saveFile. Sizes come from getApkSize, which reads
 * the package's public source file.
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

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppQuery {
    /**
     * 安装或卸载的应用列表
     *
     * @param flag
     * @return
     */
    public List<AppInfo> getAppInfo(List<String> flag) {
        List<AppInfo> appDatas = new ArrayList<>();
        // A null flag is treated as empty, which means no filtering: every installed app with a
        // versionName is kept, system ones included, except this app.
        if (flag == null) {
            flag = new ArrayList<>();
        }
        Context context = MainApplication.getContext();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages;
        try {
            packages = packageManager.getInstalledPackages(0);
        } catch (Exception e) {
            LogMessagerUtil.logERROR("AppQuery", "query apk list ex:" + e.getMessage());
            return null;
        }
        for (PackageInfo p : packages) {
            if (p.versionName == null)
                continue;
            if (p.packageName.equals(context.getPackageName()))
                continue;
            int isSystem = (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM);
            // E.g. with flag ["com.a"], a user app com.a is kept, while a system app named com.a,
            // or any package not listed, is skipped.
            if ((isSystem != 0 && !flag.isEmpty()) || (!flag.isEmpty()) && !flag.contains(p.packageName)) //列表非空时，只保留列表中的非系统应用
                continue;
            String apkName = p.applicationInfo.loadLabel(packageManager).toString();
            AppInfo appInfo = new AppInfo();
            appInfo.setId(p.applicationInfo.uid);
            appInfo.setPackageName(p.packageName);
            appInfo.setName(apkName);
            appInfo.setVersionName(p.versionName);
            appInfo.setVersionCode(p.versionCode);
            String originUrl = p.applicationInfo.sourceDir;
            appInfo.setUrl(originUrl);
            appInfo.setFlag(isSystem);
            // Thumbnails are cached at <external cache>/preview/<package>.thumb and generated only
            // when that file is missing, so later calls reuse it.
            String thumbnailPath = String.format("%s/preview/%s",MainApplication.getContext().getExternalCacheDir().getAbsolutePath(),appInfo.getPackageName() + ".thumb");
            appInfo.setThumbnail(thumbnailPath);
            File thumbnail = new File(thumbnailPath);
            if (!thumbnail.exists()) {
                // The installed sourceDir is parsed as an archive in order to load its icon.
                Bitmap apkIcon = getApkIconBitmap(appInfo.getUrl());
                if (apkIcon != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    apkIcon.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] bytes = byteArrayOutputStream.toByteArray();
                    apkIcon.recycle();
                    FileUtil.saveFile(appInfo.getThumbnail(), bytes);
                } else {
                    // Without an icon the thumbnail field is null, instead of pointing at a file
                    // that was never written.
                    appInfo.setThumbnail(null);
                }
            }
            try {
                // A failed size lookup is only printed, and the app is still listed.
                appInfo.setSize(getApkSize(MainApplication.getContext(), p.packageName));
            } catch (Exception e) {
                e.printStackTrace();
            }
            appDatas.add(appInfo);
        }
        return appDatas;
    }

    public Bitmap getApkIconBitmap(String path) {
        Drawable drawable = getApkIconDrawable(path);
        if (drawable == null) {
            return null;
        }
        return drawableToBitmap(drawable);
    }

    /**
     * Renders the same way as ApkQuery.drawableToBitmap. It returns a BitmapDrawable's own bitmap;
     * other drawables are drawn at their intrinsic size, with a fallback for drawables that report
     * no size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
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
     * Points the archive's ApplicationInfo at its own file so loadIcon can read resources from it.
     * Returns null when the file doesn't parse or loading runs out of memory.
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
     * Length in bytes of the file at publicSourceDir; throws NameNotFoundException for a package
     * that isn't installed.
     */
    private long getApkSize(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appinfo = pm.getApplicationInfo(packageName, 0);
        String sourceDir = appinfo.publicSourceDir;
        return new File(sourceDir).length();
    }
}
