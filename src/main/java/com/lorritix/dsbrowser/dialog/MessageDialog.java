/*
 * Dialog with a message and confirm/cancel buttons. Both buttons close it, and only confirm calls
 * the callback, passing the dialog's own text. setNoCancel hides cancel and turns off back-key
 * dismissal, which leaves confirm as the only way out.
 */
package com.lorritix.dsbrowser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorritix.dsbrowser.R;

/**
 * 提示框：确定时回调DialogButtonOnClick
 */
public class MessageDialog extends Dialog implements View.OnClickListener {
	private DialogButtonOnClick buttonOnClick;
	private String text;
	private Button cancel;

	public MessageDialog(Context context, DialogButtonOnClick buttonOnClick, String text) {
		super(context, R.style.dialog);
		this.buttonOnClick = buttonOnClick;
		this.text = text;
		setContentView(R.layout.dialog_message);
		((TextView) findViewById(R.id.content)).setText(text);
		findViewById(R.id.makeSure).setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
	}

	public void showDialog() {
		show();
	}

	public void setNoCancel() {
		cancel.setVisibility(View.GONE);
		// With cancelable set to false, the back key and outside touches no longer close the
		// dialog.
		setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		// Dismissal happens before the callback, so the dialog is already closing whatever the
		// callback does.
		dismiss();
		// A null callback is allowed; confirm then only closes the dialog.
		if (v.getId() == R.id.makeSure && buttonOnClick != null) {
			buttonOnClick.buttonOnClick(text);
		}
	}
}
