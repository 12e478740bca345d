package com.branoro.aircondition.obm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;

/**
 * Customer support, opened from the Me tab when R.bool.isCustomerServiceEnable is set. Shows the
 * service line; a tap on it opens the dialer with the number filled in (the user places the
 * call, so no call permission is needed).
 */
public class CustomerSupportActivity extends JBaseActivity {

    /** Same service line as the one AboutActivity offers. */
    private static final String SERVICE_PHONE = "555-0100-123";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_support);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.customer_support);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_phone)).setText(SERVICE_PHONE);
        findViewById(R.id.layout_call).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.layout_call) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE.replace("-", "")));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast(R.string.no_dialer);
            }
        }
    }
}
