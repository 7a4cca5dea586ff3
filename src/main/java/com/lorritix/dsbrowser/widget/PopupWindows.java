/*
 * Base for popup windows: holds one PopupWindow and the WindowManager from the given context.
 * preShow sets the window to wrap its content, take focus and close when touched outside, and is
 * meant to run before the window is shown. dismiss closes the window.
 */
package com.lorritix.dsbrowser.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹出窗口的基类
 */
public class PopupWindows {
	protected PopupWindow mWindow;
	protected WindowManager mWindowManager;

	public PopupWindows(Context context) {
		mWindow = new PopupWindow(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void setContentView(View root) {
		mWindow.setContentView(root);
	}

	/**
	 * 显示前的准备：大小、焦点，点击外部关闭（需要背景）
	 */
	protected void preShow() {
		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		// A transparent background keeps the content's own look while still allowing outside
		// touches to close the window.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
