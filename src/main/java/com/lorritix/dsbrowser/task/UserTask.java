/*
 * Calls UserService.postGetResult with imei and token on a new thread and sends the result to the
 * handler with what set to 2. Use startTask, since calling run directly would block the caller.
 */
package com.lorritix.dsbrowser.task;

import android.os.Handler;
import android.os.Message;

import com.lorritix.dsbrowser.service.UserService;

/**
 * 用户页：结果以 what=2 发给handler
 */
public class UserTask implements Runnable {
	private Handler handler;
	private String imei;
	private String token;

	public UserTask(Handler handler, String imei, String token) {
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
		// The value 2 lets a shared handler tell this result apart from FirstLoadTask's 1.
		msg.what = 2;
		msg.obj = new UserService().postGetResult(imei, token);
		handler.sendMessage(msg);
	}
}
