/*
 * Shows a panel with two tab buttons, bookmarks and browsing history, each backed by its own
 * ListView. show loads both lists from WebMarkSQLite and HistorySQLite and opens the window. It
 * then clicks one tab programmatically, so onClick decides which list is visible. Each tab switch
 * queries its database again and builds a fresh adapter, and clearing history asks for
 * confirmation through MessageDialog before deleting and reloading.
 */
package com.lorritix.dsbrowser.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.lorritix.dsbrowser.R;
import com.lorritix.dsbrowser.adapter.CollectAdapter;
import com.lorritix.dsbrowser.adapter.HistoryListAdapter;
import com.lorritix.dsbrowser.database.HistorySQLite;
import com.lorritix.dsbrowser.database.WebMarkSQLite;
import com.lorritix.dsbrowser.dialog.DialogButtonOnClick;
import com.lorritix.dsbrowser.dialog.MessageDialog;

/**
 * 收藏，历史
 */
public class WebViewCollect extends PopupWindows implements
		View.OnClickListener {
	/**
	 * Shared instance; show casts its stored Context to Activity, so getInstance must be passed
	 * an Activity.
	 */
	private static WebViewCollect webViewCollect;
	private Button collectTab, // 收藏夹
			recordTab, // 浏览记录
			clearHistory, // 清除记录
			back; // 返回
	private ListView collectList, recordList;
	private View mRootView;
	private Context mContext;
	private CollectAdapter collectAdapter;
	private HistoryListAdapter historyListAdapter;

	/**
	 * mContext must be set before setRootViewId, which inflates from it.
	 */
	public WebViewCollect(Context context) {
		super(context);
		this.mContext = context;
		setRootViewId();
	}

	public static WebViewCollect getInstance(Context context) {
		if (webViewCollect == null || webViewCollect.mContext != context) {
			webViewCollect = new WebViewCollect(context);
		}
		return webViewCollect;
	}

	public void setRootViewId() {
		mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.webview_collect, null);
		collectTab = (Button) mRootView.findViewById(R.id.collectTab);
		recordTab = (Button) mRootView.findViewById(R.id.recordTab);
		clearHistory = (Button) mRootView.findViewById(R.id.clearHistory);
		back = (Button) mRootView.findViewById(R.id.back);
		collectList = (ListView) mRootView.findViewById(R.id.collectList);
		recordList = (ListView) mRootView.findViewById(R.id.recordList);
		collectTab.setOnClickListener(this);
		recordTab.setOnClickListener(this);
		clearHistory.setOnClickListener(this);
		back.setOnClickListener(this);
		setContentView(mRootView);
	}

	public void show(View anchor, boolean isHistory) {
		preShow();
		// The window height is the display height minus the content view's top, and the popup is
		// placed at that top with x at half the screen width. For example, a 1280-pixel display
		// whose content starts at 50 gives height 1230 at y 50.
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int contentTop = ((Activity) mContext).getWindow()
				.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		int screenHeigh = mWindowManager.getDefaultDisplay().getHeight()
				- contentTop;
		int xPos = screenWidth / 2;
		mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
		// Each database helper is closed right after its query. The adapters built here are built
		// again by the performClick at the end.
		WebMarkSQLite markSQLite = new WebMarkSQLite();
		collectAdapter = new CollectAdapter(mContext,
				markSQLite.queryUrlInfo(""));
		markSQLite.closeTab();
		collectList.setAdapter(collectAdapter);
		HistorySQLite historySQLite = new HistorySQLite();
		historyListAdapter = new HistoryListAdapter(mContext,
				historySQLite.queryUrlInfo(""));
		historySQLite.closeTab();
		recordList.setAdapter(historyListAdapter);
		mWindow.setHeight(screenHeigh);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, contentTop);
		// performClick goes through onClick, which sets the tab backgrounds and list visibility;
		// true selects history and false selects bookmarks.
		if (isHistory)
			recordTab.performClick();
		else
			collectTab.performClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回网页
			dismiss();
			break;
		case R.id.collectTab:// 显示收藏页面
			// The selected tab gets tab_bottom and its list is VISIBLE; the other tab gets
			// tab_bottom_tr and its list is INVISIBLE, so both lists keep their layout space.
			collectTab.setBackgroundResource(R.drawable.tab_bottom);
			collectList.setVisibility(View.VISIBLE);
			recordTab.setBackgroundResource(R.drawable.tab_bottom_tr);
			recordList.setVisibility(View.INVISIBLE);
			WebMarkSQLite markSQLite = new WebMarkSQLite();
			collectAdapter = new CollectAdapter(mContext,
					markSQLite.queryUrlInfo(""));
			markSQLite.closeTab();
			collectList.setAdapter(collectAdapter);
			break;
		case R.id.recordTab:// 显示浏览记录
			collectTab.setBackgroundResource(R.drawable.tab_bottom_tr);
			collectList.setVisibility(View.INVISIBLE);
			recordTab.setBackgroundResource(R.drawable.tab_bottom);
			recordList.setVisibility(View.VISIBLE);
			HistorySQLite historySQLite = new HistorySQLite();
			historyListAdapter = new HistoryListAdapter(mContext,
					historySQLite.queryUrlInfo(""));
			historySQLite.closeTab();
			recordList.setAdapter(historyListAdapter);
			break;
		case R.id.clearHistory:// 删除浏览记录
			// Deletion happens only inside the callback handed to the dialog. After deleting, the
			// history is queried again and a new adapter is bound, so the open list shows the
			// change without reopening the panel.
			MessageDialog messageDialog = new MessageDialog(mContext,
					new DialogButtonOnClick() {
						@Override
						public void buttonOnClick(String content) {
							HistorySQLite hSQLite = new HistorySQLite();
							hSQLite.deleteTitle("");
							historyListAdapter = new HistoryListAdapter(
									mContext, hSQLite.queryUrlInfo(""));
							hSQLite.closeTab();
							recordList.setAdapter(historyListAdapter);
						}
					}, "确定清除历史记录");
			messageDialog.showDialog();
			break;
		}
	}
}
