package com.branoro.aircondition.obm.activity;

/**
 * The switch-off appointment of the current appliance (Content.off_appoint), edited like the
 * switch-on one in TimerActivity.
 */
public class TimerOffActivity extends TimerActivity {

    @Override
    protected boolean isSwitchOn() {
        return false;
    }
}
