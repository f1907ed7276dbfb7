package com.valleto.classes.valleto.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

	/**
	 * %1$s is the used space and %2$s the available space.
	 */
	public static  final String storageInfoFormat = "已占用%1$s, 剩余%2$s可用。";

	private StorageUtils() {
		// Blocks creation of an instance, including through reflection.
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 外置存储剩余可用空间的文字，单位为G、M或K。
	 * @return
	 */
	public static String formatAvailableSpace(){
		long available = StorageUtils.getAvailableBytes(
				StorageUtils.getExternalStoragePath());

		// The comparisons are strict, so exactly 1024^3 bytes shows as "1024M". Division
		// truncates, so 1.9 GiB shows as "1G".
		if(available > 1024*1024*1024){
			return StorageUtils.toGigabytesText(available)+"G";
		}else if(available > 1024*1024){
			return StorageUtils.toMegabytesText(available)+"M";
		}else{
			return StorageUtils.toKilobytesText(available)+"K";
		}
	}


	/**
	 * Converts bytes to gigabytes.
	 *
	 * @param bytes The number of bytes to convert to gigabytes.
	 *
	 * @return A gigabyte representation of the given byte value.
	 */
	public static String toGigabytesText(final long bytes) {
		return (bytes / (1024 * 1024 * 1024)) + "";
	}

	/**
	 * Converts bytes to kilobytes.
	 *
	 * @param bytes The number of bytes to convert to kilobytes.
	 *
	 * @return A kilobyte representation of the given byte value.
	 */
	public static String toKilobytesText(final long bytes) {
		return (bytes / 1024) + "";
	}

	/**
	 * Converts bytes to megabytes.
	 *
	 * @param bytes The number of bytes to convert to megabytes.
	 *
	 * @return A megabyte representation of the given byte value.
	 */
	public static String toMegabytesText(final long bytes) {
		return (bytes / (1024 * 1024)) +"";
	}

	/**
	 * A file size with its unit on a second line: whole GB above 1 GB, whole MB above 1 MB, else
	 * whole KB. For example 5,242,880 bytes gives "5\n MB".
	 */
	public static String toSizeText(final long bytes) {
		if (bytes > 1024 * 1024 * 1024) {
			return toGigabytesText(bytes) + "\n GB";
		} else if (bytes > 1024 * 1024) {
			return toMegabytesText(bytes) + "\n MB";
		} else {
			return toKilobytesText(bytes) + "\n KB";
		}
	}

	/**
	 * Gets the number of available bytes on the storage holding {@code storagePath}: the
	 * external storage if the path lies in it, the data directory otherwise. Four blocks
	 * are held back.
	 *
	 * @return The number of available bytes.
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableBytes(String storagePath) {
		String dataDirectoryPath;

		// The trailing separator on the external path keeps a sibling such as ".../01" from
		// matching ".../0". The mount state is not checked here.
		if (storagePath.startsWith(getExternalStoragePath())) {
			dataDirectoryPath = getExternalStoragePath();
		} else {
			dataDirectoryPath = Environment.getDataDirectory().getAbsolutePath();
		}

		StatFs stats = new StatFs(dataDirectoryPath);
		long availableBlocks;
		long blockSize;
		// The long getters exist only from API 18. Older devices use the int ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stats.getBlockSizeLong();
			// With fewer than four free blocks the result is negative. For example, 1000 free
			// blocks of 4096 bytes give 996 × 4096 = 4,079,616.
			availableBlocks = stats.getAvailableBlocksLong() - 4;
		} else {
			blockSize = stats.getBlockSize();
			availableBlocks = stats.getAvailableBlocks() - 4;
		}
		return availableBlocks * blockSize;

	}

	/**
	 * Returns the absolute path to the directory on the file system where the
	 * root directory (value of the `$ANDROID_ROOT` environment
	 * variable) resides.
	 */
	public static String getRootDirectoryPath(){
		return Environment.getRootDirectory().getAbsolutePath();
	}


	/**
	 * Gets the number of bytes on the external storage of this device, or 0 if the
	 * external storage is not mounted.
	 *
	 * @return The number of bytes on the external storage of this device.
	 */
	@SuppressWarnings("deprecation")
	public static long getTotalBytes() {
		long totalBlocks = 0;
		long blockSize = 0;

		// Returns 0 when not mounted.
		if(!isExternalStorageMounted()) return 0;

		StatFs stats = new StatFs(getExternalStoragePath());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stats.getBlockSizeLong();
			totalBlocks = stats.getBlockCountLong();
			long availableBlocks = stats.getAvailableBlocksLong();
		} else {
			blockSize = stats.getBlockSize();
			totalBlocks = stats.getBlockCount();
			long availableBlocks = stats.getAvailableBlocks();
		}

		return totalBlocks * blockSize;

	}
	/**
	 * Tests to see if the external storage is mounted.
	 * @return {@code true} if the external storage is mounted;
	 *         {@code false} otherwise.
	 */
	public static boolean isExternalStorageMounted() {
		final String state = Environment.getExternalStorageState();

		return state.equals(Environment.MEDIA_MOUNTED);
	}


	/**
	 * Returns the absolute path to the external storage directory, ending with a
	 * file separator.
	 */
	public static String getExternalStoragePath() {
		File file =	Environment.getExternalStorageDirectory();

		String fileAbsolutePath = file.getAbsolutePath();
		// The separator is needed by the prefix test in getAvailableBytes.
		return fileAbsolutePath +File.separator;
	}

	/**
	 * 外置存储已占用与剩余可用空间的文字，单位为G。
	 */
	public static String getStorageUsageText() {
		long totalStorageSpace = StorageUtils.getTotalBytes();
		long availableStorageSpace = totalStorageSpace == 0 ? 0 : StorageUtils.getAvailableBytes(
				StorageUtils.getExternalStoragePath());

		// Available has four blocks held back, so those blocks count as used. For example, total
		// 64 GiB and available 10.5 GiB give used 53.5 GiB.
		long storageUsage = totalStorageSpace - availableStorageSpace;

		// Both values are whole gigabytes, truncated. The second one is the available space, so
		// the example above gives "已占用53, 剩余10可用。".
		String storageUsagePercentage = StorageUtils.toGigabytesText(availableStorageSpace);
		return String.format(storageInfoFormat, StorageUtils.toGigabytesText(storageUsage), storageUsagePercentage);
	}





}
