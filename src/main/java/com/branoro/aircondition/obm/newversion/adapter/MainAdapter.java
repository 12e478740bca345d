/*
 * Backs a list of device cards, one row per Device in the supplied list. getView reuses recycled
 * rows through a ViewHolder kept in the row tag. It then fills name, colors, icon, reading, set
 * point, mode icon and switch from the device's online flag, type string and status object.
 * Dehumidifier (0xA1) and air-conditioner (0xAC) types each have their own status class and
 * formatting, and other online types are left with blank value fields. One click listener is
 * shared by every row's switch, and each switch carries its Device as the view tag.
 */
package com.branoro.aircondition.obm.newversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.dehumidificator.DeHumidification;

import java.util.List;

public class MainAdapter extends BaseAdapter {

    /**
     * Used both for the inflater and for resolving colors in getView.
     */
    private Context mContext;

    /**
     * Held by reference, not copied; null is allowed and shows as an empty list.
     */
    private List<Device> mInfoList;

    private LayoutInflater mLayoutInflater;

    /**
     * Attached to every row's switch image on each bind; may be null.
     */
    private View.OnClickListener mOnClickListener;

    public MainAdapter(Context context, List<Device> list, View.OnClickListener onClickListener) {
        setInfoList(list);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        setOnClickListener(onClickListener);
    }

    @Override
    public int getCount() {
        return getInfoList() != null ? getInfoList().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list; a position outside the list throws from List.get.
        return getInfoList() != null ? getInfoList().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only for a newly inflated row; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.layout_main_item, null);
            holder = new ViewHolder();
            holder.mNameTxt = (TextView) convertView.findViewById(R.id.name);

            holder.mTempTxt = (TextView) convertView.findViewById(R.id.temp);
            holder.mUnitTxt = (TextView) convertView.findViewById(R.id.unit);

            holder.mStatusTxt = (TextView) convertView.findViewById(R.id.status);
            holder.mSwitcher = (ImageView) convertView.findViewById(R.id.switcher);
            holder.mValueTxt = (TextView) convertView.findViewById(R.id.value);
            holder.mVUnitTxt = (TextView) convertView.findViewById(R.id.v_unit);

            holder.mMode = (ImageView) convertView.findViewById(R.id.mode);

            holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);

            holder.mTempLayout = convertView.findViewById(R.id.temp_parent);
            holder.mValueLayout = convertView.findViewById(R.id.on_status_parent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, recycled or not. The Device tag lets the listener tell which row's
        // switch was tapped, and it is set even when the item is null.
        holder.mSwitcher.setOnClickListener(getOnClickListener());
        Device item = (Device) getItem(position);
        holder.mSwitcher.setTag(item);
        // A null item leaves a recycled row showing whatever it last held.
        if (item != null) {
            DeviceStatus status = null;
            holder.mNameTxt.setText(item.getName());
            int nameColor = mContext.getResources().getColor(
                    item.isOnline() ? R.color.common_black : R.color.common_gray);
            int statusColor = mContext.getResources().getColor(
                    item.isOnline() ? R.color.common_black : R.color.main_item_off_color);

            holder.mNameTxt.setTextColor(nameColor);
            holder.mStatusTxt.setTextColor(statusColor);
            // Default visibility for the reading block; the type branches below may override it.
            holder.mTempLayout.setVisibility(item.isOnline() ? View.VISIBLE : View.INVISIBLE);
            if (item.isOnline()) {
                // With no status yet, the row is cleared of what it showed for another device.
                if (item.getStatus() != null) {
                    // Blank defaults: if neither type matches, or the status object is of another
                    // class, the row ends with empty texts, no mode icon and the power-off state.
                    String unitTextS = "";
                    String tempTextS = "";
                    String valueTextS = "";
                    int modeResId = 0;
                    boolean isPowerOn = false;
                    // Type strings are compared case-insensitively, so "0xa1" matches too.
                    if ("0xA1".toUpperCase().equals(item.getType().toUpperCase())) {
                        // A status of any other class is treated as absent, and the blank defaults
                        // stay.
                        DeHumidification humidifierStatus = item
                                .getStatus() instanceof DeHumidification ? (DeHumidification) item
                                        .getStatus() : null;
                        if (humidifierStatus != null) {
                            // Only powerMode 1 counts as on.
                            isPowerOn = humidifierStatus.powerMode == 1;

                            // The dehumidifier icon is chosen only when the B5 data is a
                            // DeHumiFunctions. isDM then picks the dm icon pair over the plain
                            // one, each in an on and an off version; otherwise the icon is
                            // cleared.
                            if (item.getB5() != null
                                    && item.getB5() instanceof DeHumiFunctions) {
                                if (item.isDM()) {
                                    holder.mIcon.setImageResource(isPowerOn ? R.drawable.main_icon_dm_on : R.drawable.main_icon_dm_off);
                                } else {
                                    holder.mIcon.setImageResource(isPowerOn ? R.drawable.main_icon_dehu_on : R.drawable.main_icon_dehu_off);
                                }
                            } else {
                                holder.mIcon.setImageDrawable(null);
                            }
                            int realTemp = humidifierStatus.humidity;
                            // Set and measured humidity become text with ".0" removed, so a value
                            // printed as 45.0 becomes "45"; the unit is %.
                            tempTextS = String.valueOf(humidifierStatus.humidity_set).replace(".0", "");
                            valueTextS = String.valueOf(realTemp).replace(".0", "");
                            unitTextS = "%";
                            // Setting modes 1 and 2 keep this icon and 3 and 4 pick their own; any
                            // other value also keeps it.
                            modeResId = R.drawable.main_dehu_mode_c;
                            if (humidifierStatus.setMode == 1 || humidifierStatus.setMode == 2) {
                                // keeps the default mode icon
                            } else if (humidifierStatus.setMode == 3) {
                                modeResId = R.drawable.main_dehu_mode_ai;
                            } else if (humidifierStatus.setMode == 4) {
                                modeResId = R.drawable.main_dehu_mode_dc;
                            }

                            // mTempTxt shows the measured humidity and the block is forced
                            // visible, with no range check as in the air-conditioner branch.
                            holder.mTempTxt.setText(valueTextS);
                            holder.mTempLayout.setVisibility(View.VISIBLE);
                        }
                    } else if ("0xAC".toUpperCase().equals(item.getType().toUpperCase())) {
                        if (item.getStatus() instanceof DeviceStatus) {
                            status = (DeviceStatus) item.getStatus();
                        } else {
                            status = null;
                        }
                        if (status != null) {
                            // Only powerStatus 1 counts as on.
                            isPowerOn = status.powerStatus == 1;
                            holder.mIcon.setImageResource(isPowerOn ? R.drawable.main_icon_air_on : R.drawable.main_icon_air_off);
                            float settingsTemp = status.setTemperature;
                            // The indoor reading is truncated to a whole number, so 23.7 becomes
                            // 23.0 and then "23" once ".0" is removed.
                            double realTemp = (int) status.indoor_temp;
                            tempTextS = String.valueOf(settingsTemp).replace(".0", "");
                            valueTextS = String.valueOf(realTemp).replace(".0", "");

                            // In Celsius a nonzero setTemperature_dot adds a half degree to the
                            // text, so 26.0 becomes "26" and then "26.5"; Fahrenheit settings
                            // never get the half.
                            tempTextS = status.tempUnit == 0 ? (status.setTemperature_dot == 0 ? tempTextS : tempTextS + ".5") : tempTextS;
                            unitTextS = status.tempUnit == 0 ? "℃" : "℉";
                            // Modes 4, 1, 5 and 3 each have their own icon; every other mode, 2
                            // included, gets main_ac_mode_c.
                            modeResId =
                                    status.mode == 4 ? R.drawable.main_ac_mode_he : status.mode == 1 ? R.drawable.main_ac_mode_a : status.mode == 5 ? R.drawable.main_ac_mode_f : status.mode == 3 ? R.drawable.main_ac_mode_hu : R.drawable.main_ac_mode_c;
                            holder.mTempTxt.setText(valueTextS);
                            // The reading is hidden outside 16 to 122 in Fahrenheit or -9 to 50 in
                            // Celsius, bounds included as visible; for example 55 in Celsius hides
                            // it.
                            if (status.tempUnit == 1) {
                                if (realTemp < 16 || realTemp > 122) {
                                    holder.mTempLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    holder.mTempLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (realTemp < -9 || realTemp > 50) {
                                    holder.mTempLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    holder.mTempLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // mTempTxt holds the reading while mValueTxt holds the set point, and both use
                    // the same unit.
                    holder.mUnitTxt.setText(unitTextS);
                    holder.mValueTxt.setText(tempTextS);
                    holder.mVUnitTxt.setText(unitTextS);
                    holder.mMode.setImageResource(modeResId);
                    // When on, the status text is blanked and hidden and the value block shown;
                    // when off, the power-off text shows in place of the value block.
                    holder.mStatusTxt.setText(isPowerOn ? R.string.empty_string : R.string.main_card_power_off);
                    holder.mStatusTxt.setVisibility(isPowerOn ? View.GONE : View.VISIBLE);
                    holder.mValueLayout.setVisibility(isPowerOn ? View.VISIBLE : View.GONE);
                    holder.mSwitcher.setImageResource(isPowerOn ? R.drawable.switch_new_on
                            : R.drawable.switch_new_off);
                } else {
                    holder.mTempTxt.setText("");
                    holder.mUnitTxt.setText("");
                    holder.mIcon.setImageDrawable(null);
                    holder.mSwitcher.setImageDrawable(null);
                    holder.mStatusTxt.setText(R.string.empty_string);
                    holder.mValueLayout.setVisibility(View.GONE);
                }
            } else {
                // offline device: the Offline text in place of the value block and the switch
                if ("0xA1".toUpperCase().equals(item.getType().toUpperCase())) {
                    holder.mIcon.setImageResource(R.drawable.main_icon_dehu_offline);
                } else if ("0xAC".toUpperCase().equals(item.getType().toUpperCase())) {
                    holder.mIcon.setImageResource(R.drawable.main_icon_air_offline);
                }

                // mTempLayout was already hidden above because the device is offline.
                holder.mStatusTxt.setText(R.string.Offline);
                holder.mStatusTxt.setVisibility(View.VISIBLE);
                holder.mValueLayout.setVisibility(View.GONE);
                holder.mSwitcher.setImageDrawable(null);
            }
        }
        return convertView;
    }

    public List<Device> getInfoList() {
        return mInfoList;
    }

    /**
     * Swaps the list reference only; rows refresh once the caller calls notifyDataSetChanged.
     */
    public void setInfoList(List<Device> mInfoList) {
        this.mInfoList = mInfoList;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    /**
     * Rows bound after this call get the new listener; rows already on screen keep the old one
     * until rebound.
     */
    public void setOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    /**
     * Child views of one row, found once at inflation and stored as the row's tag.
     */
    class ViewHolder {
        TextView mNameTxt;
        TextView mTempTxt;
        TextView mUnitTxt;
        TextView mStatusTxt;
        TextView mValueTxt;
        TextView mVUnitTxt;
        ImageView mSwitcher;
        ImageView mMode;
        ImageView mIcon;
        View mTempLayout;
        View mValueLayout;
    }
}
