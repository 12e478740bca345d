/*
 * Shows the privacy service layout under a bar titled with the service phrase, with no right-side
 * action. The top-left button finishes the screen, returning to the screen beneath it, which is
 * the consent screen when GdprActivity opened it.
 */
package com.branoro.aircondition.obm.activity.gdpr;

import android.os.Bundle;
import android.view.View;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;

public class GdprServiceActivity extends JBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_terms_and_privacy_gdpr_service);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.privacy_service);
        initTopRight(false, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top_left:
                finish();
                break;
        }
    }
}
