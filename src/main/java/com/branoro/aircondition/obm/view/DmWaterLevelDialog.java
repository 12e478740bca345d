package com.branoro.aircondition.obm.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.activity.DMListener;

/**
 * Lets the user pick the tank's warning level: 1..4 quarters of the tank. The tank picture shows
 * the current water (0..16) and the chosen mark. OK hands the chosen level to the DMListener as
 * an integer string; Cancel changes nothing.
 */
public class DmWaterLevelDialog {

    private static final int[] LEVEL_IDS = {R.id.dm_level_1, R.id.dm_level_2, R.id.dm_level_3, R.id.dm_level_4};

    private Context mContext;
    private Dialog mDialog;
    private CylinderView mCylinderView;
    private TextView[] mLevelViews = new TextView[LEVEL_IDS.length];
    private DMListener mDMListener;

    private int mCurrentValue = 0;
    private int mWaringLevel = 1;
    /**
     * The level being chosen in the open dialog; taken over from mWaringLevel on every builder().
     */
    private int mSelectedLevel = 1;

    public DmWaterLevelDialog(Context context) {
        this.mContext = context;
    }

    /**
     * Current water step, 0..16.
     */
    public void setCurrentValue(int currentValue) {
        this.mCurrentValue = currentValue;
    }

    /**
     * Warning level in force, 1..4; other values select level 1.
     */
    public void setWaringLevel(int waringLevel) {
        this.mWaringLevel = waringLevel;
    }

    public void setDMListener(DMListener listener) {
        this.mDMListener = listener;
    }

    /**
     * Builds the dialog once and loads the values set since, so it can be called before every
     * show().
     */
    public DmWaterLevelDialog builder() {
        if (mDialog == null) {
            View view = View.inflate(mContext, R.layout.dialog_dm_water_level, null);
            mCylinderView = view.findViewById(R.id.dm_level_cylinder);
            for (int i = 0; i < LEVEL_IDS.length; i++) {
                final int level = i + 1;
                mLevelViews[i] = view.findViewById(LEVEL_IDS[i]);
                mLevelViews[i].setOnClickListener(v -> select(level));
            }
            view.findViewById(R.id.dm_level_cancel).setOnClickListener(v -> dismiss());
            view.findViewById(R.id.dm_level_ok).setOnClickListener(v -> {
                dismiss();
                if (mDMListener != null) {
                    mDMListener.onCallback(String.valueOf(mSelectedLevel));
                }
            });
            mDialog = new Dialog(mContext, R.style.my_loading_dialog);
            mDialog.setContentView(view);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
        }
        mCylinderView.setCurrentWater(mCurrentValue);
        select(mWaringLevel >= 1 && mWaringLevel <= LEVEL_IDS.length ? mWaringLevel : 1);
        return this;
    }

    private void select(int level) {
        mSelectedLevel = level;
        for (int i = 0; i < mLevelViews.length; i++) {
            mLevelViews[i].setSelected(i + 1 == level);
        }
        mCylinderView.setWarningWater(String.valueOf(level));
        mCylinderView.invalidate();
    }

    public void show() {
        if (mDialog == null) {
            builder();
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
