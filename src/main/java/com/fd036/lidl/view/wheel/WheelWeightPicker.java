/*
 * Shows a single wheel of whole weights from 20 to 300, offset by min_num. initDateTimePicker
 * trims and parses the weight string and selects weight − 20, for example "65" becomes index 45.
 * getValueString reverses the offset and returns the selected weight as text.
 */
package com.fd036.lidl.view.wheel;

import android.view.MotionEvent;
import android.view.View;

/**
 * wheel体重
 */
public class WheelWeightPicker {
	private WheelView wv_hundred;
	private int min_num = 20;
	private int max_num = 300;
	private View view;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public WheelWeightPicker(WheelView wv_hundred) {
		super();
		this.wv_hundred = wv_hundred;
		this.wv_hundred.setDataType(2);
	}


	public void initDateTimePicker(String weight) {
			int weight_num = Integer.parseInt(weight.trim());
			wv_hundred.setAdapter(new NumericWheelAdapter(min_num, max_num));

			wv_hundred.setCyclic(true);
			// A weight below min_num gives a negative index here.
			wv_hundred.setCurrentItem(weight_num - min_num);

			wv_hundred.setColor(true);

			wv_hundred.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
				}
			};

			wv_hundred.addChangingListener(wheelListener);
			wv_hundred.TEXT_SIZE = 30;

	}

	public String getValueString() {
		StringBuffer sb = new StringBuffer();
		// Adds the offset back, so index 45 yields "65".
		sb.append((wv_hundred.getCurrentItem() + min_num));
		return sb.toString();
	}


}
