/*
 * Builds the fan and dry pickers in code and shows each as a full-width bottom dialog. Each
 * builder first calls begin, which closes any showing picker and resets which, isAuto and value.
 * It then adds its own rows, and finish adds Cancel and Confirm and shows a new Dialog. Every
 * picker shares the three fields, and its row buttons and seek bars change them; Confirm passes
 * whatever they hold at that moment. The preselected choice comes from Content.currstatus through
 * currentFanSpeed, read while the dialog is built.
 */
package com.branoro.aircondition.obm.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.view.utils.DensityUtils;
import com.branoro.api.command.DeviceStatus;
import com.branoro.cons.Content;

/**
 * The air conditioner's fan speed and dry (humidity) pickers, one bottom dialog reused for both.
 * <ul>
 * <li>builderNaturalFlow(needAuto, needMid, oneSpeed): fan levels Low (40), Mid (60, when
 * needMid), High (80, unless oneSpeed) and Auto (when needAuto). Confirm gives which -1.</li>
 * <li>builderNoWind(which): stepless fan speed 1..100 % plus Auto. Confirm gives which.</li>
 * <li>builderProgress(1, humidity, mode): dry mode; "Smart dry" keeps the unit's own humidity
 * (isAuto false), "Custom humidity" sets a target 35..85 % (isAuto true). Confirm gives the type
 * (1).</li>
 * </ul>
 * Confirm tells OnClickConfirm(which, isAuto, value); for the fan, isAuto means the Auto speed.
 */
public class MineDialog {

    public static final int FAN_LOW = 40;
    public static final int FAN_MID = 60;
    public static final int FAN_HIGH = 80;
    /**
     * Any stored speed above 100 counts as Auto in the pickers; 102 is the value Confirm reports
     * for the Auto level.
     */
    public static final int FAN_AUTO = 102;
    public static final int HUMIDITY_MIN = 35;
    public static final int HUMIDITY_MAX = 85;
    public static final int HUMIDITY_STEP = 5;
    /**
     * builderProgress compares its mode argument with this to decide whether Custom humidity is
     * selected when the picker opens.
     */
    public static final byte MODE_CUSTOM_DRY = 6;

    public interface OnClickConfirm {
        void onConfirm(int which, boolean isAuto, int value);
    }

    private final Context context;
    private Dialog dialog;
    private OnClickConfirm onClickConfirm;
    private String fanTxt = "";
    private TextView titleView;

    /**
     * which is -1 for builderNaturalFlow, the caller's value for builderNoWind and the type for
     * builderProgress. setFanTxt uses it to tell the pickers apart.
     */
    private int which;
    private boolean isAuto;
    private int value;

    public MineDialog(Context context) {
        this.context = context;
    }

    public void setOnclickConfirm(OnClickConfirm listener) {
        this.onClickConfirm = listener;
    }

    /**
     * The current fan speed text, shown in the fan dialog's title.
     */
    public void setFanTxt(String fanTxt) {
        this.fanTxt = fanTxt == null ? "" : fanTxt.trim();
        // Only a showing dialog opened with which ≤ 0 gets the new title, so the dry picker (type
        // 1) keeps its own title. A picker opened later picks up fanTxt through fanTitle anyway.
        if (titleView != null && dialog != null && dialog.isShowing() && which <= 0) {
            titleView.setText(fanTitle());
        }
    }

    public void builderNaturalFlow(boolean needAuto, boolean needMid, boolean oneSpeed) {
        // begin must run first because it resets value and isAuto, and addLevel then overwrites
        // them for the preselected level.
        LinearLayout content = begin(-1, fanTitle());
        LinearLayout levels = new LinearLayout(context);
        levels.setOrientation(LinearLayout.HORIZONTAL);
        addLevel(levels, R.string.mine_dialog_low, FAN_LOW, false);
        // With oneSpeed only Low is added and needMid is ignored. Example: needAuto true, needMid
        // false, oneSpeed false gives Low, High, Auto.
        if (!oneSpeed) {
            if (needMid) {
                addLevel(levels, R.string.mine_dialog_mid, FAN_MID, false);
            }
            addLevel(levels, R.string.mine_dialog_high, FAN_HIGH, false);
        }
        if (needAuto) {
            addLevel(levels, R.string.mine_dialog_auto, FAN_AUTO, true);
        }
        content.addView(levels, matchWrap());
        finish(content);
    }

    public void builderNoWind(int which) {
        LinearLayout content = begin(which, fanTitle());
        final TextView valueView = text("");
        final Button autoButton = new Button(context);
        autoButton.setText(R.string.mine_dialog_auto);
        final SeekBar seekBar = new SeekBar(context);
        // Progress 0..99 stands for 1..100 %, so value is always progress + 1 and the bar never
        // reaches 0.
        seekBar.setMax(99);
        int current = currentFanSpeed();
        // A stored speed of 0, -1 or above 100 opens the bar at 50 %. Above 100 also selects Auto;
        // for example 102 gives isAuto true with the bar at 50.
        value = current >= 1 && current <= 100 ? current : 50;
        isAuto = current > 100;
        seekBar.setProgress(value - 1);
        valueView.setText(isAuto ? context.getString(R.string.mine_dialog_auto) : value + "%");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // Only the user's drags count. Moving the bar also switches Auto off, so Confirm
                // then reports the bar's value.
                if (fromUser) {
                    value = progress + 1;
                    isAuto = false;
                    autoButton.setSelected(false);
                    valueView.setText(value + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        autoButton.setSelected(isAuto);
        // Auto toggles without touching value, so turning it off again shows the last bar value in
        // the text.
        autoButton.setOnClickListener(v -> {
            isAuto = !isAuto;
            autoButton.setSelected(isAuto);
            valueView.setText(isAuto ? context.getString(R.string.mine_dialog_auto) : value + "%");
        });
        content.addView(valueView, matchWrap());
        content.addView(seekBar, matchWrap());
        content.addView(autoButton, matchWrap());
        finish(content);
    }

    public void builderProgress(int type, int humidity, int mode) {
        LinearLayout content = begin(type, context.getString(R.string.mine_dialog_dry_title));
        // The seek bar can only be used in Custom humidity. In Smart dry, value still holds the
        // shown humidity and is passed on Confirm.
        isAuto = mode == MODE_CUSTOM_DRY;
        value = clampHumidity(humidity);
        final TextView valueView = text(value + "%");
        final SeekBar seekBar = new SeekBar(context);
        // The bar has one step per 5 %, giving (85 - 35) / 5 = 10 steps. A humidity of 52 is
        // clamped to 50, so progress is (50 - 35) / 5 = 3.
        seekBar.setMax((HUMIDITY_MAX - HUMIDITY_MIN) / HUMIDITY_STEP);
        seekBar.setProgress((value - HUMIDITY_MIN) / HUMIDITY_STEP);
        seekBar.setEnabled(isAuto);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // No fromUser check is needed here because the setProgress call above runs before
                // this listener is attached.
                value = HUMIDITY_MIN + progress * HUMIDITY_STEP;
                valueView.setText(value + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        LinearLayout choices = new LinearLayout(context);
        choices.setOrientation(LinearLayout.HORIZONTAL);
        final Button smart = new Button(context);
        smart.setText(R.string.mine_dialog_smart_dry);
        final Button custom = new Button(context);
        custom.setText(R.string.mine_dialog_custom_dry);
        smart.setSelected(!isAuto);
        custom.setSelected(isAuto);
        smart.setOnClickListener(v -> {
            isAuto = false;
            smart.setSelected(true);
            custom.setSelected(false);
            seekBar.setEnabled(false);
        });
        custom.setOnClickListener(v -> {
            isAuto = true;
            smart.setSelected(false);
            custom.setSelected(true);
            seekBar.setEnabled(true);
        });
        choices.addView(smart, weighted());
        choices.addView(custom, weighted());
        content.addView(choices, matchWrap());
        content.addView(valueView, matchWrap());
        content.addView(seekBar, matchWrap());
        finish(content);
    }

    private String fanTitle() {
        String title = context.getString(R.string.mine_dialog_fan_title);
        return fanTxt.isEmpty() ? title : title + ": " + fanTxt;
    }

    private void addLevel(LinearLayout parent, int text, final int speed, final boolean auto) {
        Button button = new Button(context);
        button.setText(text);
        int current = currentFanSpeed();
        // Auto is selected for speeds above 100; any other level is selected when the speed falls
        // in its band. If the current band has no button, as with 60 when needMid is false,
        // nothing is selected and value stays FAN_LOW from begin. A speed of -1 selects nothing.
        boolean selected = auto ? current > 100 : (current >= 0 && current <= 100 && levelOf(current) == speed);
        button.setSelected(selected);
        if (selected) {
            this.value = speed;
            this.isAuto = auto;
        }
        button.setOnClickListener(v -> {
            // Selection is exclusive: every child of the row is deselected except the tapped
            // button.
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).setSelected(parent.getChildAt(i) == v);
            }
            this.value = speed;
            this.isAuto = auto;
        });
        parent.addView(button, weighted());
    }

    /**
     * The level a stored speed belongs to (the bands the control screen shows).
     */
    private static int levelOf(int speed) {
        // The bands are 0..40 Low, 41..79 Mid and 80..100 High. Negative numbers would also give
        // Low, but addLevel filters them out first.
        if (speed <= 40) {
            return FAN_LOW;
        } else if (speed < 80) {
            return FAN_MID;
        }
        return FAN_HIGH;
    }

    private LinearLayout begin(int which, String title) {
        // Only one picker shows at a time. Opening another closes the one showing, and its field
        // values are overwritten.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        this.which = which;
        this.isAuto = false;
        this.value = FAN_LOW;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        content.setPadding(pad, pad, pad, pad);
        titleView = text(title);
        titleView.setId(R.id.tools_mine_dialog_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        content.addView(titleView, matchWrap());
        return content;
    }

    private void finish(LinearLayout content) {
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText(R.string.action_sheet_cancel);
        // Cancel only closes the dialog; the fields keep the picked values until the next begin
        // resets them.
        cancel.setOnClickListener(v -> dialog.dismiss());
        Button confirm = new Button(context);
        confirm.setId(R.id.tools_mine_dialog_confirm);
        confirm.setText(R.string.mine_dialog_confirm);
        confirm.setOnClickListener(v -> {
            // The picker is closed before the callback runs. which, isAuto and value are read at
            // the moment of the click.
            dialog.dismiss();
            if (onClickConfirm != null) {
                onClickConfirm.onConfirm(which, isAuto, value);
            }
        });
        buttons.addView(cancel, weighted());
        buttons.addView(confirm, weighted());
        content.addView(buttons, matchWrap());

        // A new Dialog is built each time, and the dialog field now points to it; the Cancel
        // lambda and setFanTxt use that field.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        dialog.show();
    }

    private static int clampHumidity(int humidity) {
        int h = humidity;
        // Readings below 35 or above 100 fall back to 50, and 86..100 is capped at 85. The result
        // is then rounded to the nearest 5: 52 gives 50, 53 gives 55 and 90 gives 85.
        if (h < HUMIDITY_MIN || h > 100) {
            h = 50;
        }
        h = Math.min(HUMIDITY_MAX, h);
        return HUMIDITY_MIN + Math.round((h - HUMIDITY_MIN) / (float) HUMIDITY_STEP) * HUMIDITY_STEP;
    }

    private TextView text(String s) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(8), 0, dp(8));
        return tv;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static LinearLayout.LayoutParams weighted() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
    }

    private int dp(int v) {
        return DensityUtils.dip2px(context, v);
    }

    /**
     * The fan speed of the status the control screen published in Content.currstatus before
     * opening the dialog, or -1.
     */
    private static int currentFanSpeed() {
        DeviceStatus status = Content.currstatus;
        // The byte is read as unsigned with & 0xff, so a stored 102 stays 102. The only negative
        // result is the -1 for a missing status.
        return status == null ? -1 : status.fanSpeed & 0xff;
    }
}
