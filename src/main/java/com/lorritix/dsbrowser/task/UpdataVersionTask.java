/*
 * Fetches version information on a worker thread and posts the Versionbean to handler in a message
 * whose what is 3. isShow decides whether startTask shows the shared progress dialog and whether
 * getVersion cancels it. With false, the dialog is never touched.
 */
package com.lorritix.dsbrowser.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorritix.dsbrowser.database.Versionbean;
import com.lorritix.dsbrowser.dialog.ShowProgressDialog;
import com.lorritix.dsbrowser.service.UpdataVersionService;

public class UpdataVersionTask implements Runnable {
	private Handler handler;
	private Context context;
	private Versionbean versionbean;
	private String vers;
	private boolean isShow;

	public UpdataVersionTask(Context context, Handler handler, String vers,
			boolean isShow) {
		this.context = context;
		this.handler = handler;
		this.vers = vers;
		this.isShow = isShow;
	}

	public void startTask() {
		if (isShow) {
			ShowProgressDialog.show(context);
		}
		new Thread(this).start();
	}

	@Override
	public void run() {
		Looper.prepare();
		getVersion();
	}

	private void getVersion() {
		versionbean = UpdataVersionService.postGetResult(vers);
		// Unlike SuggestSubmitTask, the dialog closes only after the reply has arrived, and only
		// if startTask showed it.
		if (isShow) {
			ShowProgressDialog.dialog.cancel();
		}
		Message msg = new Message();
		msg.what = 3;
		// obj is never null, because the service always returns a bean.
		msg.obj = versionbean;
		handler.sendMessage(msg);
	}
}
