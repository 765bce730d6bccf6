/*
 * Drives MainActivity under Robolectric with real files in a temporary folder, clicking dialog
 * views as a user would. It then checks the result code, the files on disk and the dialogs that
 * were shown. start builds the intent exactly as MainActivity reads it. result and dialogWith poll
 * the main looper, because the outcome appears only after later messages are processed.
 */
package com.selnolia.fileexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolia.fileexplorer.tool.Utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 经由 stubs/bin 中盒子 ls、df 的替身运行，像用户一样点击对话框 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each file's path goes into the paths extra in order. setup() runs onCreate, so the
	 * CopyCommander has already been started when this returns.
	 */
	private Activity start(File target, boolean cut, boolean canCut, File... files) {
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getPath();
		}
		Intent intent = new Intent().putExtra("paths", paths).putExtra("target", target.getPath())
				.putExtra("cut", cut).putExtra("can_cut", canCut);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** 让主线程处理消息，直到条件成立 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline is thirty seconds. Each round advances the main looper by 100 ms of clock,
		// then sleeps briefly so other threads can progress.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	private static int result(Activity activity) throws InterruptedException {
		// RESULT_CANCELED (0) is the code an activity holds until setResult is called, so this
		// waits for onEnd to set a nonzero code.
		idleUntil(() -> shadowOf(activity).getResultCode() != Activity.RESULT_CANCELED);
		return shadowOf(activity).getResultCode();
	}

	/** 等待显示含有 id 控件的对话框 */
	private static Dialog dialogWith(int id) throws InterruptedException {
		idleUntil(() -> {
			// Only the latest dialog is checked, so a dialog lying behind another one never
			// satisfies the wait.
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null;
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int icon(Dialog dialog, int id) {
		// getCreatedFromResId gives the drawable resource the ImageView was loaded from, so it can
		// be compared with R.drawable ids.
		return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private File file(String path, String content) throws Exception {
		File f = new File(tmp.getRoot(), path);
		// Parent folders are created first, so nested paths such as src/dir/sub/c.mkv work.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes());
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** 放入 300 个长名字的空文件，让 ls 的输出超过管道缓冲（64KB） */
	private void crowd(String folder) throws Exception {
		for (int i = 0; i < 300; i++) {
			// Each name is the index followed by 200 n's. 300 entries thus give about 60KB of
			// names alone, before the rest of each ls line.
			file(folder + "/" + i + "n".repeat(200), "");
		}
	}

	/** 比目标磁盘剩余空间大 1GB 的稀疏文件 */
	private File beyondFreeSpace(File target) throws Exception {
		File big = new File(tmp.getRoot(), "big");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// setLength extends the file without writing data, so its length exceeds the usable
			// space by 1L << 30 bytes.
			f.setLength(target.getUsableSpace() + (1L << 30));
		}
		return big;
	}

	@Test
	public void copyFileAndTree() throws Exception {
		File a = file("src/a b.txt", "hello");
		file("src/dir/.hidden", "h");
		file("src/dir/sub/c.mkv", "movie");
		File target = tmp.newFolder("target");

		// Copies one file whose name contains a space, plus a whole folder with a hidden file and
		// a nested subfolder. Success is expected as 1, and because cut is false the source file
		// must remain.
		Activity activity = start(target, false, false, a, new File(tmp.getRoot(), "src/dir"));
		assertEquals(1, result(activity));
		assertEquals("hello", read(new File(target, "a b.txt")));
		assertEquals("h", read(new File(target, "dir/.hidden")));
		assertEquals("movie", read(new File(target, "dir/sub/c.mkv")));
		assertTrue(a.exists());
	}

	@Test
	public void moveWithMvAndByCopy() throws Exception {
		File a = file("src/a.txt", "a");
		File dir = new File(tmp.getRoot(), "src/dir");
		file("src/dir/sub/b.txt", "b");
		File target = tmp.newFolder("target");
		// First pass: cut with can_cut true, which the test name ties to mv. Both sources must
		// disappear.
		assertEquals(1, result(start(target, true, true, a, dir)));
		assertFalse(a.exists() || dir.exists());
		assertEquals("a", read(new File(target, "a.txt")));
		assertEquals("b", read(new File(target, "dir/sub/b.txt")));

		File other = tmp.newFolder("other");
		// Second pass: the files move back out with can_cut false, so the move goes by copying.
		// target must end up empty.
		assertEquals(1, result(start(other, true, false, new File(target, "a.txt"), new File(target, "dir"))));
		assertArrayEquals(new String[0], target.list());
		assertEquals("a", read(new File(other, "a.txt")));
		assertEquals("b", read(new File(other, "dir/sub/b.txt")));
	}

	@Test
	public void mvOnOneDiskNeedsNoRoomAndListsCrowdedFolders() throws Exception {
		File target = tmp.newFolder("target");
		File big = beyondFreeSpace(target);// 同一磁盘内 mv 不占空间
		crowd("crowded");
		// Success shows that the move needed no free space and that listing a folder whose ls
		// output exceeds the pipe buffer completed.
		assertEquals(1, result(start(target, true, true, big, new File(tmp.getRoot(), "crowded"))));
		assertTrue(new File(target, "big").exists());
		assertEquals(300, new File(target, "crowded").list().length);
	}

	@Test
	public void moveMergeKeepsOnlyWhatHoldsSkippedFiles() throws Exception {
		File target = tmp.newFolder("target");
		file("target/top/inner/keep.txt", "old");
		tmp.newFolder("target", "top2");
		File top = new File(tmp.getRoot(), "src/top");
		file("src/top/inner/keep.txt", "keep");
		file("src/top/inner/other.txt", "other");
		File top2 = new File(tmp.getRoot(), "src/top2");
		file("src/top2/sub/x.txt", "x");
		// top conflicts as a folder because target/top already exists, and so does top2. Checking
		// cb_save_operate before Merge applies merge to top2 as well, leaving only the keep.txt
		// file conflict, which is skipped.
		Activity activity = start(target, true, true, top, top2);

		Dialog d = dialogWith(R.id.linear_merge);
		d.findViewById(R.id.cb_save_operate).performClick();
		d.findViewById(R.id.linear_merge).performClick();
		dialogWith(R.id.linear_skip).findViewById(R.id.linear_skip).performClick();

		assertEquals(1, result(activity));
		assertEquals("keep", read(new File(top, "inner/keep.txt")));// 跳过的文件仍在原处
		// other.txt was moved. The source top remains only because it still holds the skipped
		// file.
		assertFalse(new File(top, "inner/other.txt").exists());
		assertEquals("other", read(new File(target, "top/inner/other.txt")));
		assertEquals("x", read(new File(target, "top2/sub/x.txt")));
		assertFalse(top2.exists());// 子文件夹整个移走后，空的原文件夹被删除
	}

	@Test
	public void fileConflicts() throws Exception {
		File target = tmp.newFolder("target");
		File[] src = new File[4];
		for (int i = 0; i < 4; i++) {
			String name = "f" + i + ".txt";
			src[i] = file("src/" + name, "new" + i);
			file("target/" + name, "old");
		}
		// Crowding the target makes the conflict checks list a folder with long ls output.
		crowd("target");
		Activity activity = start(target, false, false, src);

		Dialog d = dialogWith(R.id.linear_replace);
		// f0.txt is "new0" (4B) against "old" (3B), and the kept copy would be named f0(1).txt.
		assertEquals("Name: f0.txt", text(d, R.id.tv_replace_name));
		assertEquals("Size: 4B", text(d, R.id.tv_replace_size));
		assertEquals("Size: 3B", text(d, R.id.tv_skip_size));
		assertEquals(R.drawable.ic_file_text, icon(d, R.id.img_replace_file_icon));
		assertEquals("The copy is named f0(1).txt", text(d, R.id.tv_reserve_msg));
		d.findViewById(R.id.linear_replace).performClick();

		// f1: skip, so target keeps "old".
		dialogWith(R.id.linear_skip).findViewById(R.id.linear_skip).performClick();

		// f2: keep a renamed copy and remember the choice, so f3 becomes f3(1).txt without another
		// dialog.
		d = dialogWith(R.id.linear_reserve);
		d.findViewById(R.id.cb_save_operate).performClick();
		d.findViewById(R.id.linear_reserve).performClick();

		assertEquals(1, result(activity));
		assertEquals(4, ShadowDialog.getShownDialogs().size());// 进度框和三个同名提示，最后一个记住了选择
		assertEquals("new0", read(new File(target, "f0.txt")));
		assertEquals("old", read(new File(target, "f1.txt")));
		assertEquals("old", read(new File(target, "f2.txt")));
		assertEquals("new2", read(new File(target, "f2(1).txt")));
		assertEquals("new3", read(new File(target, "f3(1).txt")));
	}

	@Test
	public void folderConflicts() throws Exception {
		File target = tmp.newFolder("target");
		file("target/e", "a file in the way");
		file("target/d1/old.txt", "old");
		tmp.newFolder("target", "d2");
		File e = new File(tmp.getRoot(), "src/e");
		file("src/e/x.txt", "x");
		File d1 = new File(tmp.getRoot(), "src/d1");
		file("src/d1/new.txt", "n1");
		File d2 = new File(tmp.getRoot(), "src/d2");
		file("src/d2/new.txt", "n2");
		// e clashes with a plain file, d1 with a folder holding old.txt, and d2 with an empty
		// folder.
		Activity activity = start(target, false, false, e, d1, d2);

		Dialog d = dialogWith(R.id.linear_dir_skip);
		// When the existing target is a file, Merge is hidden and the target shows the other-file
		// icon.
		assertEquals(View.GONE, d.findViewById(R.id.linear_merge).getVisibility());
		assertEquals(R.drawable.ic_file_other, icon(d, R.id.iv_des_icon));
		d.findViewById(R.id.linear_dir_skip).performClick();

		d = dialogWith(R.id.linear_merge);
		assertEquals(View.VISIBLE, d.findViewById(R.id.linear_merge).getVisibility());
		assertEquals(R.drawable.ic_file_folder, icon(d, R.id.iv_src_icon));
		assertEquals("Name: d1", text(d.findViewById(R.id.linear_dir_des), R.id.tv_name));
		// Remembering Merge for d1 lets d2 merge without a dialog, making three dialogs in all,
		// the progress dialog included.
		d.findViewById(R.id.cb_save_operate).performClick();
		d.findViewById(R.id.linear_merge).performClick();

		assertEquals(1, result(activity));
		assertEquals(3, ShadowDialog.getShownDialogs().size());
		// Skipping e left the file that was in the way untouched.
		assertEquals("a file in the way", read(new File(target, "e")));
		assertEquals("old", read(new File(target, "d1/old.txt")));
		assertEquals("n1", read(new File(target, "d1/new.txt")));
		assertEquals("n2", read(new File(target, "d2/new.txt")));
	}

	/** 进度框仍显示，标题为红色的 title，结束按钮为 OK */
	private static Dialog redTitle(String title) {
		// The progress dialog is the first one shown, so index 0 is checked.
		Dialog d = ShadowDialog.getShownDialogs().get(0);
		assertTrue(d.isShowing());
		assertEquals(title, text(d, R.id.tv_operate_title));
		assertEquals(Color.RED, ((TextView) d.findViewById(R.id.tv_operate_title)).getCurrentTextColor());
		assertEquals("OK", text(d, R.id.bt_end));
		return d;
	}

	@Test
	public void spaceNotEnough() throws Exception {
		File target = tmp.newFolder("target");
		File big = beyondFreeSpace(target);
		Activity activity = start(target, false, false, big);
		// The test expects 0x20 when the target lacks room, and nothing may be copied.
		assertEquals(0x20, result(activity));
		Dialog d = redTitle("Not enough space on the target");
		assertEquals("/" + Utils.formatFileSize(big.length()), text(d, R.id.tv_total_size));// 大于 2GB 也计入总大小
		assertFalse(new File(target, "big").exists());
	}

	@Test
	public void copyFails() throws Exception {
		File a = file("a.txt", "a");
		// The target is a regular file, so copying into it must end with 0x10 and the "Copy
		// failed" title.
		File notDir = file("target", "a file");
		Activity activity = start(notDir, false, false, a);
		assertEquals(0x10, result(activity));
		redTitle("Copy failed");
	}

	@Test
	public void cancelStopsRunningCp() throws Exception {
		File fifo = new File(tmp.getRoot(), "fifo");// cp 读命名管道时一直阻塞
		// Requires mkfifo on the machine running the tests; exit code 0 means the pipe was
		// created.
		assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
		File target = tmp.newFolder("target");
		Activity activity = start(target, false, false, fifo);

		Dialog d = dialogWith(R.id.bt_end);
		// Clicking bt_end while cp is blocked must end with 0x30 and close the progress dialog.
		d.findViewById(R.id.bt_end).performClick();
		assertEquals(0x30, result(activity));
		assertFalse(d.isShowing());
	}
}
