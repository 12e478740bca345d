/*
 * Feeds a list of scanned Wi-Fi networks into a list view, one row per Wifi item, showing its SSID
 * and a mark when that item is selected. setScanResultList swaps in a new list and redraws the
 * rows. Rows are reused through the Holder kept in each view's tag. A click listener can be stored
 * here and read back by callers.
 */
package com.branoro.aircondition.obm.activity.net;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.beans.Wifi;

import java.util.List;

public class WifiAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	List<Wifi> mWifiList;

	View.OnClickListener mOnClickListener;

	public WifiAdapter(Context context, List<Wifi> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The list is kept by reference and must be non-null, since getCount calls size on it.
		mWifiList = list;
	}

	public void setScanResultList(List<Wifi> list) {
		mWifiList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mWifiList.size();
	}

	@Override
	public Wifi getItem(int position) {
		return mWifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// A new row is inflated only when no recycled view is passed in. Its Holder, stored as the
		// tag, avoids repeating the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_wifi_item, null);
			holder = new Holder();

			holder.mSsidTxt = (TextView) convertView.findViewById(R.id.time);
			holder.mRepeatTxt = (TextView) convertView.findViewById(R.id.repeat);
			holder.mLabelTxt = (TextView) convertView.findViewById(R.id.label);
			holder.mSwitchButton = (ImageView) convertView.findViewById(R.id.switch_button);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Wifi wifi = getItem(position);
		holder.mSsidTxt.setText(wifi.getScanResult().SSID);
		// Visibility is set on every bind, so a recycled row never keeps the mark from an earlier
		// item.
		holder.mSwitchButton.setVisibility(wifi.isSelected() ? View.VISIBLE : View.GONE);

		return convertView;
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}

	private class Holder {
		TextView mSsidTxt, mLabelTxt, mRepeatTxt;
		ImageView mSwitchButton;
	}

}
