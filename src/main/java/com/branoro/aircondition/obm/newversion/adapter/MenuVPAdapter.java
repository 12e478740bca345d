/*
 * List adapter whose row count follows a list of Menu entries. For each position it inflates one
 * container row and caches the MideaGridView in it through a holder kept as the row tag. getView
 * returns that row as inflated or recycled, without binding any entry to it.
 */
package com.branoro.aircondition.obm.newversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.beans.Menu;
import com.branoro.aircondition.obm.newversion.view.MideaGridView;

import java.util.List;

public class MenuVPAdapter extends BaseAdapter {

    /**
     * Holds the grid view of one inflated row.
     */
    class ViewHolder {
        MideaGridView mMenuView;
    }

    public interface OnIconClickListener {
        void onIconClick(View view, int position);
    }

    private Context mContext;

    private List<Menu> mInfoList;

    private LayoutInflater mLayoutInflater;

    private OnIconClickListener mOnIconClickListener;

    public MenuVPAdapter(Context context, List<Menu> list, OnIconClickListener onIconClickListener) {
        setInfoList(list);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        setOnIconClickListener(onIconClickListener);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return getInfoList() != null ? getInfoList().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null when there is no list; out-of-range positions throw from List.get.
        return getInfoList() != null ? getInfoList().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // The layout is inflated only for new rows; a recycled row's holder comes back from its
        // tag.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.layout_menu_vp_item, null);
            holder = new ViewHolder();
            holder.mMenuView = (MideaGridView) view.findViewById(R.id.layout_container);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        return view;
    }

    public List<Menu> getInfoList() {
        return mInfoList;
    }

    /**
     * Replaces the reference without notifying the adapter.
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
