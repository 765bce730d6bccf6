/*
 * Checks FileType.getFiletype for each box model. BoxModel.sModel and FileType.sIsXtreamer are
 * static, so reset restores them after every test to keep tests independent of order.
 */
package selnolia.file;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import selnolia.model.BoxModel;

public class FileTypeTest {

	@After
	public void reset() {
		BoxModel.sModel = 0;
		FileType.sIsXtreamer = false;
	}

	private static String kind(String name) {
		// The folder does not exist, so isDirectory is false and the name alone decides.
		return FileType.getFiletype(new File("/no/such/dir", name));
	}

	@Test
	public void kindsByExtension() {
		// The temp directory exists, so it must come back as FOLDER.
		assertEquals(FileType.FOLDER, FileType.getFiletype(new File(System.getProperty("java.io.tmpdir"))));
		// Upper-case MP3 is still music, so extensions match regardless of case.
		assertEquals(FileType.MUSIC, kind("song.MP3"));
		assertEquals(FileType.MUSIC, kind("a.m4p"));// 音乐和视频列表都有，先判音乐
		assertEquals(FileType.MOVIE, kind("film.mkv"));
		assertEquals(FileType.PICTURE, kind("x.jpg"));
		assertEquals(FileType.WORD, kind("report.docx"));
		assertEquals(FileType.ZIP, kind("all.rar"));
		assertEquals(FileType.OTHER, kind("mp3"));// 没有点
		// vp9 is not a movie with the default model, but it is with RTD1295.
		assertEquals(FileType.OTHER, kind("clip.vp9"));
	}

	@Test
	public void rtd1295AddsVp9() {
		BoxModel.sModel = BoxModel.RTD1295;
		assertEquals(FileType.MOVIE, kind("clip.vp9"));
		assertEquals(FileType.MOVIE, kind("film.mkv"));
	}

	@Test
	public void mstarXtreamerDbsByInnerExtension() {
		BoxModel.sModel = BoxModel.MSTAR;
		// Without sIsXtreamer, a .dbs name is OTHER. With it, the inner extension decides in
		// either case, and a .dbs name without an inner extension stays OTHER.
		assertEquals(FileType.OTHER, kind("a.mp3.dbs"));
		FileType.sIsXtreamer = true;
		assertEquals(FileType.MUSIC, kind("a.mp3.dbs"));
		assertEquals(FileType.MOVIE, kind("b.mkv.DBS"));
		assertEquals(FileType.OTHER, kind("c.dbs"));
	}
}
