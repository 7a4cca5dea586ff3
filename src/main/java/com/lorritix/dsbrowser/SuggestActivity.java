/*
 * Feedback form where the user types a suggestion and a contact. A counter shows the typed length
 * out of 500. Submit sends both, along with AppInfo, through SuggestSubmitTask. The task answers
 * the handler as message 4 with a string: null shows a network toast, "0" shows a success dialog
 * whose button closes the form, and any other value shows a failure dialog.
 */
package com.lorritix.dsbrowser;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritix.dsbrowser.app.AppInfo;
import com.lorritix.dsbrowser.dialog.DialogButtonOnClick;
import com.lorritix.dsbrowser.dialog.MessageDialog;
import com.lorritix.dsbrowser.task.SuggestSubmitTask;

public class SuggestActivity extends Activity {
	private Context context;
	private EditText suggestEdit;
	private TextView num;
	private EditText contact;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		context = this;
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initView();
		initData();
	}

	private void initView() {
		suggestEdit = (EditText) findViewById(R.id.suggestEdit);
		num = (TextView) findViewById(R.id.num);
		contact = (EditText) findViewById(R.id.contact);
		submit = (Button) findViewById(R.id.submit);
	}

	private void initData() {
		suggestEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The length is read from the edit box on each change, so typing 12 characters
				// shows "12/500".
				num.setText(suggestEdit.getText().length() + "/500");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty suggestion is rejected, so text made only of spaces still goes to
				// the task.
				if(suggestEdit.getText().toString().equals("")|| suggestEdit.getText().toString()==null){
					Toast.makeText(context, "发送内容不为空", Toast.LENGTH_SHORT).show();
				}else{
					// The contact field is not checked and is sent as typed, even when empty.
					new SuggestSubmitTask(context, handler, AppInfo.getInit(context),suggestEdit.getText().toString(),
							contact.getText().toString()).startTask();
				}
					
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 4 is handled; any other what value is ignored.
			if (msg.what == 4) {
				String response = (String) msg.obj;
				if (response == null) {
					Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
				} else if (response.equals("0")) {
					MessageDialog dialog = new MessageDialog(context,onClick,"提交成功!\n感谢您提出的宝贵意见");
					dialog.setNoCancel();
					dialog.showDialog();
				} else {
					// No callback is given here, so unlike the success dialog its button does not
					// run onBackPressed, and the form stays open for another try.
					MessageDialog dialog = new MessageDialog(context,null,"提交失败!\n请重试");
					dialog.setNoCancel();
					dialog.showDialog();
				}
			}
		}
	};
	
	/**
	 * Used only by the success dialog: it closes the form through the normal back handling.
	 */
	private DialogButtonOnClick onClick=new DialogButtonOnClick() {
		@Override
		public void buttonOnClick(String mTitle) {
			onBackPressed();
		}
	};

	
}
