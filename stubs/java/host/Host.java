/*
 * 替身：电视盒子上启动本应用的 Android 系统（桌面、屏幕和遥控器）。
 * Robolectric 充当 Android：按命令行参数（名字=值）组成 Intent 启动 MainActivity，
 * 打印显示中的对话框（控件 id、文字、颜色、图标、进度），从标准输入逐行读取要点击的控件 id
 * （如 linear_skip、cb_save_operate、bt_end），或 back（返回键）。
 * 输入结束后，仍在等待回答的对话框按返回键关闭。运行结束时打印结果码。
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolia.fileexplorer.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Host {

	private static final String END = "";// 输入结束

	public static void main(String[] args) {
		System.setProperty("host.args", String.join("\n", args));
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ArrayList<String> paths = new ArrayList<>();
		for (String arg : System.getProperty("host.args").split("\n")) {
			String[] pair = arg.split("=", 2);
			if (pair.length < 2) {
				continue;
			} else if (pair[0].equals("paths")) {
				paths.add(pair[1]);
			} else if (pair[1].equals("true") || pair[1].equals("false")) {
				intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
			} else {
				intent.putExtra(pair[0], pair[1]);
			}
		}
		intent.putExtra("paths", paths.toArray(new String[0]));
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

		LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				String line;
				while ((line = in.readLine()) != null) {
					if (!line.trim().isEmpty()) {
						input.add(line.trim());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			input.add(END);
		});
		reader.setDaemon(true);
		reader.start();

		HashMap<Dialog, String> printed = new HashMap<>();
		String command = null;
		boolean inputEnded = false;
		while (true) {
			// The main looper advances only when idleFor is called here, 100 ms of clock at a
			// time; on a device it runs by itself.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			ArrayList<Dialog> showing = new ArrayList<>();
			for (Dialog dialog : shown) {
				if (dialog.isShowing()) {
					showing.add(dialog);
					StringBuilder text = new StringBuilder("== dialog " + shown.indexOf(dialog) + " ==\n");
					describe(dialog.getWindow().getDecorView(), "", text);
					if (!text.toString().equals(printed.put(dialog, text.toString()))) {
						System.out.print(text);
					}
				}
			}
			if (command == null) {
				command = input.poll();
			}
			if (command == END) {
				inputEnded = true;
				command = null;
			}
			if (command != null && click(activity, command, showing)) {
				command = null;
			} else if (inputEnded && command == null) {
				// After input ends, every waiting dialog gets a back press automatically, which a
				// real Android system never does without the user.
				for (Dialog dialog : showing) {
					if (dialog != shown.get(0)) {// 第一个是进度框，其余是在等待回答的对话框
						System.out.println("> back");
						dialog.onBackPressed();
					}
				}
			}
			int code = shadowOf(activity).getResultCode();
			if ((code != Activity.RESULT_CANCELED || activity.isFinishing())
					&& (showing.isEmpty() || inputEnded && command == null)) {
				System.out.println("result: 0x" + Integer.toHexString(code));
				return;
			}
		}
	}

	/** 点击最上层对话框中名为 command 的控件；该控件还没显示时返回 false，稍后再试 */
	private static boolean click(Activity activity, String command, List<Dialog> showing) {
		if (command.equals("back")) {
			if (showing.isEmpty()) {
				return false;
			}
			System.out.println("> back");
			showing.get(showing.size() - 1).onBackPressed();
			return true;
		}
		int id = activity.getResources().getIdentifier(command, "id", activity.getPackageName());
		if (id == 0) {
			System.out.println("no view named " + command);
			return true;
		}
		for (int i = showing.size() - 1; i >= 0; i--) {
			View view = showing.get(i).findViewById(id);
			if (view != null && view.isShown()) {
				System.out.println("> " + command);
				view.performClick();
				return true;
			}
		}
		return false;
	}

	private static void describe(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = null;
		if (view.getId() != View.NO_ID && view.getResources().getResourcePackageName(view.getId())
				.equals(view.getContext().getPackageName())) {
			name = view.getResources().getResourceEntryName(view.getId());
		}
		String line = null;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			line = "\"" + tv.getText() + "\" " + String.format("#%08x", tv.getCurrentTextColor());
			if (view instanceof CheckBox) {
				line += ((CheckBox) view).isChecked() ? " [x]" : " [ ]";
			}
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			line = res > 0 ? view.getResources().getResourceEntryName(res) : "image";
		} else if (view instanceof ProgressBar) {
			ProgressBar bar = (ProgressBar) view;
			line = bar.getProgress() + "/" + bar.getMax();
		}
		if (name != null || line != null) {
			String label = name == null ? "" : view.isClickable() ? "[" + name + "] " : name + ": ";
			out.append(indent).append(label).append(line == null ? "" : line).append('\n');
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), indent, out);
			}
		}
	}
}
