/*
 * Calls FirstLoadService.postGetResult with imei and token on a new thread and sends whatever it
 * returns to the handler as a message with what set to 1, so the result arrives on the handler's
 * thread. Call startTask, not run, to keep the request off the caller's thread.
 */
package com.lorritix.dsbrowser.task;

import android.os.Handler;
import android.os.Message;

import com.lorritix.dsbrowser.service.FirstLoadService;

/**
 * 首次加载：结果以 what=1 发给handler
 */
public class FirstLoadTask implements Runnable {
	private Handler handler;
	private String imei;
	private String token;

	public FirstLoadTask(Handler handler, String imei, String token) {
		this.handler = handler;
		this.imei = imei;
		this.token = token;
	}

	public void startTask() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = new FirstLoadService().postGetResult(imei, token);
		handler.sendMessage(msg);
	}
}
