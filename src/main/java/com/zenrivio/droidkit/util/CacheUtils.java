/*
 * Measures and clears three cache locations: the app's internal cache, its external cache and the
 * system download cache directory. getCacheSize adds up FileUtil.getFolderSize for each and logs
 * the three parts. clearCache hands each path to FileUtil.deleteFolder.
 */
package com.zenrivio.droidkit.util;

import android.content.Context;
import android.os.Environment;

import com.zenrivio.droidkit.util.log.LogMessagerUtil;

public class CacheUtils
{
	public static long getCacheSize(Context context)
	{
		long getCacheDir = FileUtil.getFolderSize(context.getCacheDir());
		long getExternalCacheDir = FileUtil.getFolderSize(context
				.getExternalCacheDir());
		long getDownloadCacheDirectory = FileUtil.getFolderSize(Environment
				.getDownloadCacheDirectory());

		LogMessagerUtil.info(CacheUtils.class, "getCacheDir=" + getCacheDir);
		LogMessagerUtil.info(CacheUtils.class, "getExternalCacheDir="
				+ getExternalCacheDir);
		LogMessagerUtil.info(CacheUtils.class, "getDownloadCacheDirectory="
				+ getDownloadCacheDirectory);
		return getCacheDir + getExternalCacheDir + getDownloadCacheDirectory;
	}

	public static void clearCache(Context context)
	{
		FileUtil.deleteFolder(context.getCacheDir().getAbsolutePath());
		// getExternalCacheDir returns null when shared storage is unavailable, and in that case
		// this folder is skipped.
		if (context.getExternalCacheDir() != null) {
			FileUtil.deleteFolder(context.getExternalCacheDir().getAbsolutePath());
		}
		FileUtil.deleteFolder(Environment.getDownloadCacheDirectory().getAbsolutePath());
	}

}
