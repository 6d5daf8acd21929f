/*
 * List adapter for UV readings, one row per UVInfo, showing the reading's time and a quality text
 * for its level. refresh swaps in a new list, clear empties the current one, and setSlectPosition
 * moves the highlight. Each of the three redraws the list. getView reuses row views through a
 * ViewHolder and paints the selected row in inverted colours.
 */
package com.fd036.lidl.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaza.baseadpter.entity.UVInfo;
import com.fd036.lidl.R;
import com.fd036.lidl.utils.FoodAndSleepQualityNoteUtils;
import com.fd036.lidl.utils.TextSpannableUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailUVAdapter extends BaseAdapter {

	boolean DEBUG = false;
	private String TAG = "DetailUVAdapter";

	private LayoutInflater mLayoutInflater;
	private List<UVInfo> listuvinfos = new ArrayList<>();
	private Context context;
	/**
	 * Colour bands used only by setColor.
	 */
	int UV_1_2_COLOR = 0xFF0FD14E;
	int UV_3_5_COLOR = 0xFFFFFF5E;
	int UV_6_9_COLOR = 0xFFFFA835;
	int UV_10_15_COLOR = 0xFFFF3434;

	// position of the selected item, drawn highlighted
	private int clickPosition;

	/**
	 * clickPosition starts at Java's default 0, so the first row is highlighted until
	 * setSlectPosition is called.
	 */
	public DetailUVAdapter(Context context, LayoutInflater mLayoutInflater) {
		this.mLayoutInflater = mLayoutInflater;
		this.context = context;
	}

	public void refresh(List<UVInfo> listuvinfos) {
		// A null list becomes an empty one, so getCount never sees null.
		if (listuvinfos == null) {
			this.listuvinfos = new ArrayList<UVInfo>();
		} else {
			// Keeps the caller's list object itself, so clear() later empties that same list.
			this.listuvinfos = listuvinfos;
		}
		notifyDataSetChanged();
	}

	public void clear() {
		if (listuvinfos != null) {
			listuvinfos.clear();
		}
		notifyDataSetChanged();
	}

	public void setSlectPosition(int clickPosition) {
		this.clickPosition = clickPosition;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return listuvinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return listuvinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates and looks up views only for a new row; recycled rows reuse the holder stored in
		// the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.listview_item_detail_uv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mUVTime = (TextView) convertView
					.findViewById(R.id.detail_uv_time);
			viewHolder.mUVLevel = (TextView) convertView
					.findViewById(R.id.detail_uv_level);
			viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.alarm_llayout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Skips binding when the position is past the list end, leaving the row as it was.
		if (listuvinfos != null && position < listuvinfos.size()) {
			int time = listuvinfos.get(position).getTime();
			int level = listuvinfos.get(position).getLevel();
			// The stored time is in seconds. It is widened to long before multiplying, because a
			// value such as 1,700,000,000 times 1000 would overflow int.
			String date = TextSpannableUtils.CreateDetailUVViewDateStringForm(context, ((long) time) * 1000);
			viewHolder.mUVTime.setText(date);
			viewHolder.mUVLevel.setText(FoodAndSleepQualityNoteUtils.getUVLevelQuality(context, level));


			// Both branches set all colours, because a recycled row still carries the colours of
			// the row it last showed.
			if(position==clickPosition){
				viewHolder.mUVTime.setTextColor(Color.rgb(255, 255, 255));
				viewHolder.mUVLevel.setTextColor(Color.rgb(255, 255, 255));
				viewHolder.rl.setBackgroundColor(Color.rgb(0, 81, 129));
			}else{
				viewHolder.mUVTime.setTextColor(Color.rgb(21, 21, 21));
				viewHolder.mUVLevel.setTextColor(Color.rgb(21, 21, 21));
				viewHolder.rl.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			
		}
		return convertView;
	}

	class ViewHolder {
		TextView mUVTime;
		TextView mUVLevel;
		RelativeLayout rl;

	}

	/**
	 * Picks a band by level: below 3, 3 to 5, 6 to 9, then 10 and above. For example, level 7
	 * fails the first two tests and gets UV_6_9_COLOR. A null view is ignored.
	 */
	public void setColor(int level, TextView tt) {
		if (tt == null)
			return;
		if (level < 3) {
			tt.setTextColor(UV_1_2_COLOR);
		} else if (level < 6) {
			tt.setTextColor(UV_3_5_COLOR);
		} else if (level < 10) {
			tt.setTextColor(UV_6_9_COLOR);
		} else {
			tt.setTextColor(UV_10_15_COLOR);
		}
	}

}
