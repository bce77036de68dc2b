/*
 * Downloads an upgrade package on a background thread, optionally showing a horizontal progress
 * dialog. When the download ends it hands the saved file to the system installer. Both the
 * progress updates and the final step are posted to the main looper, because they touch UI
 * objects. An optional Handler learns the outcome afterwards.
 */
package com.gl.v100;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级：下载 url 处的安装包（可显示进度），完成后交给系统安装程序。
 * listener 不为空时，结束后收到 what=1（成功，obj 为文件）或 what=0（失败）。
 */
public class UpgradeManager {
	private final Context context;
	/**
	 * Bound to the main looper, so posts from the download thread run on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public UpgradeManager(Context context) {
		this.context = context;
	}

	public void startUpgrade(final String url, boolean showProgress, final Handler listener) {
		// A null or whitespace-only url shows a toast and returns before any dialog or thread is
		// created, so the listener gets no message in this case.
		if (url == null || url.trim().length() == 0) {
			Toast.makeText(context, "没有可用的升级", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is not cancelable, so the user waits until finish dismisses it.
		final ProgressDialog progress = showProgress ? new ProgressDialog(context) : null;
		if (progress != null) {
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setTitle("正在下载新版本");
			progress.setCancelable(false);
			progress.show();
		}
		// Network and file work run off the UI thread. finish is reached whether the download
		// succeeds or fails, because download returns null instead of throwing.
		new Thread(new Runnable() {
			public void run() {
				File apk = download(url, progress);
				finish(apk, progress, listener);
			}
		}).start();
	}

	/** 下载到应用的外部文件目录（没有时用内部目录），失败返回 null */
	private File download(String url, final ProgressDialog progress) {
		HttpURLConnection conn = null;
		try {
			File dir = context.getExternalFilesDir(null);
			if (dir == null) dir = context.getFilesDir();
			// Every download writes the same file name, so a new download replaces the previous
			// package.
			File apk = new File(dir, "upgrade.apk");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any response code other than 200 returns null, and finish reports it as a failure.
			// The finally block still disconnects.
			if (conn.getResponseCode() != 200) return null;
			// This is -1 when the server sends no length, and the percent then stays at 0.
			final int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int n, done = 0;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				// Example: with total 2,000,000 and done 500,000, the percent is 500,000 × 100 /
				// 2,000,000 = 25.
				final int percent = total > 0 ? done * 100 / total : 0;
				// One post is made per buffer read, because the dialog may only be changed on the
				// main thread.
				if (progress != null) mainHandler.post(new Runnable() {
					public void run() { progress.setProgress(percent); }
				});
			}
			out.close();
			in.close();
			return apk;
		} catch (Exception e) {
			Logger.log("UpgradeManager", "下载失败：" + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * All UI work runs in one main-thread post: dismiss the dialog, show a toast or start the
	 * installer, then notify.
	 */
	private void finish(final File apk, final ProgressDialog progress, final Handler listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (progress != null && progress.isShowing()) progress.dismiss();
				if (apk == null) {
					Toast.makeText(context, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// NEW_TASK is needed because the context may not be an Activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(install);
				}
				// The listener receives what=1 with the File as obj on success, or what=0 with a
				// null obj on failure.
				if (listener != null) listener.obtainMessage(apk == null ? 0 : 1, apk).sendToTarget();
			}
		});
	}
}
