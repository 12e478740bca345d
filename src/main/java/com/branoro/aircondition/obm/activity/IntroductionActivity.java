package com.branoro.aircondition.obm.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;

/**
 * Introduction of the app, opened from the About screen: what the app does, as a static page.
 */
public class IntroductionActivity extends JBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_introduction);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.introduction);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        super.initView();
        setText((TextView) findViewById(R.id.tv_introduction), R.string.introduction_content);
    }
}
