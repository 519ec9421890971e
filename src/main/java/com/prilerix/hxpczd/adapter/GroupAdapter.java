/*
 * Backs a list of groups where each row shows a group's name and a selection mark. A parallel list
 * of flags holds one entry per group: setState and setStateFalse flip a flag and redraw, and
 * getChecked scans the flags. The flags are sized only in the constructor, so the data list must
 * keep its length afterwards.
 */
package com.prilerix.hxpczd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

	private Context context;
	private List<GroupBean> data;
	private List<Boolean> checkState;

	public GroupAdapter(Context context, List<GroupBean> data) {
		this.context = context;
		this.data = data;
		checkState = new ArrayList<Boolean>();
		for (int i = 0; i < data.size(); i++) {
			checkState.add(false);
		}
	}

	/**
	 * Returns the highest marked index, or -1 when none is marked. With flags [true, false, true]
	 * it returns 2, because later matches overwrite earlier ones.
	 */
	public int getChecked() {
		int position = -1;
		for (int i = 0; i < data.size(); i++) {
			if (checkState.get(i)) {
				position = i;
			}
		}
		return position;
	}

	public void setState(int position) {
		checkState.set(position, true);
		notifyDataSetChanged();
	}

	public void setStateFalse(int position) {
		checkState.set(position, false);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = View.inflate(context, R.layout.item_group, null);
		}
		TextView textView = (TextView) view.findViewById(R.id.tv_item_group);
		ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
		textView.setText(data.get(i).getGroup_name());
		// Both branches set visibility because a reused row may still carry the previous row's
		// mark.
		if (checkState.get(i)) {
			iv_select.setVisibility(View.VISIBLE);
		} else {
			iv_select.setVisibility(View.GONE);
		}
		return view;
	}
}
