/*
 * Shows the act_premiss_set layout, and its back button finishes the activity.
 */
package com.fd036.lidl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fd036.lidl.R;

public class PremissActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "PremissActivity";
	private static final boolean mDebug = true;
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_premiss_set);
		initView();
	}

	private void initView(){
		// The activity registers itself as the listener, so onClick below gets the back button's
		// clicks.
		findViewById(R.id.act_premiss_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_premiss_back:
			finish();
			break;
		default:
			break;
		}
	}
}
