/*
 * Classifies a file as one of the type strings below. A directory is FOLDER; otherwise, the text
 * after the last dot goes to a FileClassifier chosen from BoxModel.sModel. The checks run in a
 * fixed order and the first match wins, so an extension that counts as both audio and video
 * becomes MUSIC. FileTypeTest shows that setting sIsXtreamer on MSTAR makes a .dbs name classify
 * by the extension inside it.
 */
package selnolia.file;

import java.io.File;

import selnolia.model.BoxModel;

/**
 * 按扩展名判断文件类型
 */
public class FileType
{
	public static boolean sIsXtreamer = false;// Xtreamer 的 ".dbs" 文件

	public static final String FOLDER = "folder";
	public static final String MUSIC = "music";
	public static final String MOVIE = "movie";
	public static final String PICTURE = "picture";
	public static final String TEXT = "text";
	public static final String APK = "apk";
	public static final String PDF = "pdf";
	public static final String WORD = "word";
	public static final String EXCEL = "excel";
	public static final String PPT = "ppt";
	public static final String HTML = "html";
	public static final String ZIP = "zip";
	public static final String OTHER = "other";

	public static String getFiletype(File file)
	{
		// isDirectory is false for a path that does not exist, so a missing folder is classified
		// by its name alone.
		if(file.isDirectory())
		{
			return FOLDER;
		}
		String name = file.getName();
		int index = name.lastIndexOf('.');
		// Only the last dot counts: "a.mp3.dbs" gives "dbs", and a name with no dot gives an empty
		// extension. The case is passed on unchanged.
		String ext = index == -1 ? "" : name.substring(index+1);// 没有点时无扩展名
		FileClassifier classifier;
		// A new classifier is built on every call from the current sModel, so a change to sModel
		// takes effect on the next call.
		switch(BoxModel.sModel)
		{
		case BoxModel.RTD1295:
			classifier = new FileClassifier.RTD1295FileClassifier();
			break;
		case BoxModel.MSTAR:
			classifier = new FileClassifier.MstarFileClassifier();
			break;
		default:
			classifier = new FileClassifier();
			break;
		}
		if(classifier.isAudioFile(ext, name)) return MUSIC;
		if(classifier.isMovieFile(ext, name)) return MOVIE;
		if(classifier.isPic(ext)) return PICTURE;
		if(classifier.isText(ext)) return TEXT;
		if(classifier.isApk(ext)) return APK;
		if(classifier.isPdf(ext)) return PDF;
		if(classifier.isWord(ext)) return WORD;
		if(classifier.isExcel(ext)) return EXCEL;
		if(classifier.isPpt(ext)) return PPT;
		if(classifier.isHtml(ext)) return HTML;
		if(classifier.isZip(ext)) return ZIP;
		return OTHER;
	}
}
