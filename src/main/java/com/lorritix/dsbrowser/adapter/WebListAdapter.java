/*
 * Lists the open tabs straight from the static MainFragmentManage.fragments list, so the count and
 * the rows follow that shared list. Each row shows the page title, or the url when the title is
 * null or empty, and the row at seletId is drawn highlighted. Tapping a row stores its position in
 * seletId, shows that tab and dismisses WebTabPopup. The remove button drops a tab, moves seletId
 * so it still points at a tab, shows that tab and redraws.
 */
package com.lorritix.dsbrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritix.dsbrowser.R;
import com.lorritix.dsbrowser.fragment.MainFragment;
import com.lorritix.dsbrowser.util.MainFragmentManage;
import com.lorritix.dsbrowser.widget.WebTabPopup;

/**
 * 页卡列表
 */
public class WebListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * 当前页卡的位置
	 */
	public int seletId = 0;

	public WebListAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return MainFragmentManage.fragments.size();
	}

	@Override
	public Object getItem(int position) {
		return MainFragmentManage.fragments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.weblist_item, null);
		}
		final MainFragment fragment = MainFragmentManage.fragments.get(position);
		String title = fragment.webView.getTitle();
		((TextView) convertView.findViewById(R.id.title))
				.setText(title == null || title.equals("") ? fragment.webView.getUrl() : title);
		View itemBg = convertView.findViewById(R.id.itemBg);
		// Only the row whose position equals seletId gets the selected background; every other row
		// gets the plain one.
		itemBg.setBackgroundResource(position == seletId
				? R.drawable.web_list_item_select_bg : R.drawable.web_list_item_bg);
		itemBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before switching, so the next bind highlights this row.
				seletId = position;
				MainFragmentManage.getInstance(mContext).getShowFragment(fragment, position);
				WebTabPopup.getInstance(mContext).dismiss();
			}
		});
		convertView.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 最后一个页卡保留
				if (MainFragmentManage.fragments.size() <= 1) {
					return;
				}
				MainFragmentManage manage = MainFragmentManage.getInstance(mContext);
				manage.removeFragment(fragment);
				// Example: with tabs A, B, C and seletId 2, removing A (position 0) shifts C to
				// index 1, so seletId drops to 1. Removing C itself leaves seletId 2 past the end
				// of the two remaining tabs, so it also drops to 1. Removing B while A (0) is
				// selected leaves seletId at 0.
				if (position < seletId || seletId >= MainFragmentManage.fragments.size()) {
					seletId--;
				}
				// After removal the tab at the adjusted seletId is shown, so a removed current tab
				// is replaced by its neighbour.
				manage.getShowFragment(MainFragmentManage.fragments.get(seletId), seletId);
				// Rebinding gives each row its new position, because the positions captured by the
				// old listeners are stale after removal.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
