/*
 * Measures and clears the app's cache, which is the internal cache directory plus the external
 * cache directory when external storage is mounted. getCacheSize adds up both trees with
 * getFolderSize and turns the byte total into short text with formatSize. clearCache walks the
 * same two directories with deleteRecursive.
 */
package com.veldato.module.common.ui;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

	/**
	 * 计算cache目录下的所有缓存大小并格式化
	 * 
	 * @param context
	 * @return 格式化后的缓存大小
	 * @throws Exception
	 */
	public static String getCacheSize(Context context) throws Exception {
		long cachesize = getFolderSize(context.getCacheDir());
		// The external cache counts only while storage is mounted; otherwise the total covers just
		// the internal cache.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cachesize += getFolderSize(context.getExternalCacheDir());
		}
		return formatSize(cachesize);
	}

	/**
	 * 清理所有缓存
	 * 
	 * @param context
	 */
	public static void clearCache(Context context) {
		deleteRecursive(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteRecursive(context.getExternalCacheDir());
		}
	}

	/**
	 * Removes children depth-first, because a directory can be deleted only once it is empty. It
	 * stops at the first child that fails and returns false, so the remaining entries stay in
	 * place.
	 */
	private static boolean deleteRecursive(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursive(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * 递归取出文件夹下所有文件大小
	 *
	 * @param file
	 *					要统计的文件夹
	 * @return 字节数
	 * @throws Exception
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		try {
			// For a non-directory or an unreadable path, listFiles gives null. The exception that
			// follows is caught and the sum so far is returned, so such a path counts as 0 bytes.
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				// 如果下面还有文件
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 格式化单位
	 * @param size
	 * @return
	 */
	public static String formatSize(double size) {
		double kiloByte = size / 1024;

		double megaByte = kiloByte / 1024;
		// Uses the first unit whose value stays below 1024 of the next unit and rounds half up to
		// two places. For example, 1536 bytes is 1.5 kilobytes and returns "1.50K", and 5242880
		// bytes returns "5.00M".
		if (megaByte < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
	}

}
