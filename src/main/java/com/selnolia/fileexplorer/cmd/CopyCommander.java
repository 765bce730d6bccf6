/*
 * Copies or moves a set of files and folders into a target folder on a worker thread by running
 * the system cp, mv, ls and df commands, while a Handler on the thread that built the object
 * drives a progress dialog. run() first totals sizes and counts with ls -alR and reads free space
 * with df, then walks each selected item with SuperFile, a lazy pre-order tree walk that can
 * revisit a folder after its children. When a target name already exists, the worker posts a
 * conflict dialog and blocks in wait() on this object until the dialog's dismiss() records the
 * choice and calls notify(). Progress comes from COPY_INFO messages plus a once-per-second poll of
 * the partly written target, and the final result reaches end() and then OnCopyListener.
 */
package com.selnolia.fileexplorer.cmd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolia.fileexplorer.R;
import com.selnolia.fileexplorer.bean.CmdFile;
import com.selnolia.fileexplorer.tool.FileOperater;
import com.selnolia.fileexplorer.tool.MyLog;
import com.selnolia.fileexplorer.tool.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import selnolia.file.FileType;
import selnolia.model.BoxModel;

/**
 * 
 * 文件复制
 * <p>
 * 执行系统命令复制文件或文件夹
 * 
 * 
 */
@SuppressLint("SimpleDateFormat")
public class CopyCommander extends Thread {

	/**
	 * The two success codes share the 0x1 bit that run() tests to decide whether to go on; the
	 * failure codes 0x10, 0x20 and 0x30 all lack it.
	 */
	private final int RESULT_SUCCESS = 1;// 复制成功
	private final int RESULT_SUCCESS_KEEP = RESULT_SUCCESS + 0x100;// 复制成功
	private final int RESULT_FAIL = 0x10;// 复制失败
	private final int RESULT_SPACE_NOT_ENOUGH = 0x20;// 空间不足
	private final int RESULT_CANCEL = 0x30;// 操作取消

	/**
	 * 2^30 bytes; parseSize scales df's G figures by it and getDiskSize builds its fallback from
	 * it.
	 */
	private final long ONE_GIGABYTE = 1073741824L;

	private Context mContext;
	private File mDir;// 目标文件夹
	private File[] mFiles;// 待复制文件

	private CopyHandler mHandler = new CopyHandler();

	/**
	 * Set by copy() just before cp starts and reset to null once the file is counted, so
	 * updateCopiedSize adds the partial size of the file being written only while cp runs.
	 */
	private String mCurrent = null;// 复制到位置的完整路径

	/**
	 * Read once for the destination at the start of run(); copy() and cut() compare its free
	 * figure against mCopiedSize plus the next item's size.
	 */
	private DiskSize mDiskSize = null;// 磁盘信息
	/**
	 * Shared with stopRun() on another thread, which destroys it to kill a running command; each
	 * command helper destroys and clears it in its finally block after the process exits.
	 */
	private Process mRunProcess = null;
	private boolean mCut;

	/**
	 * Grows by each finished file and by the full size of anything skipped, so skipped items still
	 * advance the progress bar.
	 */
	private long mCopiedSize = 0;// 记录已复制的字节
	/**
	 * Sum of regular-file sizes from ls -alR; when it stays 0 the dialog shows item counts instead
	 * of bytes.
	 */
	private long mTotalSize = 0;
	private long mCurrentSize = 0;// 记录当前文件或文件夹的大小

	private int mTotalNumber = 0;// 总体数量
	private int mCurrentNumber = 0;// 当前复制的数量

	private boolean mStop = false;// 操作停止

	/**
	 * When set from the conflict dialog's checkbox, later file conflicts reuse mFileWay without
	 * prompting; mKeepDir does the same for folder conflicts.
	 */
	private boolean mKeepFile;
	private boolean mKeepDir;
	private boolean mCanCut = false;

	private int mFileWay;// 文件同名时的处理方式
	
	/**
	 * 0 stops, 1 merges, 2 skips; like mFileWay it is reset to 0 before asking.
	 */
	private int mDirWay; // 文件夹同名时的处理方式
	private Ui mUI; // 复制显示界面

	OnCopyListener mOnCopyListener = null;

	/**
	 * CopyHandler is created with the no-argument Handler constructor during field initialization,
	 * so it binds to the Looper of the thread running this constructor; the dialog is built on
	 * that same thread.
	 */
	public CopyCommander(Context context, File dir, File[] files, boolean cut, boolean canCut,
			OnCopyListener onCopyListener) {
		this.mContext = context;
		this.mDir = dir;
		this.mFiles = files;
		this.mCut = cut;
		this.mCanCut = canCut;

		this.mCopiedSize = 0;// 计数总字节数置0
		this.mStop = false;// 开始执行
		this.mKeepFile = false;// 不记住文件同名时的处理方式
		this.mKeepDir = false;// 不记住文件夹同名时的处理方式

		this.mOnCopyListener = onCopyListener;

		initCopyInfoDialog();
	}

	public void run() {
		// Holding this monitor for the whole run is what allows copyFolder and cutFolder to call
		// wait(). The conflict dialogs take the same monitor in dismiss() to notify, and wait()
		// releases it in the meantime.
		synchronized (this) {

			// The dialog appears only if the work lasts past 500 ms; COPY_END removes this message
			// when it finishes sooner.
			mHandler.sendEmptyMessageDelayed(CopyHandler.DELAY_SHOW_DIALOG, 500);
			// Totals must be known before INFO_INIT so the dialog can show bytes or, failing that,
			// counts.
			statisticsSizeAndNumber();
			mHandler.sendEmptyMessage(CopyHandler.INFO_INIT);
			mDiskSize = getDiskSize(mDir.getPath());// 获取磁盘使用情况

			int result = 0;
			String desDir = mDir.getPath();
			// Top-level items are processed in turn; the loop ends early on stop or on the first
			// result lacking the RESULT_SUCCESS bit, such as RESULT_FAIL (0x10).
			for (int i = 0; !mStop && i < mFiles.length; i++) {
				try {
					File src = mFiles[i];
					String srcPath = src.getPath();
					mHandler.sendMessage(mHandler.obtainMessage(CopyHandler.INFO_NEW_FILE_START_COPY, srcPath));

					// mv is used only when moving is allowed; otherwise copyFolder copies and, for
					// a move, deletes each source after copying it.
					if (mCut && mCanCut)// 剪切
						result = cutFolder(src, mDir);
					else
						result = copyFolder(src, desDir, mCut);

					if ((result & RESULT_SUCCESS) == 0) {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A stop always reports RESULT_CANCEL; with an empty mFiles the result stays 0, which
			// matches no case in end() and only reaches the listener.
			mHandler.obtainMessage(CopyHandler.COPY_END, mStop ? RESULT_CANCEL : result).sendToTarget();

			// 同步数据
			if (BoxModel.sModel == 5) {
				FileCommander.execute("sync");
			}
		}
	}

	// 初始化拷贝提示框
	private void initCopyInfoDialog() {
		// Only the first call builds the dialog; a later call resets its texts and progress for
		// reuse.
		if (mUI == null) {
			mUI = new Ui();

			final Dialog dialog = new Dialog(mContext, R.style.defaultDialog);
			dialog.setContentView(R.layout.dialog_copy_info);

			mUI.dialog = dialog;
			mUI.title = dialog.findViewById(R.id.tv_operate_title);
			mUI.name = dialog.findViewById(R.id.tv_current_operate_file);
			mUI.currentSize = dialog.findViewById(R.id.tv_current_file_size);
			mUI.totalSize = dialog.findViewById(R.id.tv_total_size);
			mUI.progressBar = dialog.findViewById(R.id.progress);
			mUI.end = dialog.findViewById(R.id.bt_end);

			if (mCut) {
				mUI.title.setText(mContext.getString(R.string.move_file));
			}

			// 结束按钮的点击事件监听
			mUI.end.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();// 点击之后消失
				}
			});

			// Any dismissal, including the end button and the one end() performs on success, goes
			// through stopRun(), so closing the dialog cancels a running operation.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					stopRun();
				}
			});
		} else {
			mUI.title.setTextColor(mContext.getResources().getColorStateList(R.color.copy_title));
			mUI.title.setText(mContext.getString(mCut ? R.string.move_file : R.string.copy_file));
			mUI.name.setText("");
			mUI.progressBar.setProgress(0);
			mUI.progressBar.setSecondaryProgress(0);
			mUI.currentSize.setText("");
			mUI.totalSize.setText(mContext.getString(R.string.computing));
			mUI.end.setText(mContext.getString(R.string.cancel));
		}
	}

	/**
	 * Runs on the handler's thread when COPY_END arrives and sets the dialog's final state before
	 * telling the listener.
	 */
	private void end(int result) {
		switch (result) {
		// RESULT_SUCCESS_KEEP is folded into RESULT_SUCCESS and falls through, so the listener
		// only sees the plain success code.
		case RESULT_SUCCESS_KEEP:
			result = RESULT_SUCCESS;
		case RESULT_SUCCESS:
			mUI.title.setText(mContext.getString(mCut ? R.string.operate_complete : R.string.copy_success));
			if (mUI.dialog.isShowing()) {
				mUI.dialog.dismiss();// 释放窗口
			}
			break;
		case RESULT_FAIL:
			mUI.title.setTextColor(Color.RED);
			// The secondary bar keeps how far the work got while the main bar drops to 0, and the
			// dialog is shown even if the delayed show was cancelled.
			mUI.progressBar.setSecondaryProgress(mUI.progressBar.getProgress());
			mUI.progressBar.setProgress(0);

			mUI.title.setText(mContext.getString(mCut ? R.string.move_filed : R.string.copy_filed));
			mUI.end.setText(mContext.getString(R.string.ok));

			if (!mUI.dialog.isShowing()) {
				mUI.dialog.show();
			}
			break;
		case RESULT_SPACE_NOT_ENOUGH:
			mUI.progressBar.setSecondaryProgress(mUI.progressBar.getProgress());
			mUI.progressBar.setProgress(0);

			mUI.title.setTextColor(Color.RED);
			mUI.title.setText(mContext.getString(R.string.space_not_enough));
			mUI.end.setText(mContext.getString(R.string.ok));

			if (!mUI.dialog.isShowing()) {
				mUI.dialog.show();
			}
			break;
		case RESULT_CANCEL:
			if (mUI.dialog.isShowing()) {
				mUI.dialog.dismiss();// 释放窗口
			}
			break;
		}

		if (mOnCopyListener != null) {
			mOnCopyListener.onEnd(result, mCut);
		}
	}

	/**
	 * 停止复制
	 */
	public void stopRun() {
		// mStop is set before interrupting, so the worker sees it as soon as wait() or waitFor()
		// returns.
		this.mStop = true;
		Process process = mRunProcess;// 工作线程可能随时把它置空
		if (process != null) {
			// Killing the running cp or mv lets the worker's waitFor() return so it can reach its
			// stop check.
			process.destroy();
		}
		FileCommander.destroy();
		this.interrupt();
		// Stops the once-per-second size poll; COPY_END removes it too when the run ends normally.
		mHandler.removeMessages(CopyHandler.UPDATE_SIZE);
		if (mUI != null && mUI.dialog.isShowing())
			mUI.dialog.dismiss();
	}

	/**
	 * 复制文件夹
	 * 
	 * @param src
	 *            待复制文件夹
	 * @param desDir
	 *            目标地址
	 * @param cut
	 *            是否是剪切
	 * @return 是否成功 ， 成功或跳过返回RESULT_SUCCESS
	 * @throws InterruptedException
	 */
	private int copyFolder(File src, String desDir, boolean cut) throws InterruptedException {
		// The walk yields each entry before its children, and again after them for folders marked
		// with checkCut(). desPath swaps the source's parent prefix for desDir: src /a/b has
		// parent /a (length 2), so /a/b/c.txt maps to desDir + /b/c.txt.
		SuperFile file = new SuperFile(null, src);
		int parentLen = src.getParent().length();
		while ((file = file.next()) != null && !mStop) {
			String srcPath = file.getPath();
			String desPath = desDir + srcPath.substring(parentLen);

			// 发送文件名，更改ui
			mHandler.sendMessage(mHandler.obtainMessage(CopyHandler.FILE_NAME, srcPath));

			if (file.isDirectory()) {
				// Second visit after the folder's children: in a move its contents were deleted
				// one by one, so the source folder is removed unless something inside was skipped
				// and remains.
				if (file.needCheckCut()) {// 文件夹已经移动到目的位置
					if (file.isChildSkip() || FileCommander.delete(file.getPath(), true))// 有子项跳过或者删除成功
						continue;
					else
						return RESULT_FAIL;// 删除失败，返回错误
				}

				CmdFile des = FileCommander.getFile(desPath);// 获取目标文件夹
				if (des != null) {// 判断目标文件夹是否存在
					// A remembered choice applies without asking: mDirWay 1 merges, any other
					// value skips the folder with its full size added to progress.
					if(mKeepDir){
						if(mDirWay == 1){
							if (cut)
								file.checkCut();
						}else{
							mCopiedSize += FileCommander.getFileSize(file.getBase().getPath());
							mHandler.obtainMessage(CopyHandler.COPY_INFO, mCopiedSize).sendToTarget();
							file.skip();
						}
					}else{
						if (!mKeepDir) {
							mDirWay = 0;
							// The worker posts the dialog and blocks in wait();
							// DirExistDialog.dismiss() stores the choice in mDirWay and notifies.
							File[] files = new File[2];
							files[0] = file.getBase();
							files[1] = des;
							mHandler.sendMessage(mHandler.obtainMessage(CopyHandler.DIR_EXIST, files));
							wait();
						}

						switch (mDirWay) {
						// Merging keeps walking into the folder; in a move the source folder is
						// marked to be revisited and deleted after its children.
						case 1:// 合并
							if (cut)
								file.checkCut();
							break;
						case 2:// 跳过
							mCopiedSize += FileCommander.getFileSize(file.getBase().getPath());
							mHandler.obtainMessage(CopyHandler.COPY_INFO, mCopiedSize).sendToTarget();
							file.skip();
							continue;
						case 0:// 停止
							return RESULT_CANCEL;
						}
					}
				} else if (!FileCommander.create(desPath, true)) {// 创建失败
					return RESULT_FAIL;
				} else if (cut)
					file.checkCut();
				
				// Counts the folder itself toward mCurrentNumber, which drives the count-based
				// progress when mTotalSize is 0.
				mCurrentNumber++;

			} else {// 非文件夹
				CmdFile cf = FileCommander.getFile(desPath);
				if (cf != null) {// 判断文件是否存在
					String rename = null;
					if (!mKeepFile) {
						mFileWay = 0;
						// The rename is computed before prompting so the dialog can show the name
						// the keep option would use.
						rename = autoRenameFile(cf);
						Object[] objs = new Object[3];
						objs[0] = file.getBase();
						objs[1] = cf;
						objs[2] = rename;
						mHandler.sendMessage(mHandler.obtainMessage(CopyHandler.FILE_EXIST, objs));
						wait();
					}

					switch (mFileWay) {
					// Replacing needs no step of its own: cp writes over the existing target file.
					case 1:// 替换
						// 不做处理
						break;
					case 2:// 跳过
						mCopiedSize += file.getBase().length();
						mHandler.obtainMessage(CopyHandler.COPY_INFO, mCopiedSize).sendToTarget();
						file.skip();
						continue;
					case 3:// 保留
						// With a remembered choice no dialog ran, so rename is still null and the
						// name is computed here.
						desPath = rename == null ? autoRenameFile(cf) : rename;
						break;
					case 0:// 停止
						return RESULT_CANCEL;
					}
				}

				// copy() sets mCurrentSize, which is added below once cp succeeds.
				int result = copy(srcPath, desPath, false);
				if (result == RESULT_SUCCESS) {// 复制文件
					// Clearing mCurrent first stops updateCopiedSize from counting this file
					// twice, once in mCopiedSize and once as a partial file.
					mCurrent = null;
					mCurrentNumber++;
					mCopiedSize += mCurrentSize;// 把已复制的文件进行记录
					// 发送复制信息
					mHandler.obtainMessage(CopyHandler.COPY_INFO, mCopiedSize).sendToTarget();

					// In a move without mv the source file is deleted right after its copy; a
					// failed delete ends the run with RESULT_FAIL.
					if (!cut || FileCommander.delete(srcPath, false)) {
						continue;// 剪切成功时才继续
					} else {
						return RESULT_FAIL;
					}
				} else {
					return result;// 空间不足或复制失败返回错误结果
				}
			}
		}

		return RESULT_SUCCESS;// 复制成功，返回成功标识
	}

	/**
	 * 复制文件
	 * 
	 * @param src
	 *            原文件
	 * @param desPath
	 *            目标位置
	 * @param isDir
	 *            原文件是否是文件夹
	 * @return 是否成功，RESULT_SUCCESS成功
	 */
	private int copy(String src, String desPath, boolean isDir) {
		// Space check example: with 10 GB free at the start, 9 GB already copied and a 2 GB file
		// next, 11 GB exceeds 10 GB and RESULT_SPACE_NOT_ENOUGH is returned without running cp.
		mCurrentSize = FileCommander.getFileSize(src);
		if ((mCopiedSize + mCurrentSize) > mDiskSize.free) {
			return RESULT_SPACE_NOT_ENOUGH;
		}

		try {
			mCurrent = desPath;
			String[] progArray;
			// copyFolder passes false, so each file goes through a plain cp; the -rf form would
			// copy a whole tree at once.
			if (isDir)
				progArray = new String[] { "cp", "-rf", src, desPath };
			else
				progArray = new String[] { "cp", src, desPath };

			mRunProcess = Runtime.getRuntime().exec(progArray);

			int status = mRunProcess.waitFor();

			// On a non-zero exit the command's stderr is read into the log and RESULT_FAIL is
			// returned.
			if (status != 0) {
				MyLog.e("Copy file " + src + " to " + desPath + " Error!");
				InputStream in = mRunProcess.getErrorStream();
				byte[] bf = new byte[1024 * 5];
				StringBuffer tmp = new StringBuffer();
				int readLen = 0;
				while ((readLen = in.read(bf)) != -1) {
					tmp.append(new String(bf, 0, readLen));
				}
				MyLog.e(tmp.toString());
				return RESULT_FAIL;
			} else
				return RESULT_SUCCESS;

		} catch (Exception e) {
			e.printStackTrace();
			return RESULT_FAIL;
		} finally {
			try {
				// exitValue() throws IllegalThreadStateException for a process still running, in
				// which case the catch skips destroy() and the reset; after a normal exit the
				// process is destroyed and the field cleared.
				if (mRunProcess != null) {
					mRunProcess.exitValue();
					mRunProcess.destroy();// 关闭进程的管道
					mRunProcess = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 剪切文件夹
	 * 
	 * @param src
	 *            待剪切文件夹
	 * @param desDir
	 *            目标地址
	 * @return 是否成功 ， 成功或跳过返回RESULT_SUCCESS
	 * @throws InterruptedException
	 */
	private int cutFolder(File src, File desDir) throws InterruptedException {
		// Same walk and path mapping as copyFolder, but files and whole folders are moved with mv,
		// so a folder whose name is free at the target moves in one step.
		SuperFile file = new SuperFile(null, src);
		int parentLen = src.getParent().length();
		while ((file = file.next()) != null) {
			String srcPath = file.getPath();
			String desPath = desDir + srcPath.substring(parentLen);

			// 发送原文件位置，改变ui
			mHandler.sendMessage(mHandler.obtainMessage(CopyHandler.FILE_NAME, srcPath));

			if (file.isDirectory()) {//文件夹
				// Reached after a merged folder's children were moved one by one; the emptied
				// source folder is deleted unless a skipped entry still sits inside.
				if (file.needCheckCut()) {// 文件夹已经移动到目的位置
					if (file.isChildSkip() || FileCommander.delete(file.getPath(), true)) {// 有子项跳过或者删除成功
						continue;
					} else {// 删除失败
						return RESULT_FAIL;
					}
				} else {
					CmdFile cf = FileCommander.getFile(desPath);
					if (cf == null) {// 目标目录下不存在同名文件夹
						// The whole folder moves in one mv, so marking it ended keeps the walk out
						// of its children without flagging its parent as having a skipped child.
						int result = cut(srcPath, desPath);// 在此处剪切整个文件夹
						if (result == RESULT_SUCCESS) {
							file.end = true;// 在此结束遍历
						} else {
							return result;// 不是成功直接返回结果
						}
					} else {//目标目录下存在同名文件夹
						if (!mKeepDir) {
							mDirWay = 0;
							File[] files = new File[2];
							files[0] = file.getBase();
							files[1] = cf;
							mHandler.sendMessage(mHandler.obtainMessage(CopyHandler.DIR_EXIST, files));
							wait();
						}

						switch (mDirWay) {
						case 1:// 合并
							// Merging walks the children so each is moved or resolved on its own,
							// then the folder comes back through next() once more for deletion.
							file.checkCut();//在末尾进行剪切
							break;
						case 2:// 跳过
							mCopiedSize += FileCommander.getFileSize(file.getBase().getPath());
							mHandler.obtainMessage(CopyHandler.COPY_INFO, mCopiedSize).sendToTarget();
							file.skip();//不再遍历子项
							continue;
						case 0:// 停止
							return RESULT_CANCEL;
						}
					}
				}
				
				// A folder moved whole counts once here, not once per entry inside it.
				mCurrentNumber++;
			} else {// 文件
				CmdFile cf = FileCommander.getFile(desPath);
				if (cf != null) {// 已经存在同名文件
					String rename = null;
					if (!mKeepFile) {
						mFileWay = 0;
						rename = autoRenameFile(cf);
						Object[] objs = new Object[3];
						objs[0] = file.getBase();
						objs[1] = cf;
						objs[2] = rename;
						mHandler.sendMessage(mHandler.obtainMessage(CopyHandler.FILE_EXIST, objs));
						wait();
					}

					switch (mFileWay) {
					case 1:// 替换
						// 不做处理，在cut()命令执行时替换文件
						break;
					case 2:// 跳过
						mCopiedSize += file.getBase().length();
						mHandler.obtainMessage(CopyHandler.COPY_INFO, mCopiedSize).sendToTarget();
						file.skip();
						continue;
					case 3:// 保留
						desPath = rename == null ? autoRenameFile(cf) : rename;
						break;
					case 0:// 停止
						return RESULT_CANCEL;
					}
				}

				// cut() sets mCurrentSize from the source before moving, so the size added below
				// is the moved file's.
				int result = cut(srcPath, desPath);
				if (result == RESULT_SUCCESS) {// 在此处剪切
					mCurrentNumber++;
					mCopiedSize += mCurrentSize;// 把已复制的文件进行记录
					// 发送复制信息
					mHandler.obtainMessage(CopyHandler.COPY_INFO, mCopiedSize).sendToTarget();
				} else
					return result;// 不是成功直接返回结果
			}
		}
		return RESULT_SUCCESS;
	}

	/**
	 * 剪切文件或文件夹
	 * 
	 * @param src
	 *            文件或文件夹
	 * @param desPath
	 *            目标位置
	 * @return 是否成功
	 */
	private int cut(String src, String desPath) {
		// The space check fails only when the item exceeds free space and the source sits on
		// another mount than the target, as df reports it; when df failed for the target and mount
		// is null, free space alone decides.
		mCurrentSize = FileCommander.getFileSize(src);

		// 同一磁盘内的 mv 只是改名，不占剩余空间
		if ((mCopiedSize + mCurrentSize) > mDiskSize.free
				&& (mDiskSize.mount == null || !mDiskSize.mount.equals(getDiskSize(src).mount))) {
			return RESULT_SPACE_NOT_ENOUGH;
		}

		try {
			// One mv handles both a single file and a whole folder.
			String[] progArray = new String[] { "mv", src, desPath };
			mRunProcess = Runtime.getRuntime().exec(progArray);

			int status = mRunProcess.waitFor();

			if (status != 0) {
				MyLog.e("Move file " + src + " to directory " + desPath + " Error!");
				InputStream in = mRunProcess.getErrorStream();
				byte[] bf = new byte[1024 * 5];
				StringBuffer tmp = new StringBuffer();
				int readLen = 0;
				while ((readLen = in.read(bf)) != -1) {
					tmp.append(new String(bf, 0, readLen));
				}
				MyLog.e(tmp.toString());
				return RESULT_FAIL;
			} else
				return RESULT_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return RESULT_FAIL;
		} finally {
			try {
				if (mRunProcess != null) {
					mRunProcess.exitValue();
					mRunProcess.destroy();// 关闭进程的管道
					mRunProcess = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 统计文件总数和总大小
	private void statisticsSizeAndNumber() {
		// Runs ls -alR on each selected item and counts every non-empty line that does not end
		// with ':', the directory headers of a recursive listing; only lines starting with '-'
		// (regular files) add to mTotalSize, using the field FileCommander.get(str, 3) picks out.
		for (File src : mFiles) {
			try {
				String[] progArray = new String[] { "ls", "-alR", src.getPath() };

				mRunProcess = Runtime.getRuntime().exec(progArray);
				BufferedReader stdout = FileCommander.readAll(mRunProcess.getInputStream());

				// 将结果按行输出
				int status = mRunProcess.waitFor();

				if (status == 0) {
					// 属性
					String str = null;
					// 将结果按行输出
					while ((str = stdout.readLine()) != null) {
						if (str.length() > 0 && !str.endsWith(":")) {
							mTotalNumber++;
							if (str.charAt(0) == '-') {// 普通文件(第一个字母为-)
								mTotalSize += Long.parseLong(FileCommander.get(str, 3));// 文件大小
							}
						}
					}

					stdout.close();
					continue;
				}

				// A non-zero exit leaves the totals unchanged for this item and logs stderr; an
				// exception while parsing is logged and the next item is tried.
				MyLog.e("CopyCommander getFileSize Error!");
				BufferedReader in = new BufferedReader(new InputStreamReader(mRunProcess.getErrorStream()));
				String tmp = null;
				while ((tmp = in.readLine()) != null) {
					MyLog.e(tmp);
				}

				in.close();
			} catch (Exception e) {
				MyLog.e("get file size!", e);
			} finally {
				try {
					if (mRunProcess != null) {
						mRunProcess.exitValue();
						mRunProcess.destroy();// 关闭进程的管道
						mRunProcess = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 更新文件复制进度
	 */
	private void updateCopiedSize() {
		// A short-lived thread keeps the size lookup off the handler's thread. It adds what is
		// already written to mCurrent's target: 300 MB done plus 40 MB of the current file shows
		// 340 MB.
		new Thread(new Runnable() {
			@Override
			public void run() {
				long copiedSize = mCurrent == null ? mCopiedSize : mCopiedSize + FileCommander.getFileSize(mCurrent);
				mHandler.obtainMessage(CopyHandler.COPY_INFO, copiedSize).sendToTarget();
			}
		}).start();
	}

	/**
	 * 获取磁盘使用信息
	 * 
	 * @param path
	 *            磁盘路径
	 * @return 磁盘信息
	 */
	private DiskSize getDiskSize(String path) {
		// Runs df on the path, skips the header line and parses only the first data line; fields 1
		// to 4 go to size, used, free and block size in constructor order, and field 0 to mount.
		DiskSize diskSize = null;
		try {
			String[] progArray = new String[] { "df", path };
			mRunProcess = Runtime.getRuntime().exec(progArray);

			int status = mRunProcess.waitFor();

			if (status != 0) {
				MyLog.e("CopyCommander getFileSize Error!");
				BufferedReader in = new BufferedReader(new InputStreamReader(mRunProcess.getErrorStream()));
				String tmp = null;
				while ((tmp = in.readLine()) != null) {
					MyLog.e(tmp);
				}

				in.close();
			} else {
				BufferedReader in = new BufferedReader(new InputStreamReader(mRunProcess.getInputStream()));
				String str = null;
				boolean isFirst = true;
				while ((str = in.readLine()) != null) {
					if (isFirst) {
						isFirst = false;
						continue;
					} else {
						String[] fields = FileCommander.reverseSplit(str, 5);
						diskSize = new DiskSize(parseSize(fields[1]), parseSize(fields[2]), parseSize(fields[3]),
								parseSize(fields[4]));
						diskSize.mount = fields[0];
						break;
					}
				}

				in.close();
			}

		} catch (Exception e) {
			MyLog.e("Get Disk Size Error!", e);
		} finally {
			try {
				if (mRunProcess != null) {
					mRunProcess.exitValue();
					mRunProcess.destroy();// 关闭进程的管道
					mRunProcess = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (diskSize == null) {// 如果实在获取不到，默认返回为500G剩余空间
			// This fallback leaves mount null, so cut() judges every move by this assumed free
			// space alone.
			diskSize = new DiskSize(500 * ONE_GIGABYTE, 0, 500 * ONE_GIGABYTE, 4096);
		}

		return diskSize;
	}

	/**
	 * Turns df figures into bytes: a trailing G, M or K scales by 2^30, 2^20 or 2^10, so 1.5G
	 * gives 1610612736 and 512K gives 524288; a bare number is parsed as is and an empty string
	 * gives 0.
	 */
	private long parseSize(String size) {
		if (size.length() == 0)
			return 0;

		long len = 0;
		char unit = size.charAt(size.length() - 1);
		if (unit == 'G') {
			len = (long) (ONE_GIGABYTE * Float.parseFloat(size.substring(0, size.length() - 1)));
		} else if (unit == 'M') {
			len = (long) (1024 * 1024 * Float.parseFloat(size.substring(0, size.length() - 1)));
		} else if (unit == 'K') {
			len = (long) (1024 * Float.parseFloat(size.substring(0, size.length() - 1)));
		} else {
			len = Long.parseLong(size);
		}

		return len;
	}

	/**
	 * Figures from one df line, all in bytes after parseSize.
	 */
	private class DiskSize {
		String mount;// 挂载点，df 失败时为 null
		long size;
		long used;
		long free;
		long blksize;

		public DiskSize(long size, long used, long free, long blksize) {
			this.size = size;
			this.used = used;
			this.free = free;
			this.blksize = blksize;
		}

		@Override
		public String toString() {
			return "DiskSize [size=" + size + ", used=" + used + ", free=" + free + ", blksize=" + blksize + "]";
		}
	}

	/**
	 * 文件同名时的重命名
	 * 
	 * @param src
	 *            原文件名
	 * @return 重命名后的文件名
	 */
	private String autoRenameFile(File src) {
		// Lists the folder holding the existing target and tries prefix(1)suffix, prefix(2)suffix
		// and so on until a name is absent from that listing, so photo.jpg with photo(1).jpg
		// present gives photo(2).jpg. The split is at the last dot: notes becomes notes(1) and
		// .bashrc becomes (1).bashrc. Returns null if ls fails or anything throws.
		try {
			String folder = src.getParent();
			// 构造文件夹浏览命令
			String[] progArray = new String[] { "ls", "-al", folder };
			// 执行系统命令
			mRunProcess = Runtime.getRuntime().exec(progArray);
			BufferedReader stdout = FileCommander.readAll(mRunProcess.getInputStream());
			// 将结果按行输出
			int status = mRunProcess.waitFor();

			if (status == 0) {
				// 属性
				ArrayList<CmdFile> files = new ArrayList<CmdFile>();

				String str = null;
				while ((str = stdout.readLine()) != null) {
					if (str.length() > 0) {
						CmdFile item = FileCommander.parseFile(folder, str);
						if (item != null)
							files.add(item);
					}
				}
				stdout.close();

				String srcName = src.getName();

				int index = srcName.lastIndexOf('.');
				String prefix, suffix;
				if (index != -1) {
					prefix = srcName.substring(0, index);
					suffix = srcName.substring(index);
				} else {
					prefix = srcName;
					suffix = "";
				}

				int i = 0;
				while (true) {
					i++;
					String rename = prefix + "(" + i + ")" + suffix;
					boolean used = false;
					for (CmdFile file : files) {
						if (file.getName().equals(rename)) {
							used = true;// 已经使用
							break;
						}
					}

					if (!used) {
						return folder + "/" + rename;
					}
				}
			}

			InputStream in = mRunProcess.getErrorStream();
			String estr = "";
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = in.read(buffer)) != -1) {
				estr += new String(buffer, 0, len);
			}

			MyLog.w("Auto Rename File Error !:\r\n" + estr);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (mRunProcess != null) {
					mRunProcess.exitValue();
					mRunProcess.destroy();// 关闭进程的管道
					mRunProcess = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Lists one folder and wraps each parsed entry as a child of parent. If ls fails or throws,
	 * the list comes back empty, so the walk treats the folder as having no children.
	 */
	private ArrayList<SuperFile> getSuperFileList(SuperFile parent) {
		ArrayList<SuperFile> files = new ArrayList<SuperFile>();
		try {
			// 获取浏览目录命令
			String path = parent.getPath();
			String[] progArray = new String[] { "ls", "-al", path };

			mRunProcess = Runtime.getRuntime().exec(progArray);
			BufferedReader stdout = FileCommander.readAll(mRunProcess.getInputStream());
			int status = mRunProcess.waitFor();

			if (status == 0) {
				// 属性
				String str = null;
				// 将结果按行输出
				while ((str = stdout.readLine()) != null) {
					if (str.length() > 0) {
						CmdFile item = FileCommander.parseFile(path, str);
						if (item != null)
							files.add(new SuperFile(parent, item));
					}
				}
				stdout.close();
				return files;
			}

			String error = "";
			InputStream eStream = mRunProcess.getErrorStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = eStream.read(buffer)) != -1) {
				error += new String(buffer, 0, len);
			}
			eStream.close();

			MyLog.w("List File Error !!:\r\n" + error);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (mRunProcess != null) {
					mRunProcess.exitValue();
					mRunProcess.destroy();// 关闭进程的管道
					mRunProcess = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return files;
	}

	@SuppressLint("HandlerLeak")
	private class CopyHandler extends Handler {
		final static int DELAY_SHOW_DIALOG = 0;// 延迟显示复制窗口(500ms后)
		final static int INFO_INIT = 1;// 初始化复制信息
		final static int INFO_NEW_FILE_START_COPY = 2;// 开始复制一个新文件,obj:文件名
		final static int COPY_INFO = 3;// 复制进度更新,obj:已复制的大小
		final static int COPY_END = 4;// 复制结束,obj:结果
		final static int FILE_EXIST = 5;// 文件已存在,obj:{原文件，目标文件，重命名}
		final static int FILE_NAME = 6;// 准备操作一个文件，obj:原文件位置
		final static int DIR_EXIST = 7;// 文件夹已存在,obj:{原文件夹，目标文件夹}
		final static int UPDATE_SIZE = 8;// 定时更新已复制大小

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELAY_SHOW_DIALOG:
				if (!mUI.dialog.isShowing()) {
					mUI.dialog.show();
				}
				break;
			case INFO_INIT:
				if (mTotalSize == 0L) {
					mUI.currentSize.setText("0");
					mUI.totalSize.setText("/" + mTotalNumber);
				} else {
					mUI.currentSize.setText(Utils.formatFileSize(mCopiedSize));
					mUI.totalSize.setText("/" + Utils.formatFileSize(mTotalSize));
				}

				// Starts the once-per-second poll of the partly written file; it re-posts itself
				// until COPY_END or stopRun() removes it.
				sendEmptyMessageDelayed(UPDATE_SIZE, 1000);
				break;
			case INFO_NEW_FILE_START_COPY:
				mUI.name.setText((CharSequence) msg.obj);
				break;
			case COPY_INFO:
				long size = (Long) msg.obj;
				// Progress is on a 0-1000 scale: 250 MB copied of 1000 MB gives 250; without byte
				// totals, 3 of 12 items gives 250.
				if (mTotalSize == 0L) {
					mUI.currentSize.setText(String.valueOf(mCurrentNumber));
					float progress = (float) mCurrentNumber / mTotalNumber * 1000;
					mUI.progressBar.setProgress((int) progress);
				} else {
					mUI.currentSize.setText(Utils.formatFileSize(size));
					float progress = (float) size / mTotalSize * 1000;
					mUI.progressBar.setProgress((int) progress);
				}
				break;
			case COPY_END:
				// The pending delayed show and poll are dropped first, so a run that ends within
				// 500 ms without a conflict never opens the dialog.
				removeMessages(DELAY_SHOW_DIALOG);
				removeMessages(UPDATE_SIZE);
				end((Integer) msg.obj);
				break;
			case FILE_EXIST:// 文件同名

				// A conflict needs the progress dialog up at once, so the delayed show is
				// cancelled and the dialog shown before the conflict dialog opens.
				removeMessages(DELAY_SHOW_DIALOG);
				if (!mUI.dialog.isShowing()) {
					mUI.dialog.show();
				}

				Object[] objs = (Object[]) msg.obj;
				new FileExistDialog(mContext, (File) objs[0], (File) objs[1], (String) objs[2]).show();
				break;
			case FILE_NAME:// 准备操作文件位置
				mUI.name.setText((CharSequence) msg.obj);
				break;
			case DIR_EXIST:
				removeMessages(DELAY_SHOW_DIALOG);
				if (!mUI.dialog.isShowing()) {
					mUI.dialog.show();
				}

				File[] files = (File[]) msg.obj;
				new DirExistDialog(mContext, files[0], files[1]).show();
				break;
			case UPDATE_SIZE:
				updateCopiedSize();
				sendEmptyMessageDelayed(UPDATE_SIZE, 1000);
				break;
			}
		}
	}

	/**
	 * Asks how to resolve a file name clash; the worker stays blocked in wait() until this dialog
	 * is dismissed.
	 */
	private class FileExistDialog extends Dialog implements android.view.View.OnClickListener {

		File src;
		File des;
		String rename;

		public FileExistDialog(Context context, File src, File des, String rename) {
			super(context, R.style.defaultDialog);
			setContentView(R.layout.dialog_copy_file_exist);

			this.src = src;
			this.des = des;
			this.rename = rename;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// When the existing target is a folder, replace is hidden, leaving skip and keep-both.
			if(des.isDirectory()){
				findViewById(R.id.linear_replace).setVisibility(View.GONE);
			}else{
				findViewById(R.id.linear_replace).setOnClickListener(this);
			}
			findViewById(R.id.linear_skip).setOnClickListener(this);
			findViewById(R.id.linear_reserve).setOnClickListener(this);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			LinearLayout srcFile = findViewById(R.id.linear_file_src);
			ImageView iv = srcFile.findViewById(R.id.img_replace_file_icon);
			iv.setImageResource(FileOperater.getFileIconResource(src));
			TextView name = srcFile.findViewById(R.id.tv_replace_name);
			name.setText(mContext.getString(R.string.c_name, src.getName()));
			TextView size = srcFile.findViewById(R.id.tv_replace_size);
			size.setText(mContext.getString(R.string.c_size, Utils.formatFileSize(src.length())));
			TextView date = srcFile.findViewById(R.id.tv_replace_date);
			date.setText(mContext.getString(R.string.c_date, sdf.format(src.lastModified())));

			LinearLayout desFile = findViewById(R.id.linear_file_dec);
			iv = desFile.findViewById(R.id.img_skip_file_icon);
			iv.setImageResource(FileOperater.getFileIconResource(des));
			name = desFile.findViewById(R.id.tv_skip_name);
			name.setText(mContext.getString(R.string.c_name, des.getName()));
			size = desFile.findViewById(R.id.tv_skip_size);
			size.setText(mContext.getString(R.string.c_size, Utils.formatFileSize(des.length())));
			date = desFile.findViewById(R.id.tv_skip_date);
			date.setText(mContext.getString(R.string.c_date, sdf.format(des.lastModified())));

			// Shows only the file name of the suggested path, trimmed to its last 25 characters
			// behind '..'; a 30-character name loses its first 5.
			int index = rename.lastIndexOf('/');
			String newName;
			if (index == -1)
				newName = rename;
			else
				newName = rename.substring(index + 1);

			if (newName.length() > 25) {
				newName = ".." + newName.substring(newName.length() - 25);
			}

			if (mCut) {
				((TextView) findViewById(R.id.tv_operate_title)).setText(R.string.move_file);
				((TextView) findViewById(R.id.tv_replace_msg)).setText(R.string.replace_msg_cut);
				((TextView) findViewById(R.id.tv_skip_msg)).setText(R.string.skip_msg_cut);
				((TextView) findViewById(R.id.tv_reserve_title)).setText(R.string.save_cut);
				((TextView) findViewById(R.id.tv_reserve_msg)).setText(mContext.getString(R.string.save_msg_cut, newName));
			} else {
				((TextView) findViewById(R.id.tv_operate_title)).setText(R.string.copy_file);
				((TextView) findViewById(R.id.tv_replace_msg)).setText(R.string.replace_msg);
				((TextView) findViewById(R.id.tv_skip_msg)).setText(R.string.skip_msg);
				((TextView) findViewById(R.id.tv_reserve_title)).setText(R.string.save);
				((TextView) findViewById(R.id.tv_reserve_msg)).setText(mContext.getString(R.string.save_msg, newName));
			}

			findViewById(R.id.linear_replace).requestFocus();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.linear_replace:// 替换
				mFileWay = 1;
				dismiss();
				break;
			case R.id.linear_skip:// 跳过
				mFileWay = 2;
				dismiss();
				break;
			case R.id.linear_reserve:// 保留
				mFileWay = 3;
				dismiss();
				break;
			}
		}

		@Override
		public void dismiss() {
			// Every dismissal, by a choice or otherwise, records the checkbox and wakes the
			// worker; without a choice mFileWay is still 0 and the worker cancels.
			mKeepFile = ((CheckBox) findViewById(R.id.cb_save_operate)).isChecked();

			synchronized (CopyCommander.this) {
				CopyCommander.this.notify();
			}
			super.dismiss();
		}

	}

	/**
	 * Asks how to resolve a folder name clash; as with FileExistDialog, the worker waits until
	 * dismiss() runs.
	 */
	private class DirExistDialog extends Dialog implements
			android.view.View.OnClickListener {

		File src;
		File des;

		public DirExistDialog(Context context, File src, File des) {
			super(context, R.style.defaultDialog);
			setContentView(R.layout.dialog_copy_dir_exist);

			this.src = src;
			this.des = des;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Merge is offered only when the existing target is a folder; a same-named file leaves
			// skip as the only choice.
			if(des.isDirectory()){
				findViewById(R.id.linear_merge).setOnClickListener(this);
			}else{
				findViewById(R.id.linear_merge).setVisibility(View.GONE);
			}
			findViewById(R.id.linear_dir_skip).setOnClickListener(this);

			// 显示图标
			((ImageView) findViewById(R.id.iv_src_icon))
					.setImageResource(FileOperater.getFileIconResource(FileType.getFiletype(src)));
			((ImageView) findViewById(R.id.iv_des_icon))
					.setImageResource(FileOperater.getFileIconResource(FileType.getFiletype(des)));

			// 显示标题
			if (mCut) {
				((TextView) findViewById(R.id.tv_operate_title)).setText(R.string.move_file);
				((TextView) findViewById(R.id.tv_skip_msg)).setText(R.string.skip_msg_cut);
			} else {
				((TextView) findViewById(R.id.tv_operate_title)).setText(R.string.copy_file);
				((TextView) findViewById(R.id.tv_skip_msg)).setText(R.string.skip_msg);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			LinearLayout srcDir = findViewById(R.id.linear_dir_src);
			TextView name = srcDir.findViewById(R.id.tv_name);
			name.setText(mContext.getString(R.string.c_name, src.getName()));
			TextView date = srcDir.findViewById(R.id.tv_date);
			date.setText(mContext.getString(R.string.c_date, sdf.format(src.lastModified())));

			LinearLayout desDir = findViewById(R.id.linear_dir_des);
			name = desDir.findViewById(R.id.tv_name);
			name.setText(mContext.getString(R.string.c_name, des.getName()));
			date = desDir.findViewById(R.id.tv_date);
			date.setText(mContext.getString(R.string.c_date, sdf.format(des.lastModified())));

			findViewById(R.id.linear_merge).requestFocus();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.linear_merge:// 合并
				mDirWay = 1;
				dismiss();
				break;
			case R.id.linear_dir_skip:// 跳过
				mDirWay = 2;
				dismiss();
				break;
			}
		}

		@Override
		public void dismiss() {
			// Same handshake as FileExistDialog.dismiss(): with no choice made, mDirWay stays 0
			// and the worker stops.
			mKeepDir = ((CheckBox) findViewById(R.id.cb_save_operate)).isChecked();

			synchronized (CopyCommander.this) {
				CopyCommander.this.notify();
			}
			super.dismiss();
		}

	}

	/**
	 * Views of the progress dialog, filled once in initCopyInfoDialog.
	 */
	private class Ui {
		TextView title;
		TextView name;
		TextView currentSize;
		TextView totalSize;
		ProgressBar progressBar;
		Button end;
		Dialog dialog;
	}

	/**
	 * A node of the lazy pre-order walk over a source tree; each folder's listing is read the
	 * first time next() reaches it. For folder A holding f1 and B/f2, with nothing marked,
	 * successive calls yield A, f1, B, f2, then null; a folder marked with checkCut() is yielded
	 * once more after its last child.
	 */
	private class SuperFile {

		SuperFile parent;
		File base;

		boolean end = false;// 文件结束
		boolean skip = false;// 跳过文件
		boolean checkCut = false;// 遍历完子项后再处理此文件夹

		/**
		 * Index of the next child to visit in children, which stays null until the folder is first
		 * returned.
		 */
		int child = 0;
		ArrayList<SuperFile> children = null;

		boolean childSkip = false;// 有子项被跳过

		SuperFile(SuperFile parent, File base) {
			this.parent = parent;
			this.base = base;
		}

		/**
		 * A finished node chains up through parent, so the walk needs no separate stack; the
		 * recursion depth follows the folder nesting.
		 */
		public SuperFile next() {
			// A finished or skipped node hands over to its parent, which resumes with its next
			// child.
			if (end || skip) {// 结束
				return parent == null ? null : parent.next();
			}

			if (children == null) {// 未赋值
				if (base.isFile()) {
					end = true;
				} else {// 文件夹，先返回自身，下次再遍历子项
					children = getSuperFileList(this);
				}
				return this;
			} else if (child == children.size()) {// 遍历结束
				// The extra return lets the caller act on the folder after its contents; end is
				// set so the following call moves on.
				if (checkCut) {
					end = true;
					return this;
				}

				return parent == null ? null : parent.next();
			}

			// A fresh child returns itself first, so the caller gets the child before anything
			// beneath it.
			return children.get(child++).next();
		}

		File getBase() {
			return base;
		}

		String getPath() {
			return base.getPath();
		}

		boolean isDirectory() {
			return base.isDirectory();
		}

		/**
		 * Skipping also flags the parent and, through childSkip, every folder above it. That stops
		 * a cut from deleting a source folder that still holds the skipped entry.
		 */
		void skip() {
			skip = true;
			if (parent != null) {
				parent.childSkip();
			}
		}

		void childSkip() {
			childSkip = true;
			if (parent != null) {
				parent.childSkip();
			}
		}

		void checkCut() {
			checkCut = true;
		}

		public boolean needCheckCut() {
			return checkCut;
		}

		public boolean isChildSkip() {
			return childSkip;
		}
	}

	/**
	 * Told the final result once per run, on the handler's thread, with RESULT_SUCCESS_KEEP
	 * already folded into RESULT_SUCCESS, and whether it was a move.
	 */
	public interface OnCopyListener {
		void onEnd(int result, boolean cut);
	}
}
