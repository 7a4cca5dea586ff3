/*
 * Shows a pop-up menu of browser actions and carries out the one tapped. getInstance hands out a
 * shared popup per Context, the constructor inflates the layout and wires every button to onClick,
 * and show places the window above its anchor. onClick reads the current tab through
 * MainFragmentManage, so a current fragment whose WebView has a URL must exist before most actions
 * are tapped. Every action except exit, and collect on a file: page, ends by dismissing the popup.
 */
package com.lorritix.dsbrowser.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorritix.dsbrowser.R;
import com.lorritix.dsbrowser.SuggestActivity;
import com.lorritix.dsbrowser.app.AppInfo;
import com.lorritix.dsbrowser.database.WebMarkSQLite;
import com.lorritix.dsbrowser.fragment.MainFragment;
import com.lorritix.dsbrowser.task.UpdataVersionTask;
import com.lorritix.dsbrowser.util.MainFragmentManage;

import java.util.HashMap;

/**
 * 更多功能
 */
public class MoreFunctionPopup extends PopupWindows implements
		View.OnClickListener {
	/**
	 * Lazily created process-wide instance; getInstance builds it anew for another Context.
	 */
	private static MoreFunctionPopup moreFunctionPopup;
	private View mRootView;
	private ImageButton collect, // 收藏
			collectHistory, // 收藏/历史
			share, // 分享
			update, // 刷新
			updateVer, // 检测版本更新
			suggest, // 意见反馈
			shoucangjia, // 收藏夹
			exit;
	private ImageView dismiss;
	private Context mContext;
	private Handler mHandler;

	/**
	 * The context is stored before setRootViewId, because inflation reads mContext; in the other
	 * order the inflater would get a null context.
	 */
	public MoreFunctionPopup(Context context) {
		super(context);
		this.mContext = context;
		setRootViewId();
	}

	public static MoreFunctionPopup getInstance(Context context) {
		if (moreFunctionPopup == null || moreFunctionPopup.mContext != context) {
			moreFunctionPopup = new MoreFunctionPopup(context);
		}
		return moreFunctionPopup;
	}

	/**
	 * Inflates the layout with no parent and hands the tree to the base class through
	 * setContentView; dismiss is an ImageView but goes to the same onClick switch as the buttons.
	 */
	public void setRootViewId() {
		this.mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_more_function, null);
		collect = (ImageButton) mRootView.findViewById(R.id.collect);
		collectHistory = (ImageButton) mRootView
				.findViewById(R.id.collectHistory);
		share = (ImageButton) mRootView.findViewById(R.id.share);
		update = (ImageButton) mRootView.findViewById(R.id.update);
		updateVer = (ImageButton) mRootView.findViewById(R.id.updateVer);
		suggest = (ImageButton) mRootView.findViewById(R.id.suggest);
		shoucangjia = (ImageButton) mRootView.findViewById(R.id.shoucangjia);
		exit = (ImageButton) mRootView.findViewById(R.id.exit);
		dismiss = (ImageView) mRootView.findViewById(R.id.dismiss);

		collect.setOnClickListener(this);
		collectHistory.setOnClickListener(this);
		share.setOnClickListener(this);
		update.setOnClickListener(this);
		updateVer.setOnClickListener(this);
		suggest.setOnClickListener(this);
		shoucangjia.setOnClickListener(this);
		exit.setOnClickListener(this);
		dismiss.setOnClickListener(this);
		setContentView(mRootView);
	}

	public void setHandle(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void show(View anchor) {
		preShow();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		// x is the screen centre moved left by half the anchor's width, and y is one anchor height
		// above the anchor's top. For example, a 720-pixel screen and a 100 by 100 anchor at top
		// 1180 give x 310 and y 1080.
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int xPos = screenWidth / 2 - anchor.getWidth() / 2;
		int yPos = anchorRect.top - anchor.getHeight();
		mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.collect:// 收藏
			MainFragment mainFragment = MainFragmentManage.getInstance(
					mContext).getCurrentFragment();
			// A file: URL is treated as the home page. It only shows a toast and breaks, which
			// leaves the popup open.
			if (mainFragment.webView.getUrl().startsWith("file:")) {
				Toast.makeText(mContext, "主页不用收藏", Toast.LENGTH_SHORT).show();
				break;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", mainFragment.webView.getUrl());
			map.put("title", mainFragment.webView.getTitle());
			// The date is the current epoch milliseconds stored as text.
			map.put("date", System.currentTimeMillis() + "");
			WebMarkSQLite webMarkSQLite = new WebMarkSQLite();
			// When the bookmark query already returns 50 or more rows, nothing is saved. The
			// helper is closed and the popup dismissed before the early return, since the shared
			// cleanup below is skipped.
			if (webMarkSQLite.queryUrlInfo("").size() >= 50) {
				Toast.makeText(mContext, "您收藏的太多啦！", Toast.LENGTH_SHORT).show();
				webMarkSQLite.closeTab();
				dismiss();
				return;
			}
			if (webMarkSQLite.queryUrlInfo(map.get("url")).size() > 0) {
				Toast.makeText(mContext, "该收藏已存在", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
			}
			// insertUrl runs after either toast above; the toast only reports whether a matching
			// URL was found first.
			webMarkSQLite.insertUrl(map);
			webMarkSQLite.closeTab();
			dismiss();
			break;
		case R.id.collectHistory:// 收藏/历史
			dismiss();
			// The popup is dismissed first. Then the collect/history window opens, anchored on
			// this same button, with the history tab selected; the bookmarks case below passes
			// false instead.
			WebViewCollect.getInstance(mContext).show(collectHistory, true);
			break;
		case R.id.share:
			String url = "http://www.download.example/DsBrowser.apk";
			// Shares the current page's URL unless it is a file: page, in which case the default
			// text set above is sent.
			if (!MainFragmentManage.getInstance(mContext).getCurrentFragment().webView
					.getUrl().startsWith("file:"))
				url = MainFragmentManage.getInstance(mContext)
						.getCurrentFragment().webView.getUrl();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");// 设置分享内容的类型
			share.putExtra(Intent.EXTRA_SUBJECT, "subject");
			share.putExtra(Intent.EXTRA_TEXT, url);
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(Intent.createChooser(share, "分享"));
			dismiss();
			break;
		case R.id.update:
			MainFragmentManage.getInstance(mContext).getCurrentFragment()
					.updateUrl();
			dismiss();
			break;
		case R.id.updateVer:
			new UpdataVersionTask(mContext, MainFragmentManage.getInstance(
					mContext).getCurrentFragment().mainHandler, AppInfo
					.getInit(mContext).getAppVers(), true).startTask();
			dismiss();
			break;
		case R.id.suggest:
			// The Intent created at the top of onClick is used only by this case.
			intent.setClass(mContext, SuggestActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			mContext.startActivity(intent);
			dismiss();
			break;
		case R.id.shoucangjia:
			dismiss();
			WebViewCollect.getInstance(mContext).show(collectHistory, false);
			break;
		case R.id.exit:
			// Ends the whole process at once, without dismissing the popup or closing anything.
			System.exit(0);
			break;
		case R.id.dismiss:
			dismiss();
			break;
		}
	}

}
