/*
 * Static service agreement screen built on BaseActivity. It sets its layout and title bar directly
 * in onCreate, after super.onCreate, with no right-hand action.
 */
package com.branoro.aircondition.obm.activity;

import android.os.Bundle;
import android.view.View;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.BaseActivity;

public class TermsAndPrivacyMideaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_privacy_midea);
        initTopLeft(true, R.drawable.icon_back);
        initTitle(getString(R.string.midea_service_agreement));
        initTopRight(false, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks other than the top-left back area do nothing.
        if (id == R.id.layout_top_left) {
            finish();
        }
    }
}
