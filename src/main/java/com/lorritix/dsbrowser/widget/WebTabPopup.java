/*
 * Shows a pop-up list of the open browser tabs with a button to open another. getInstance keeps
 * one popup per Context, setRootViewId binds a WebListAdapter to the list, and show places the
 * window beside the anchor. Adding a tab goes through MainFragmentManage, which holds the tab
 * fragments, and then points the adapter's selection at the newest entry.
 */
package com.lorritix.dsbrowser.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorritix.dsbrowser.R;
import com.lorritix.dsbrowser.adapter.WebListAdapter;
import com.lorritix.dsbrowser.fragment.MainFragment;
import com.lorritix.dsbrowser.util.Delegate;
import com.lorritix.dsbrowser.util.MainFragmentManage;

public class WebTabPopup extends PopupWindows implements
		View.OnClickListener {
	/**
	 * Process-wide instance bound to the Context it was last built with.
	 */
	private static WebTabPopup webTabPopup;
	private ListView webList;
	private ImageButton addWeb;
	private ImageView dismiss;
	private WebListAdapter listAdapter;
	private View mRootView;
	private Context mContext;

	public WebTabPopup(Context context) {
		super(context);
		this.mContext = context;
		setRootViewId();
	}

	public static WebTabPopup getInstance(Context context) {
		if (webTabPopup == null || webTabPopup.mContext != context) {
			webTabPopup = new WebTabPopup(context);
		}
		return webTabPopup;
	}

	public void setRootViewId() {
		this.mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_web_tab, null);
		webList = (ListView) mRootView.findViewById(R.id.webList);
		addWeb = (ImageButton) mRootView.findViewById(R.id.addWeb);
		dismiss = (ImageView) mRootView.findViewById(R.id.dismiss);
		listAdapter = new WebListAdapter(mContext);
		webList.setAdapter(listAdapter);
		addWeb.setOnClickListener(this);
		dismiss.setOnClickListener(this);
		setContentView(mRootView);
	}

	public void show(View anchor) {
		preShow();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		// The left edge sits at the anchor's horizontal centre, one anchor height above its top.
		// For example, an anchor at left 200 with width 80, top 1180 and height 100 gives x 240
		// and y 1080.
		int xPos = anchorRect.left + anchor.getWidth() / 2;
		int yPos = anchorRect.top - anchor.getHeight();
		mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dismiss:
			dismiss();
			break;
		case R.id.addWeb:// 增加页卡
			// At most five tabs are allowed. With five already open only a toast is shown, though
			// the popup is still dismissed below.
			if (MainFragmentManage.getInstance(mContext).fragments.size() >= 5) {
				Toast.makeText(mContext, "已经到最多了，亲！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The handler is read from the tab that is current before the new fragment is
				// added, and it is stored through Delegate.
				Delegate.setObject(MainFragmentManage.getInstance(mContext).getCurrentFragment().mainHandler);
				MainFragment mainFragment = new MainFragment();
				Bundle bundle = new Bundle();
				// New tabs open on a fixed start address, passed in as the url argument.
				bundle.putString("url", "http://m.baidu.com");
				mainFragment.setArguments(bundle);
				MainFragmentManage.getInstance(mContext).addFragment(
						mainFragment);
				// Selects the last index. With five fragments after adding, seletId becomes 4.
				listAdapter.seletId = MainFragmentManage.getInstance(mContext).fragments
						.size() - 1;
			}
			dismiss();
			break;
		}
	}

}
