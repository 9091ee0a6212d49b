/*
 * Keeps one shared instance that queues package downloads with the system DownloadManager.
 */
package cn.galsavo.core.common.tool;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 通过系统 DownloadManager 下载安装包
 */
public class MyDownTools {

	private static MyDownTools instance;
	private Context context;

	public static synchronized MyDownTools getInstance(Context context) {
		if (instance == null) {
			instance = new MyDownTools();
		}
		// Replaces the stored context with the application context on every call, so no Activity
		// is kept alive; getInstance must run before downloadApk.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * 加入下载队列，保存到下载目录下的 fileName，通知栏标题为 title
	 */
	public long downloadApk(String url, String fileName, String title) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// Returns the id that DownloadManager assigns to the queued download; the file is saved in
		// the public Downloads folder under fileName.
		return manager.enqueue(request);
	}
}
