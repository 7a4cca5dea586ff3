/*
 * Downloads an APK through the system DownloadManager and opens the installer when the download
 * has finished. The download ID is saved in the default shared preferences under the key DL_ID,
 * and the presence of that key marks the download as requested. downLoad enqueues only when the
 * key is absent; otherwise it checks the status. The constructor registers a receiver that checks
 * the status once on completion and then unregisters itself. A successful or failed download, or
 * cleanStatus, removes both the download record and the key, so the next downLoad starts over.
 */
package com.lorritix.dsbrowser.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import java.io.File;

public class DownLoadApk {
	private DownloadManager downloadManager;
	/**
	 * This is the preference key under which the ID is stored, not the download ID itself.
	 */
	private String DL_ID = "";
	private SharedPreferences prefs;// 用来存储downLoadId
	private Context mContext;
	// 文件名称
	public String apkName = ".apk";

	public DownLoadApk(Context context, DownloadManager downloadManager,
			String dl_id) {
		this.downloadManager = downloadManager;
		this.mContext = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		DL_ID = dl_id;
		// Any download-complete broadcast triggers the receiver, not only this download's, because
		// only the stored ID is queried.
		context.registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void downLoad(String apkUrl) {
		// 如果改url没有被下载过,则添加到downloadManager下载队列中
		// 发起下载请求
		if (!prefs.contains(DL_ID)) {
			// 开始下载
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(apkUrl));
			/* 设置什么网络情况下可以执行下载：WIFI、GPRS、UMTS */
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);
			// The MIME type comes from the URL's extension; a URL ending in app.apk gives the
			// extension apk.
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeString = mimeTypeMap
					.getMimeTypeFromExtension(MimeTypeMap
							.getFileExtensionFromUrl(apkUrl));
			/* 设置下载文件的mineType，因为下载管理Ui中点击下载文件会用到 */
			request.setMimeType(mimeString);
			// 在通知栏中显示
			request.setShowRunningNotification(true);
			// The download shows a notification but is hidden from the Downloads app. The filename
			// is the text after the last slash, so a URL ending in /files/app.apk saves to
			// Downloads/Dsbrowser/app.apk. The ID is committed before returning.
			request.setVisibleInDownloadsUi(false);
			// 获取下载文件名
			apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
			/* 设置下载文件保存在指定目录 */
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Dsbrowser/" + apkName);
			/* 将下载请求放入队列 */
			long downLoadId = downloadManager.enqueue(request);
			/* 把当前下载的ID保存起来 */
			prefs.edit().putLong(DL_ID, downLoadId).commit();
		} else { // 如果该url已经被下载过，则根据下载状态做不同的事情
			/* 查询状态，如果下载失败删除原来下载信息，下载完成则打开安装，其他情况什么都不做 */
			queryDownloadStatus();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			queryDownloadStatus();
			mContext.unregisterReceiver(this);
		}
	};

	/* 查询下载 */
	public void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		// When no key is stored, the ID defaults to 0.
		query.setFilterById(prefs.getLong(DL_ID, 0L));

		Cursor c = downloadManager.query(query);
		// An empty cursor leaves the preferences unchanged, so later downLoad calls keep querying
		// instead of enqueuing.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
				break;
			case DownloadManager.STATUS_RUNNING:
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// 移除下载任务
				// 安装应用
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);

				// 文件名取自该下载的链接，排队的实例和新实例也能找到文件
				String link = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
				apkName = link.substring(link.lastIndexOf("/") + 1);
				// This path must match the destination set in downLoad:
				// Downloads/Dsbrowser/<name>.
				File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
						+ "/Dsbrowser" + "/" + apkName);
				// If the file is missing, no installer opens, and the record and key are dropped
				// so the next downLoad enqueues again.
				if (!file.exists()) {
					downloadManager.remove(prefs.getLong(DL_ID, 0L));
					prefs.edit().remove(DL_ID).commit();
					c.close();
					return;
				}
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				// FLAG_ACTIVITY_NEW_TASK lets this start an activity from a Context that is not an
				// Activity.
				mContext.startActivity(intent);
				// Clearing after launching the installer means a later downLoad call fetches the
				// file again.
				downloadManager.remove(prefs.getLong(DL_ID, 0L));
				prefs.edit().remove(DL_ID).commit();
				break;
			case DownloadManager.STATUS_FAILED:
				// 清除已下载的内容，以便重新下载
				downloadManager.remove(prefs.getLong(DL_ID, 0L));
				// Removing the failed entry and its key lets the next downLoad enqueue a fresh
				// request.
				prefs.edit().remove(DL_ID).commit();
				break;
			}
		}
		c.close();
	}

	/**
	 * Drops the record and the key regardless of status, even while a download is running.
	 */
	public void cleanStatus() {
		downloadManager.remove(prefs.getLong(DL_ID, 0L));
		prefs.edit().remove(DL_ID).commit();
	}
}
