/*
 * Reads the paths, target, cut and can_cut extras from the launching intent, turns each path into
 * a File and hands them all to a CopyCommander, which starts at once and reports back through
 * onEnd. If paths or target is missing, the activity finishes immediately and starts nothing.
 */
package com.selnolia.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selnolia.fileexplorer.cmd.CopyCommander;

import java.io.File;

/**
 * 启动界面：按 Intent 复制或移动文件
 * <p>
 * paths：待复制文件路径（String[]），target：目标文件夹，cut：是否移动，can_cut：是否可用 mv
 */
public class MainActivity extends Activity implements CopyCommander.OnCopyListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String[] paths = intent.getStringArrayExtra("paths");
		String target = intent.getStringExtra("target");
		if (paths == null || target == null) {// 没有要复制的文件
			finish();
			return;
		}
		File[] files = new File[paths.length];
		for (int i = 0; i < paths.length; i++) {
			files[i] = new File(paths[i]);
		}
		// The activity serves as both the context and the listener. cut and can_cut default to
		// false when the extra is absent.
		new CopyCommander(this, new File(target), files, intent.getBooleanExtra("cut", false),
				intent.getBooleanExtra("can_cut", false), this).start();
	}

	@Override
	public void onEnd(int result, boolean cut) {
		// Only the result code is recorded here. The cut flag is ignored, and nothing in this
		// method finishes the activity.
		setResult(result);
	}
}
