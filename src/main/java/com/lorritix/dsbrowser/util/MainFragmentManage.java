/*
 * Keeps one shared manager that adds, removes, hides and shows MainFragment pages in
 * R.id.fragmentGroup and remembers the current page. The pages are tracked in a static list, which
 * every new manager resets. Every operation casts the stored context to Activity, so an Activity
 * must be passed in.
 */
package com.lorritix.dsbrowser.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

import com.lorritix.dsbrowser.R;
import com.lorritix.dsbrowser.fragment.MainFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentManage {
	private static MainFragmentManage manage;
	public static List<MainFragment> fragments;
	private MainFragment currentFragment;
	private Context context;

	public static MainFragmentManage getInstance(Context context) {
		// 界面重建（旋转）或结束后重新启动时，跟随新的Activity
		if (manage == null || manage.context != context
				&& (((Activity) manage.context).isChangingConfigurations() || ((Activity) manage.context).isFinishing())) {
			manage = new MainFragmentManage(context);
		}
		return manage;
	}

	public MainFragmentManage(Context context) {
		this.context = context;
		// Each construction, including a direct call, clears the static list shared by all
		// instances.
		fragments = new ArrayList<MainFragment>();
	}

	/**
	 * 加载一个fragment
	 * 
	 * @param mFragment
	 */
	public void addFragment(MainFragment mFragment) {
		FragmentManager manager = ((Activity) context).getFragmentManager();
		FragmentTransaction fTransaction = manager.beginTransaction();
		// The add goes on the back stack without a name, so Back reverses it.
		fTransaction.addToBackStack(null);
		fTransaction.add(R.id.fragmentGroup, mFragment).commit();
		fragments.add(mFragment);
		currentFragment = mFragment;
	}

	/**
	 * 移除一个fragment
	 * 
	 * @param mFragment
	 */
	public void removeFragment(MainFragment mFragment) {
		FragmentManager manager = ((Activity) context).getFragmentManager();
		FragmentTransaction fTransaction = manager.beginTransaction();
		fTransaction.remove(mFragment).commit();
		// currentFragment is left unchanged, so it can still point to the removed page.
		fragments.remove(mFragment);
	}

	/**
	 * 中途显示一个fragment
	 * 
	 * @param mFragment
	 */
	public void getShowFragment(MainFragment mFragment, int index) {
		FragmentManager manager = ((Activity) context).getFragmentManager();
		FragmentTransaction fTransaction = manager.beginTransaction();
		// All tracked pages are hidden and the chosen one is shown in a single transaction.
		for (int i = 0; i < fragments.size(); i++) {
			fTransaction.hide(fragments.get(i));
		}
		fTransaction.show(mFragment).commit();
		// The page receives the count of tracked pages; with three open, setWebListNum gets 3.
		mFragment.setWebListNum(fragments.size());
		currentFragment = mFragment;
	}

	public void setCurrentFragment(MainFragment mFragment) {
		currentFragment = mFragment;
	}

	public MainFragment getCurrentFragment() {
		return currentFragment;
	}

}
