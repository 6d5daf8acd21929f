/*
 * List adapter that shows one string per row in a single text view. Instances come only from
 * getinitMainListViewAdapter, which keeps one shared static adapter for slot 0 and another for
 * slot 1. getView reuses row views through a ViewHolder and sets the row's text from
 * listTimeLines.
 */
package com.fd036.lidl.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fd036.lidl.R;

import java.util.ArrayList;
import java.util.List;

public class MainListViewAdapter extends BaseAdapter {

	boolean DEBUG = false;
	private String TAG = "MainListViewAdapter";
	/**
	 * Shared across callers for the process lifetime. Each holds the context and inflater from the
	 * call that created it.
	 */
	private static MainListViewAdapter adapter1 = null;
	private static MainListViewAdapter adapter2 = null;

	private LayoutInflater mLayoutInflater;
	private List<String> listTimeLines = new ArrayList<String>();
	private Context context;
	Intent intent = new Intent();

	private MainListViewAdapter(Context context, LayoutInflater mLayoutInflater) {
		this.mLayoutInflater = mLayoutInflater;
		this.context = context;
	}

	/**
	 * Slot 0 returns adapter1 and slot 1 returns adapter2, creating each on first use; any other
	 * value returns null. On later calls the context and inflater passed in are ignored.
	 */
	public static MainListViewAdapter getinitMainListViewAdapter(
			Context context, LayoutInflater mLayoutInflater, int from) {

		switch (from) {
		case 0:
			if (adapter1 == null) {
				adapter1 = new MainListViewAdapter(context, mLayoutInflater);
			}
			return adapter1;
		case 1:
			if (adapter2 == null) {
				adapter2 = new MainListViewAdapter(context, mLayoutInflater);
			}
			return adapter2;
		default:
			break;
		}
		return null;
	}

	@Override
	public int getCount() {
		return listTimeLines.size();
	}

	@Override
	public Object getItem(int position) {
		return listTimeLines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// New rows are inflated and their text view is cached in the tag. Recycled rows reuse that
		// holder.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listview_item_main,
					null);
			viewHolder = new ViewHolder();
			viewHolder.describe = (TextView) convertView
					.findViewById(R.id.describe);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.getItemDate(viewHolder, listTimeLines, position);

		return convertView;
	}

	class ViewHolder {
		TextView describe;

		public void getItemDate(ViewHolder viewHolder,
				List<String> listLocations, int position) {
			// Throws if position is outside the list, since it reads the list without a bounds
			// check.
			viewHolder.describe.setText(listLocations.get(position));
		}
	}
}
