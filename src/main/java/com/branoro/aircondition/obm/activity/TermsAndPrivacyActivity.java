/*
 * Shows the terms and privacy page under a title bar with a back icon and title. The layout is set
 * before super.onCreate, and initBar fills the bar.
 */
package com.branoro.aircondition.obm.activity;

import android.os.Bundle;
import android.view.View;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;

public class TermsAndPrivacyActivity extends JBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_terms_and_privacy);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.TermsandPrivacy);
        initTopRight(false, 0, 0);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the top-left back area closes the page.
        if (id == R.id.layout_top_left) {
                finish();
        }

    }
}
