package com.branoro.aircondition.obm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.json.CheckDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The abnormal items of the last device self-check, one row each: the item's name and its state.
 * DeviceCheckActivity hands in only the items whose status is not "1" (normal).
 */
public class CheckResultAdapter extends BaseAdapter {

    private Context mContext;
    private List<CheckDetails.DetailsInner> mErrorList = new ArrayList<>();

    public CheckResultAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the rows; null clears them. The caller calls notifyDataSetChanged.
     */
    public void setErrorList(List<CheckDetails.DetailsInner> errorList) {
        mErrorList = errorList != null ? errorList : new ArrayList<CheckDetails.DetailsInner>();
    }

    @Override
    public int getCount() {
        return mErrorList.size();
    }

    @Override
    public CheckDetails.DetailsInner getItem(int position) {
        return mErrorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_check_result, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_check_item_name);
        TextView state = (TextView) convertView.findViewById(R.id.tv_check_item_status);
        CheckDetails.DetailsInner item = getItem(position);
        name.setText(item.name != null ? item.name : "");
        state.setText("1".equals(item.status) ? R.string.Normal : R.string.Abnormal);
        return convertView;
    }
}
