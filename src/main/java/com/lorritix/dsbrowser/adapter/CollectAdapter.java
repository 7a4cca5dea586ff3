/*
 * Shows bookmark rows exactly as the history list does, by handing its context and rows to
 * HistoryListAdapter.
 */
package com.lorritix.dsbrowser.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 收藏夹列表：与浏览记录相同
 */
public class CollectAdapter extends HistoryListAdapter {
	public CollectAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list);
	}
}
