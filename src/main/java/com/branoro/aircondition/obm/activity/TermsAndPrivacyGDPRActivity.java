/*
 * Static privacy notice screen. Unlike the JBaseActivity pages, it calls super.onCreate before
 * setContentView and sets up its title bar directly in onCreate.
 */
package com.branoro.aircondition.obm.activity;

import android.os.Bundle;
import android.view.View;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.BaseActivity;

public class TermsAndPrivacyGDPRActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_privacy_gdpr);
        initTopLeft(true, R.drawable.icon_back);
        initTitle(getString(R.string.midea_privacy_notice));
        initTopRight(false, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Other clicks are ignored; only the back area closes it.
        if (id == R.id.layout_top_left) {
            finish();
        }
    }
}
