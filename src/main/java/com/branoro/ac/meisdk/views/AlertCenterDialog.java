/*
 * Wraps an Android Dialog whose title, message and buttons stay hidden until a setter marks them
 * for display. builder() inflates the layout and creates the dialog, so it must run before any
 * setter or show(). Each setter records a show flag and fills its view. show() then applies the
 * flags through setLayout before the dialog appears.
 */
package com.branoro.ac.meisdk.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.ac.meisdk.R;
import com.branoro.ac.meisdk.utils.StringUtils;

/**
 * A dialog in the middle of the screen with a title, a message and one or two buttons. Built
 * with builder(), then the setters, then show(). A button given empty text shows the default
 * label (OK / Cancel). A tap on a button closes the dialog, then runs its listener. The same
 * instance may be filled and shown again.
 */
public class AlertCenterDialog {

    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnPos;
    private Button btnNeg;
    private View lineView;
    /**
     * Show flags are only ever set to true, so a part shown once stays visible on later show()
     * calls of the same instance.
     */
    private boolean showTitle;
    private boolean showMsg;
    private boolean showPosBtn;
    private boolean showNegBtn;

    public AlertCenterDialog(Context context) {
        this.context = context;
    }

    public AlertCenterDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_center_dialog, null);
        txtTitle = (TextView) view.findViewById(R.id.txt_alert_title);
        txtMsg = (TextView) view.findViewById(R.id.txt_alert_msg);
        btnNeg = (Button) view.findViewById(R.id.btn_alert_neg);
        btnPos = (Button) view.findViewById(R.id.btn_alert_pos);
        lineView = view.findViewById(R.id.img_alert_line);
        txtTitle.setVisibility(View.GONE);
        txtMsg.setVisibility(View.GONE);
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);

        // The content is 80% of the screen width, e.g. 864 px on a 1080 px screen, and its height
        // fits the content.
        dialog = new Dialog(context, R.style.voice_alert_center_dialog);
        dialog.setContentView(view, new LinearLayout.LayoutParams(
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertCenterDialog setTitle(String title) {
        showTitle = true;
        // A null or blank title falls back to the default title string. The message is shown as
        // given, with null becoming empty text.
        txtTitle.setText(StringUtils.isEmpty(title) ? context.getString(R.string.voice_dialog_title) : title);
        return this;
    }

    public AlertCenterDialog setMsg(String msg) {
        showMsg = true;
        txtMsg.setText(msg == null ? "" : msg);
        return this;
    }

    public AlertCenterDialog setCancelable(boolean cancel) {
        // Sets whether the back key may cancel the dialog.
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertCenterDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertCenterDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        btnPos.setText(StringUtils.isEmpty(text) ? context.getString(R.string.voice_dialog_ok) : text);
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener lets the listener open another dialog without
                // this one staying on top. A null listener just closes the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public AlertCenterDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        btnNeg.setText(StringUtils.isEmpty(text) ? context.getString(R.string.voice_dialog_cancel) : text);
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    private void setLayout() {
        txtTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        txtMsg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
        // With no button set, the positive button gets the default OK label and a listener that
        // only closes the dialog. showPosBtn stays true afterwards.
        if (!showPosBtn && !showNegBtn) {
            // A dialog always offers a way out.
            btnPos.setText(context.getString(R.string.voice_dialog_ok));
            btnPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            showPosBtn = true;
        }
        btnPos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        // The divider between the buttons shows only when both buttons are visible.
        lineView.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
    }

    public void show() {
        setLayout();
        // setLayout must run first, because builder() leaves every view hidden.
        dialog.show();
    }
}
