/*
 * Thin wrappers over android.util.Log that put one fixed tag on every warning and error.
 */
package com.selnolia.fileexplorer.tool;

import android.util.Log;

/**
 * 日志输出
 */
public class MyLog {

	private static final String TAG = "FileExplorer";

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}
}
