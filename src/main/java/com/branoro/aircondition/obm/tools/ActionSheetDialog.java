/*
 * Builds a bottom sheet dialog in code with no layout file. builder() creates the dialog, the
 * empty choices area and the Cancel row, and it must run before setCancelable,
 * setCanceledOnTouchOutside or show, because they use the dialog and itemsLayout it creates.
 * addSheetItem only records choices in sheetItems; show turns them into rows, in the order they
 * were added, and opens the dialog. All rows share makeRow's look, and padding and heights pass
 * through dp, except the one-pixel dividers.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.view.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices sliding up from the bottom, with a Cancel row under them.
 * <pre>
 * new ActionSheetDialog(ctx).builder()
 *     .setCancelable(false)
 *     .addSheetItem(text, SheetItemColor.Blue, which -> ...)   // which counts from 1
 *     .show();
 * </pre>
 * A tap on a choice closes the sheet and tells its listener; Cancel closes it (and tells the
 * cancel listener when one is set, which then closes the sheet itself).
 */
public class ActionSheetDialog {

    /**
     * Each constant keeps its color as a hex string, which show parses when it draws the row; a
     * null color passed to addSheetItem becomes Blue.
     */
    public enum SheetItemColor {
        Blue("#037BFF");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Holds a choice until show draws it, so items added after show appear only on the next call
     * to show.
     */
    private static class SheetItem {
        final String name;
        final OnSheetItemClickListener listener;
        final SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout itemsLayout;
    private TextView cancelView;
    private View.OnClickListener cancelListener;
    private final List<SheetItem> sheetItems = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Items go in a white column with the Cancel row 8 dp below it, all inside 8 dp of padding.
     */
    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);
        root.setPadding(pad, pad, pad, pad);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setBackgroundColor(Color.WHITE);
        root.addView(itemsLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelView = makeRow(context.getString(R.string.action_sheet_cancel), Color.parseColor("#333333"));
        cancelView.setId(R.id.tools_action_sheet_cancel);
        // dialog is read when the row is tapped, not when it is built, so it refers to the dialog
        // created a few lines below.
        cancelView.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            } else {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = dp(8);
        root.addView(cancelView, cancelParams);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom-left gravity with x and y at 0 and a width of MATCH_PARENT pins the sheet to
            // the bottom edge across the full screen width.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    /**
     * Like setCanceledOnTouchOutside, this needs builder() to have run first, since it works on
     * the dialog builder() creates.
     */
    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItems.add(new SheetItem(name, color == null ? SheetItemColor.Blue : color, listener));
        return this;
    }

    /**
     * Listener of the Cancel row, instead of just closing the sheet.
     */
    public ActionSheetDialog addCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public void show() {
        // Clearing first lets show run again without duplicating rows. With three items the column
        // becomes row, line, row, line, row, with which set to 1, 2 and 3.
        itemsLayout.removeAllViews();
        for (int i = 0; i < sheetItems.size(); i++) {
            final int which = i + 1;
            final SheetItem item = sheetItems.get(i);
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#DDDDDD"));
                // The divider's height is 1 raw pixel, not dp, so it stays a hairline at any
                // density.
                itemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView row = makeRow(item.name, Color.parseColor(item.color.getName()));
            row.setOnClickListener(v -> {
                // The sheet closes before the listener runs, whether or not a listener was given.
                dialog.dismiss();
                if (item.listener != null) {
                    item.listener.onClick(which);
                }
            });
            itemsLayout.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
    }

    public void dismiss() {
        // Safe to call before builder(), when there is no dialog yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Shared by the choices and the Cancel row: centered 18 sp text on white, at least 48 dp high.
     */
    private TextView makeRow(String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        tv.setMinHeight(dp(48));
        tv.setPadding(dp(12), dp(10), dp(12), dp(10));
        return tv;
    }

    private int dp(int value) {
        return DensityUtils.dip2px(context, value);
    }
}
