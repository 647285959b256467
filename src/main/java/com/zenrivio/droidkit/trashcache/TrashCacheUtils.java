/*
 * Walks external storage recursively on the calling thread and reports matching entries through a
 * static callback. startScan stores the mode and callback in static fields before scan begins.
 * isCache reads the mode to decide each match: by name keywords in cache mode, or by size above
 * minsize in big mode. Matching directories are handed from scan to addTrashForDirectory, which
 * reports their contents. Because all state is static, setMinsize must be called before a big
 * scan, and a second scan started meanwhile replaces the mode and callback of the first.
 */
package com.zenrivio.droidkit.trashcache;

import android.os.Environment;

import com.zenrivio.droidkit.util.log.LogMessagerUtil;

import java.io.File;

public class TrashCacheUtils
{
	public static TaskType taskType;

	public static CallBack callBack;

	/**
	 * Size threshold in bytes for big mode, and a file must be strictly larger to match. Left at
	 * 0, every non-empty file matches.
	 */
	public static long minsize;

	public interface CallBack
	{
		void find(String filePath, long size);
	}

	public static void startScan(TaskType taskType , CallBack callBack)
	{
		TrashCacheUtils.callBack = callBack;
		TrashCacheUtils.taskType = taskType;
		scan(Environment.getExternalStorageDirectory());
	}

	public static void setMinsize(long minsize)
	{
		TrashCacheUtils.minsize = minsize;
	}

	private static void scan(File file)
	{
		if (file == null) {
			return;
		}
		// Only reached when the start path is itself a file; both modes report it the same way.
		if (file.isFile() && isCache(file)) {
			if (taskType == TaskType.cache) {
				callBack.find(file.getAbsolutePath(), file.length());
			}
			else if (taskType == TaskType.big) {
				callBack.find(file.getAbsolutePath(), file.length());
			}
		}
		else if (file.isDirectory() && file.listFiles() != null) {
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.isDirectory()) {
					// In big mode isCache accepts every directory, so each child directory of the
					// root goes straight to addTrashForDirectory and scan never recurses. In cache
					// mode only name-matched directories are handed off, and the rest are searched
					// further.
					if (isCache(f)) {
						addTrashForDirectory(f);
					}
					else {
						scan(f);
					}
				}
				else if (f.isFile() && isCache(f)) {
					if (taskType == TaskType.cache) {
						callBack.find(f.getAbsolutePath(), f.length());
					}
					else if (taskType == TaskType.big) {
						// Only files directly under the root reach this log, since in big mode
						// deeper files are reported by addTrashForDirectory.
						String fileName = f.getName();
						long fileSize = f.length();
						LogMessagerUtil.debug(TrashCacheUtils.class, "big file : " + fileName + " , size : " + fileSize);
						callBack.find(f.getAbsolutePath(), f.length());
					}
				}
			}
		}
	}

	// Reports a matched directory (in cache mode) and, recursively, the files inside it
	private static void addTrashForDirectory(File file)
	{
		// In cache mode the directory itself is reported first, with File.length of a directory,
		// then every file below it whatever its name. In big mode only files over minsize are
		// reported.
		if (file.isDirectory()) {
			if (taskType == TaskType.cache) {
				callBack.find(file.getAbsolutePath(), file.length());
			}
			if (file.listFiles() != null) {
				File[] files = file.listFiles();
				for (File f : files) {
					if (f.isFile()) {
						if (taskType == TaskType.cache) {
							callBack.find(f.getAbsolutePath(), f.length());
						}
						else if (taskType == TaskType.big) {
							// Files of minsize bytes or less are skipped, while subdirectories are
							// still walked below.
							if (!isCache(f)) {
								continue;
							}
							else {
								callBack.find(f.getAbsolutePath(), f.length());
							}
						}
					}
					else {
						addTrashForDirectory(f);
					}
				}
			}
		}
	}

	// cache: name looks like trash; big: directory or file larger than minsize
	private static boolean isCache(File f)
	{
		if (taskType == TaskType.cache) {
			String name = f.getName().toLowerCase();
			if (name.contains("cache") || name.contains("tmp") 
					|| name.contains("rubbish") || name.contains("garbage") 
					|| name.contains("waste") || name.contains("refuse") 
					|| name.contains("trash") || name.contains("dump") 
					|| name.contains("breeze") || name.contains("dust")
					|| name.contains("raffle") || name.contains("debris")
					|| name.contains("juke") || name.contains("offal")
					|| name.contains("junk") || name.contains("provisional")
					|| name.contains("interim") || name.contains("snap")
					|| name.contains("overdue") || name.contains("expire")
					|| name.endsWith(".apk") || name.contains("temp")) {
				return true;
			}
			else {
				return false;
			}
		}
		else if (taskType == TaskType.big) {
			if (f.isDirectory()) {
				return true;
			}
			else {
				long fileSize = f.length();
				// Example with minsize 1048576: a 1048576-byte file returns false and a
				// 1048577-byte file returns true.
				if (fileSize <= minsize) {
					return false;
				}
				else {
					return true;
				}
			}
		}
		// Reached when taskType is null, for example when startScan was given null, so nothing
		// matches.
		return false;
	}

}
