/*
 * Shows a UV test screen with a reminder checkbox and two indicator images. Each checkbox change
 * is saved at once under IS_NEED_REMIND in shared preferences, and onResume reads UVSTATE_LEATHER
 * to mark either the leather or the plastic indicator as selected, so the marks follow the stored
 * value each time the screen comes back. The button only closes the screen.
 */
package com.fd036.lidl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.fd036.lidl.R;

public class UVTestActivity extends Activity implements View.OnClickListener {

	private CheckBox uv_test_remind_cb;
	private boolean isRemind;
	private Activity act;
	private ImageView leather_iv, plastic_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_uv_test);
		act = this;
		initView();
	}

	private void initView() {
		uv_test_remind_cb = (CheckBox) findViewById(R.id.uv_test_remind_cb);
		uv_test_remind_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isRemind keeps the last checked state; act supplies the activity context inside
				// the listener.
				isRemind = isChecked;
				SharedPreferencesUtils.setSharedBooleanData(act,
						SharedPreferencesUtils.IS_NEED_REMIND, isRemind);
			}
		});
		findViewById(R.id.uv_test_bt).setOnClickListener(this);
		leather_iv = (ImageView) findViewById(R.id.uv_test_leather_iv);
		plastic_iv = (ImageView) findViewById(R.id.uv_test_plastic_iv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uv_test_bt:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A true value selects the leather image and clears the plastic one; false does the
		// reverse.
		if (SharedPreferencesUtils.getSharedBooleanData(act,
				SharedPreferencesUtils.UVSTATE_LEATHER)) {
			leather_iv.setImageResource(R.drawable.point_sel);
			plastic_iv.setImageResource(R.drawable.point);
		} else {
			plastic_iv.setImageResource(R.drawable.point_sel);
			leather_iv.setImageResource(R.drawable.point);
		}
	}

}
