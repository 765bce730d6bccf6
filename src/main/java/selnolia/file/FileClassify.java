/*
 * Declares extension-based category tests. Each takes an extension without its dot and reports
 * whether it belongs to that category.
 */
package selnolia.file;

public interface FileClassify
{
	boolean isMusic(String ext);

	boolean isMovie(String ext);
	
	boolean isPic(String ext);

	boolean isText(String ext);

	boolean isApk(String ext);

	boolean isPdf(String ext);

	boolean isWord(String ext);

	boolean isExcel(String ext);

	boolean isPpt(String ext);

	boolean isHtml(String ext);

    boolean isZip(String ext);
}
