/*
 * Callback that passes the listener a string identifying which dialog button was pressed.
 */
package com.lorritix.dsbrowser.dialog;

/**
 * 接口：点击Dialog窗口按钮
 * */
public interface DialogButtonOnClick {
	public void buttonOnClick(String buttonType);
}
