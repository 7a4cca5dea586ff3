/*
 * Adapts a list of string maps to rows showing each map's "title" and "url". Tapping a row loads
 * that url in the current tab through MainFragmentManage, then dismisses the WebViewCollect popup.
 * The list is held by reference, so callers change rows by editing that same list and then
 * notifying the adapter.
 */
package com.lorritix.dsbrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritix.dsbrowser.R;
import com.lorritix.dsbrowser.util.MainFragmentManage;
import com.lorritix.dsbrowser.widget.WebViewCollect;

import java.util.HashMap;
import java.util.List;

/**
 * 浏览记录列表：点击在当前页卡打开
 */
public class HistoryListAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, String>> list;

	public HistoryListAdapter(Context context, List<HashMap<String, String>> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is given; passing a null parent means the
			// layout's root layout params are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.history_list_item, null);
		}
		final HashMap<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(map.get("title"));
		((TextView) convertView.findViewById(R.id.url)).setText(map.get("url"));
		// The listener is set again on every bind, so a recycled row opens its new entry's url and
		// not the one it showed before.
		convertView.findViewById(R.id.itemBg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The url is loaded first, and only then is the collect popup closed.
				MainFragmentManage.getInstance(mContext).getCurrentFragment().loadUrl(map.get("url"));
				WebViewCollect.getInstance(mContext).dismiss();
			}
		});
		return convertView;
	}
}
