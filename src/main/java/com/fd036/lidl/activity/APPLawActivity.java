/*
 * Shows a static legal-information screen whose only behaviour is closing itself when its back
 * control is clicked.
 */
package com.fd036.lidl.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fd036.lidl.R;

public class APPLawActivity extends BaseActivity {

    private final String TAG = "APPLawActivity";

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_app_law);
        mContext = this;
        initView();
    }

    private void initView() {

    }

    /**
     * Only the back view's id is handled, by finishing this activity; clicks from any other view
     * are ignored.
     */
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.act_app_law_back:
                finish();
                break;

            default:
                break;
        }
    }
}
