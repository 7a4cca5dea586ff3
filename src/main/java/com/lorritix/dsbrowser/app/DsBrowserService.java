/*
 * Service whose only work is downLoadRes, which passes a url to DownLoadApk together with the
 * system DownloadManager and the key under which the download id is kept. Binding is not
 * supported, because onBind returns null.
 */
package com.lorritix.dsbrowser.app;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lorritix.dsbrowser.util.DownLoadApk;

public class DsBrowserService extends Service {
	/**
	 * 保存下载ID的键
	 */
	private static final String DL_ID = "downloadId";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 下载资源；用new创建时没有自己的Context，所以使用应用的Context
	 */
	public void downLoadRes(String url) {
		Context context = DsBrowserApp.getAppContext();
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		new DownLoadApk(context, downloadManager, DL_ID).downLoad(url);
	}
}
