/*
 * Shows the installed app version and a version note, and lets the user close the screen or open
 * the legal-information screen. The overridden lifecycle and configuration methods only delegate
 * to the superclass.
 */
package com.fd036.lidl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fd036.lidl.R;
import com.zenvaza.basecomm.util.CommonUtils;

public class AboutActivity extends BaseActivity{

    ImageView arrowImage;
    TextView newVersionLogo, newVersionNote, versionText;
    String versionNumberString;

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        arrowImage = (ImageView) findViewById(R.id.about_arrow);
        newVersionLogo = (TextView) findViewById(R.id.new_version_logo);
        newVersionNote = (TextView) findViewById(R.id.about_verison_update_note);
        versionText = (TextView) findViewById(R.id.version_tv);

        // The version string comes from the app's package metadata; the new-version badge is
        // always hidden and the note always shown, whatever that string is.
        versionNumberString = CommonUtils.getAPPVersion(this);
        versionText.setText(versionNumberString);
        newVersionLogo.setVisibility(View.GONE);
        newVersionNote.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back finishes this screen; the law entry starts APPLawActivity on top of it, so closing that
     * screen returns here.
     */
    public void onViewClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.act_about_back:
                finish();
                break;
            case R.id.act_about_law:
                intent = new Intent(this,APPLawActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
