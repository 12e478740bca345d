package com.branoro.aircondition.obm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.api.model.ApplianceInfo;

import java.util.List;

/**
 * Rows of the home device lists and of the firmware list: one row per appliance with its type
 * icon, name, online state and a red point while a firmware update still has to be pointed out.
 * The adapter keeps the caller's list instance, so callers refill that list and call
 * notifyDataSetChanged.
 */
public class HomeDeviceAdapter extends BaseAdapter {

    /**
     * A row that stands for one appliance.
     */
    public static final int TYPE_ITEM_DATA = 0;

    private Context mContext;
    private List<DeviceItemData> mList;

    public HomeDeviceAdapter(Context context, List<DeviceItemData> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public DeviceItemData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_device, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.name = (TextView) convertView.findViewById(R.id.device_name);
            holder.state = (TextView) convertView.findViewById(R.id.device_state);
            holder.redPoint = convertView.findViewById(R.id.device_red_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ApplianceInfo info = getItem(position).getApplianceInfo();
        if (info == null) {
            holder.name.setText("");
            holder.state.setText("");
            holder.redPoint.setVisibility(View.GONE);
            return convertView;
        }
        holder.name.setText(info.getName());
        // Dehumidifiers (0xA1) get their own icon; every other type is drawn as an air conditioner.
        boolean isDehumidifier = info.getApplianceType() != null
                && "0xA1".equalsIgnoreCase(info.getApplianceType());
        holder.icon.setImageResource(isDehumidifier ? R.drawable.device_icon_dehumidifier : R.drawable.device_icon_ac);
        holder.icon.setAlpha(info.isOnlineStatus() ? 1f : 0.4f);
        holder.state.setText(info.isOnlineStatus() ? R.string.device_online : R.string.device_offline);
        holder.state.setTextColor(mContext.getResources().getColor(
                info.isOnlineStatus() ? R.color.device_online_text : R.color.device_offline_text));
        holder.redPoint.setVisibility(info.isFirmwareUpdateNeedRemind() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView state;
        View redPoint;
    }

    /**
     * One row: its type and, for TYPE_ITEM_DATA, the appliance it shows.
     */
    public static class DeviceItemData {
        private int type;
        private ApplianceInfo applianceInfo;

        public DeviceItemData(int type, ApplianceInfo applianceInfo) {
            this.type = type;
            this.applianceInfo = applianceInfo;
        }

        public int getType() {
            return type;
        }

        public ApplianceInfo getApplianceInfo() {
            return applianceInfo;
        }
    }
}
