/*
 * Formats byte counts for display in binary units, with up to two decimals.
 */
package com.selnolia.fileexplorer.tool;

import java.text.DecimalFormat;

public class Utils {

	/**
	 * 把字节数转为 B、KB、MB、GB 显示
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		// Each step divides by a power of 1024. For example, 1023 stays 1023B, 1536 gives 1.5KB,
		// and anything from 1024^3 up is shown in GB.
		if (size < 1024L) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
