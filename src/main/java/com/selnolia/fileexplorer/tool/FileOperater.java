/*
 * Picks the drawable shown as a file's icon. The File overload classifies the file through
 * FileType.getFiletype and then delegates to the String overload, which switches on the returned
 * type constant.
 */
package com.selnolia.fileexplorer.tool;

import com.selnolia.fileexplorer.R;

import java.io.File;

import selnolia.file.FileType;

public class FileOperater {

	/**
	 * 文件类型对应的图标
	 */
	public static int getFileIconResource(File file) {
		return getFileIconResource(FileType.getFiletype(file));
	}

	/**
	 * @param type FileType.getFiletype 返回的类型
	 */
	public static int getFileIconResource(String type) {
		// A String switch throws NullPointerException on null, so type must not be null;
		// getFiletype always returns one of its constants. Any string that matches no case, OTHER
		// included, gets ic_file_other.
		switch (type) {
		case FileType.FOLDER:
			return R.drawable.ic_file_folder;
		case FileType.MUSIC:
			return R.drawable.ic_file_music;
		case FileType.MOVIE:
			return R.drawable.ic_file_movie;
		case FileType.PICTURE:
			return R.drawable.ic_file_picture;
		case FileType.TEXT:
			return R.drawable.ic_file_text;
		case FileType.APK:
			return R.drawable.ic_file_apk;
		case FileType.PDF:
			return R.drawable.ic_file_pdf;
		case FileType.WORD:
			return R.drawable.ic_file_word;
		case FileType.EXCEL:
			return R.drawable.ic_file_excel;
		case FileType.PPT:
			return R.drawable.ic_file_ppt;
		case FileType.HTML:
			return R.drawable.ic_file_html;
		case FileType.ZIP:
			return R.drawable.ic_file_zip;
		default:
			return R.drawable.ic_file_other;
		}
	}
}
