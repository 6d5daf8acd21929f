/*
 * Shows the act_premiss_set_init layout, and its next button opens PersonalInfoInitActivity.
 */
package com.fd036.lidl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fd036.lidl.R;

public class PremissInitActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "PremissInitActivity";
	private static final boolean mDebug = true;
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_premiss_set_init);
		initView();
	}

	private void initView(){
		findViewById(R.id.premiss_next_init).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.premiss_next_init:
			Intent intent = new Intent(PremissInitActivity.this, PersonalInfoInitActivity.class);
			startActivity(intent);
			// Finishing after starting the next screen takes this one off the stack, so back from
			// PersonalInfoInitActivity does not return here.
			finish();
			break;
		default:
			break;
		}
	}
}
