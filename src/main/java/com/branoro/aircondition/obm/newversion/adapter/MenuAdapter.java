/*
 * Binds a list of Menu entries to icon-and-label rows. Each icon is looked up by name at runtime,
 * built from the entry's type string plus a suffix chosen by power state, on flag and mode. The
 * label turns grey while the unit is powered off. Taps on an icon go to an optional
 * OnIconClickListener together with the row position.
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
import com.branoro.aircondition.obm.newversion.beans.Menu;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    /**
     * Row child views, found once per inflated row and kept in its tag.
     */
    static class ViewHolder {
        ImageView mIcon;
        TextView mTagTxt;
        View mParentLayout;
    }
    /**
     * Receives the tapped icon view and its row position.
     */
    public interface OnIconClickListener {
        void onIconClick(View view, int position);
    }

    private Context mContext;

    private List<Menu> mInfoList;

    private LayoutInflater mLayoutInflater;

    private OnIconClickListener mOnIconClickListener;

    public MenuAdapter(Context context, List<Menu> list, OnIconClickListener onIconClickListener) {
        setInfoList(list);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        setOnIconClickListener(onIconClickListener);
    }

    @Override
    public int getCount() {
        return getInfoList() != null ? getInfoList().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getInfoList() != null ? getInfoList().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.layout_menu_item, null);
            holder = new ViewHolder();
            holder.mTagTxt = (TextView) view.findViewById(R.id.tag);
            holder.mIcon = (ImageView) view.findViewById(R.id.icon);
            holder.mParentLayout = view.findViewById(R.id.parent);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Menu menu = (Menu) getItem(position);
        // For example, type string "abc" gives ac_menu_abc, which becomes ac_menu_abc_dis when
        // powered off or ac_menu_abc_h when on in mode 4.
        String iconName = "ac_menu_" + menu.getTypeStr();

        // The disabled suffix wins over any mode suffix whenever powerStatus is 0, except for the
        // clean entry, which falls through to the on check.
        if ((menu.getStatus() != null && menu.getStatus().powerStatus == 0) && !"clean".equals(menu.getTypeStr())) {
            iconName = iconName + "_dis";
        } else if (menu.isOn()) {
            if (menu.getStatus() != null) {
                if (menu.getStatus().mode == 2) {
                    iconName = iconName + "_c";
                } else if (menu.getStatus().mode == 4) {
                    iconName = iconName + "_h";
                } else if (menu.getStatus().mode == 1) {
                    iconName = iconName + "_a";
                } else if (menu.getStatus().mode == 3 || menu.getStatus().mode == 6) {
                    iconName = iconName + "_d";
                } else if (menu.getStatus().mode == 5) {
                    iconName = iconName + "_f";
                }
            }
        }

        // getIdentifier returns 0 when no drawable has that name.
        int iconId = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
        holder.mIcon.setImageResource(iconId);
        holder.mTagTxt.setText(menu.getTagTxt());
        // The grey label follows powerStatus 0 alone, so the clean entry's label greys even though
        // its icon gets no _dis.
        holder.mTagTxt.setTextColor(mContext.getResources().getColor((menu.getStatus() != null && menu.getStatus().powerStatus == 0) ? R.color.ac_menu_dis_txt_color : R.color.black));
        // A new listener per bind captures this row's position, so a recycled view reports its
        // current position; the null check allows running with no listener.
        holder.mIcon.setOnClickListener((v) -> {
            if (mOnIconClickListener != null) {
                mOnIconClickListener.onIconClick(v, position);
            }
        });

        return view;
    }

    public List<Menu> getInfoList() {
        return mInfoList;
    }

    /**
     * Does not notify the adapter; callers refresh it themselves.
     */
    public void setInfoList(List<Menu> infoList) {
        this.mInfoList = infoList;
    }

    public OnIconClickListener getOnIconClickListener() {
        return mOnIconClickListener;
    }

    public void setOnIconClickListener(OnIconClickListener mOnIconClickListener) {
        this.mOnIconClickListener = mOnIconClickListener;
    }

}
