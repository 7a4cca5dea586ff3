/*
 * Runs the feedback submission on a new thread and posts the result to handler in a message whose
 * what is 4 and whose obj is the state string, or null. startTask shows the shared progress dialog
 * first, and the worker cancels it before the request is sent.
 */
package com.lorritix.dsbrowser.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorritix.dsbrowser.app.AppInfo;
import com.lorritix.dsbrowser.dialog.ShowProgressDialog;
import com.lorritix.dsbrowser.service.SuggestSubmitService;

public class SuggestSubmitTask implements Runnable {
	private Handler handler;
	private Context context;
	private String Content;
	private String Email;
	private String state;
	private AppInfo appInfo;

	public SuggestSubmitTask(Context context, Handler handler, AppInfo appInfo,
			String Content, String Email) {
		this.context = context;
		this.handler = handler;
		this.appInfo = appInfo;
		this.Content = Content;
		this.Email = Email;
	}

	/**
	 * Use this instead of calling run directly: submitSuggest cancels ShowProgressDialog.dialog,
	 * which show creates.
	 */
	public void startTask() {
		ShowProgressDialog.show(context);
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Looper.prepare may be called only once per thread, so each task needs its own fresh
		// thread.
		Looper.prepare();
		submitSuggest();
	}

	private void submitSuggest() {
		// The dialog closes before the request starts, so it is not visible during the network
		// wait.
		ShowProgressDialog.dialog.cancel();
		Message msg = new Message();
		msg.what = 4;
		msg.obj = SuggestSubmitService.postGetResult(appInfo, Content, Email);
		handler.sendMessage(msg);
	}
}
