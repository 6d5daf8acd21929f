/*
 * Shows a single wheel of whole heights from 70 to 240. The selected index is the height minus
 * min_num. initDateTimePicker parses the height string and selects its index, for example "175"
 * becomes index 105. getValueString adds min_num back, turning index 105 into "175". The string is
 * not trimmed before parsing, so surrounding spaces make parseInt throw.
 */
package com.fd036.lidl.view.wheel;

import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * wheel身高
 */
public class WheelHeightPicker   {
	private int min_num = 70;
	private int max_num = 240;
	private NumericWheelAdapter h_adapter;
	private WheelView wv_hundred;
	private String country = Locale.getDefault().getCountry();
	private View view;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public WheelHeightPicker(WheelView wv_hundred) {
		super();
		this.wv_hundred = wv_hundred;
		this.wv_hundred.setDataType(1);
	}

	public void initDateTimePicker(String height) {
		int hundred_num = Integer.parseInt(height);
		h_adapter = new NumericWheelAdapter(min_num, max_num);
		wv_hundred.setAdapter(h_adapter);
		wv_hundred.setCyclic(true);
		// Subtracting min_num turns the height into a zero-based index, so 70 maps to index 0.
		wv_hundred.setCurrentItem(hundred_num - min_num);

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
			sb.append((wv_hundred.getCurrentItem() + min_num));
			return sb.toString();
	}
}
