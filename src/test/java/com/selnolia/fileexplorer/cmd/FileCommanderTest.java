/*
 * Exercises FileCommander's static helpers against a temporary folder built before each test: a
 * 5-byte file with a space in its name, a 2-byte hidden file, and a 1000-byte file two folders
 * deep. The expectations spell out its contract. Listing includes hidden entries and gives null
 * for a missing folder. getFile needs a path containing a slash. Sizes add up files recursively.
 * parseFile turns one ls -l style line into a CmdFile subtype or null.
 */
package com.selnolia.fileexplorer.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.fileexplorer.bean.CmdFile;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 经由 stubs/bin 中盒子 ls、df 的替身运行 */
@RunWith(RobolectricTestRunner.class)
public class FileCommanderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;

	@Before
	public void files() throws Exception {
		dir = tmp.getRoot();
		Files.write(new File(dir, "a b.txt").toPath(), "hello".getBytes());
		Files.write(new File(dir, ".hidden").toPath(), "xy".getBytes());
		new File(dir, "sub/deep").mkdirs();
		Files.write(new File(dir, "sub/deep/c.mkv").toPath(), new byte[1000]);
	}

	/**
	 * Names are sorted so the comparisons do not depend on listing order.
	 */
	private static String[] names(CmdFile[] files) {
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
		}
		Arrays.sort(names);
		return names;
	}

	@Test
	public void listFiles() {
		CmdFile[] all = FileCommander.listFiles(dir, null);
		assertArrayEquals(new String[] { ".hidden", "a b.txt", "sub" }, names(all));
		// The second argument filters the entries; null keeps them all.
		assertArrayEquals(new String[] { "sub" }, names(FileCommander.listFiles(dir, File::isDirectory)));
		assertNull(FileCommander.listFiles(new File(dir, "missing"), null));
	}

	@Test
	public void getFileAndExistence() {
		CmdFile f = FileCommander.getFile(dir + "/a b.txt");
		assertTrue(f.isFile());
		assertEquals(5, f.length());
		// File.equals accepts any File with an equal path, so this passes only if CmdFile is a
		// File with the same path.
		assertEquals(new File(dir, "a b.txt"), f);
		// A trailing slash is accepted, and a File overload exists too.
		assertTrue(FileCommander.getFile(dir + "/sub/").isDirectory());
		assertTrue(FileCommander.getFile(new File(dir, "sub/deep")).isDirectory());
		assertNull(FileCommander.getFile(dir + "/missing"));
		// A path without any slash gives null.
		assertNull(FileCommander.getFile("noslash"));

		assertTrue(FileCommander.isFileExist(dir + "/.hidden"));
		assertFalse(FileCommander.isFileExist(dir + "/missing"));
	}

	@Test
	public void createAndDelete() {
		assertTrue(FileCommander.create(dir + "/x/y/z", true));
		assertTrue(FileCommander.create(dir + "/x/y/z/f", false));
		assertTrue(new File(dir, "x/y/z/f").isFile());
		assertTrue(FileCommander.delete(dir + "/x/y/z/f", false));
		assertFalse(new File(dir, "x/y/z/f").exists());
		assertFalse(FileCommander.delete(dir + "/x", false));// rm 不删文件夹
		assertTrue(FileCommander.delete(dir + "/x", true));
		assertFalse(new File(dir, "x").exists());
	}

	@Test
	public void fileSizeOfTree() {
		// 1007 = 5 + 2 + 1000 from the three files. Folders add nothing, and a missing path gives
		// 0.
		assertEquals(1007, FileCommander.getFileSize(dir.getPath()));
		assertEquals(1000, FileCommander.getFileSize(dir + "/sub"));
		assertEquals(0, FileCommander.getFileSize(dir + "/missing"));
	}

	/** 输出超过管道缓冲（64KB）时也能读完 */
	@Test(timeout = 60000)
	public void crowdedFolder() throws Exception {
		File crowded = new File(dir, "crowded");
		crowded.mkdir();
		String name = "n".repeat(200);
		for (int i = 0; i < 300; i++) {
			// 300 names of about 203 characters give well over 60KB of ls output. The 60-second
			// timeout turns a blocked read into a failure.
			Files.write(new File(crowded, i + name).toPath(), new byte[1]);
		}
		assertEquals(300, FileCommander.listFiles(crowded, null).length);
		assertEquals(1, FileCommander.getFile(crowded + "/299" + name).length());
		// Each file holds one byte, so the tree size equals the file count.
		assertEquals(300, FileCommander.getFileSize(crowded.getPath()));
	}

	@Test
	public void bdmv() {
		// Only a folder containing BDMV/STREAM counts; BDMV alone does not.
		assertFalse(FileCommander.isBdmv(dir.getPath()));
		new File(dir, "BDMV").mkdir();
		assertFalse(FileCommander.isBdmv(dir.getPath()));
		new File(dir, "BDMV/STREAM").mkdir();
		assertTrue(FileCommander.isBdmv(dir.getPath()));
	}

	@Test
	public void executeAndDestroy() throws Exception {
		assertTrue(FileCommander.execute("true"));
		assertFalse(FileCommander.execute("false"));
		// An unknown command yields false rather than an exception.
		assertFalse(FileCommander.execute("no-such-command"));

		boolean[] result = { true };
		// Arguments are passed separately. result starts true, so reading false shows that execute
		// returned after being destroyed.
		Thread run = new Thread(() -> result[0] = FileCommander.execute("sleep", "60"));
		run.start();
		long deadline = System.currentTimeMillis() + 10000;
		// destroy is called repeatedly because the sleep process may not have started yet at the
		// first call.
		while (run.isAlive() && System.currentTimeMillis() < deadline) {
			FileCommander.destroy();
			run.join(100);
		}
		assertFalse(run.isAlive());
		assertFalse(result[0]);
	}

	@Test
	public void parseFileEachKind() throws Exception {
		long date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-01-02 03:04").getTime();

		// The size is above Integer.MAX_VALUE and must survive as a long. The two spaces inside
		// the name are kept, so the name is everything after the time.
		CmdFile f = FileCommander.parseFile("/d", "-rw-r--r-- root sdcard_rw 2147483648 2026-01-02 03:04 my  file.txt");
		assertTrue(f.isFile());
		assertEquals(2147483648L, f.length());
		assertEquals(date, f.lastModified());
		assertEquals("/d/my  file.txt", f.getPath());
		assertEquals("sdcard_rw", f.getGroup());

		// Folder lines have no size column, and the parser must still find the date.
		f = FileCommander.parseFile("/d", "drwxr-xr-x root root 2026-01-02 03:04 my dir");
		assertTrue(f.isDirectory());
		assertEquals("my dir", f.getName());
		assertEquals(date, f.lastModified());

		// Device lines carry major and minor numbers in place of a size; the comma and extra
		// spaces are dropped.
		CmdFile.BlockFile b = (CmdFile.BlockFile) FileCommander.parseFile("/dev", "brw------- root root 7,   0 2026-01-02 03:04 loop0");
		assertEquals("7", b.getNumber());
		assertEquals("0", b.getId());
		assertEquals("loop0", b.getName());

		CmdFile.CharacterFile c = (CmdFile.CharacterFile) FileCommander.parseFile("/dev", "crw-rw-rw- root root 1, 3 2026-01-02 03:04 null");
		assertEquals("1", c.getNumber());
		assertEquals("3", c.getId());
		assertEquals(date, c.lastModified());

		// 链接以目标为名
		f = FileCommander.parseFile("/d", "lrwxrwxrwx root root 2026-01-02 03:04 my link -> a b.txt");
		assertEquals("a b.txt", f.getName());
		assertEquals(date, f.lastModified());
		assertFalse(f.isFile() || f.isDirectory());
		// The size column is optional, and the name is the last path segment of the link target.
		f = FileCommander.parseFile("/d", "lrwxrwxrwx root root 12 2026-01-02 03:04 ln -> /system/bin");
		assertEquals(12, f.length());
		assertEquals("bin", f.getName());
		assertEquals(date, f.lastModified());

		assertTrue(FileCommander.parseFile("/d", "srwxrwxrwx root root 2026-01-02 03:04 sock") instanceof CmdFile.SocketFile);
		// Named pipes and the total line give null.
		assertNull(FileCommander.parseFile("/d", "prw-r--r-- root root 2026-01-02 03:04 fifo"));
		assertNull(FileCommander.parseFile("/d", "total 8"));
	}
}
