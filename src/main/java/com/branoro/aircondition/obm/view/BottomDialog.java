/*
 * Builds a dialog docked to the bottom of the window with an optional title, a list of tappable
 * text rows and a cancel button. The constructor only stores the context. builder() inflates the
 * layout, creates the Dialog and returns this, so it must run before setTitle,
 * setCanceledOnTouchOutside, addListItems or show, which all use what it creates. addListItems
 * hands the list to an inner adapter that picks each row's background from the title flag, the
 * row's position and the item count.
 */
package com.branoro.aircondition.obm.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;

import java.util.List;

public class BottomDialog {

    private Context mContext;
    private Dialog mDialog;
    private TextView mTvTitle;
    private ListView mListItems;
    private Button mBtnCancel;
    private List<ListItem> mItems;
    /**
     * Set by setTitle and read by the adapter each time it binds a row.
     */
    private Boolean mIsShowTitle = false;
    private View mTitleBotLine;

    public BottomDialog builder() {
        View view = View.inflate(mContext, R.layout.layout_bot_dialog, null);

        this.mTvTitle = (TextView) view.findViewById(R.id.tv_bot_dialog_title);
        this.mListItems = (ListView) view.findViewById(R.id.lv_bot_dialog_items);
        // Background for the untitled case; setTitle replaces it.
        this.mListItems.setBackgroundResource(R.drawable.bg_cancel_edit_room);
        this.mBtnCancel = (Button) view.findViewById(R.id.btn_bot_dialog_cancel);
        this.mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        this.mTitleBotLine = view.findViewById(R.id.bot_dialog_title_line);
        this.mDialog = new Dialog(mContext, R.style.bottom_view_style);
        this.mDialog.setContentView(view);

        Window window = this.mDialog.getWindow();
        // Bottom gravity with full width and wrapped height makes the dialog span the screen width
        // at its base.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return this;
    }

    public BottomDialog(Context context) {
        this.mContext = context;
    }

    /**
     * Must be called after builder(); call it before show, since the adapter reads mIsShowTitle as
     * rows are bound.
     */
    public BottomDialog setTitle(String title) {
        this.mIsShowTitle = true;
        this.mTvTitle.setVisibility(View.VISIBLE);
        this.mTvTitle.setText(title);
        this.mListItems.setBackgroundResource(R.drawable.bg_bot_dialog_end);
        this.mTitleBotLine.setVisibility(View.VISIBLE);
        return this;
    }

    public BottomDialog setCanceledOnTouchOutside(boolean cancel) {
        this.mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public BottomDialog addListItems(List<ListItem> items) {
        this.mItems = items;

        ItemsAdapter adapter = new ItemsAdapter(mContext, 0, items);
        this.mListItems.setAdapter(adapter);
        return this;
    }

    public void show() {
        this.mDialog.show();
    }

    /**
     * 对话框消失
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Does nothing until builder() has created the list, so a listener set earlier is dropped.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        if (this.mListItems != null) {
            this.mListItems.setOnItemClickListener(onItemClickListener);
        }
    }


    /**
     * A row's label and optional text color; a color of 0 means no override, so fully transparent
     * black cannot be requested.
     */
    static public class ListItem {
        private String strName;
        private int textColor = 0;

        public ListItem(String strName) {
            this.strName = strName;
        }

        public ListItem(String strName, int textColor) {
            this.strName = strName;
            this.textColor = textColor;
        }

        public String getStrName() {
            return strName;
        }

        public int getTextColor() {
            return textColor;
        }
    }

    private class ItemsAdapter extends ArrayAdapter<ListItem> {

        public ItemsAdapter(Context context, int resource, List<ListItem> objects) {
            // Resource 0 is passed because getView inflates its own row layout rather than using
            // the adapter's.
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Button btn;
            ListItem item = mItems.get(position);
            // The row's Button is kept in the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_room_edit, null);
                btn = (Button) convertView.findViewById(R.id.btn_bot_dialog_item);
                convertView.setTag(btn);
            } else {
                btn = (Button) convertView.getTag();
            }

            btn.setText(item.getStrName());
            if (item.getTextColor() != 0) {
                btn.setTextColor(item.getTextColor());

            }

            // Example without a title and three items: row 0 gets the first-row background, row 1
            // the selector and row 2 the end background; with a title, row 0 gets the selector
            // instead. A lone untitled row takes the same background builder() gave the list.
            if (!mIsShowTitle && getCount() == 1) {
                btn.setBackgroundResource(R.drawable.bg_cancel_edit_room);
            } else {
                if (!mIsShowTitle && position == 0) {
                    btn.setBackgroundResource(R.drawable.bg_bot_dialog_first);
                } else if (position == (mItems.size() - 1)) {
                    btn.setBackgroundResource(R.drawable.bg_bot_dialog_end);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_list_item_selector);
                }
            }

            return convertView;
        }
    }
}
