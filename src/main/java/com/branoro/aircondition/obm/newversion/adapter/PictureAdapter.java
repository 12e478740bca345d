/*
 * Fills a grid of function cells from MenuBean entries and always shows at least MIN_NUM (5)
 * cells. Cells past the end of the data get null from getItem and are bound blank and disabled.
 * Real entries get their on or off image, enabled state, view id and tag. setData swaps the list
 * and asks the grid to rebind.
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
import com.branoro.aircondition.obm.model.MenuBean;

import java.util.List;

public class PictureAdapter extends BaseAdapter
{

    private List<MenuBean> mBeans;
    
    private LayoutInflater mInflater;
    
    /**
     * Lower bound on the cell count.
     */
    private static int MIN_NUM=5;
    class ViewHolder
    {
        TextView mTitle;
        ImageView mIcon;
    }
    
    /**
     * Takes the list reference and notifies observers so the grid rebinds.
     */
    public void setData(List<MenuBean> beans){
        mBeans=beans;
        this.notifyDataSetChanged();
    }
    /**
     * Unlike setData, no notification is sent here; a null list is allowed.
     */
    public PictureAdapter(List<MenuBean> beans,Context context){
        this.mBeans=beans;
        mInflater=LayoutInflater.from(context);
    }
    @Override
    public int getCount()
    {
        // For example, 3 beans give 5 cells with the last two blank, 7 beans give 7, and a null
        // list gives 5 blank cells.
        return mBeans!=null&&mBeans.size()>MIN_NUM?mBeans.size():MIN_NUM;
    }

    @Override
    public MenuBean getItem(int position)
    {
        // Returns null for padding positions instead of throwing.
        if(mBeans!=null&&position<mBeans.size()){
            return mBeans.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView == null){
            convertView=mInflater.inflate(R.layout.fragment_devicecontrol_function_base_item, null);
            holder=new ViewHolder();
            holder.mTitle=(TextView) convertView.findViewById(R.id.title);
            holder.mIcon=(ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
            
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        MenuBean bean= getItem(position);
        if(bean!=null){
            holder.mTitle.setText(bean.getTitle());
            // The image follows the on flag, while the able flag both enables the icon and lets it
            // take clicks.
            holder.mIcon.setImageResource(bean.isOn()?bean.getImageOn():bean.getImageOff());
            holder.mIcon.setEnabled(bean.isAble());
            holder.mIcon.setClickable(bean.isAble());
            // The icon takes the bean's view id and the bean as its tag, so a click handler can
            // tell which function was tapped.
            holder.mIcon.setId(bean.getvId());
            holder.mIcon.setTag(bean);
        }else{
            // Padding cells reset title, image, enabled state and id, so a recycled cell does not
            // keep the look or clicks of the bean it showed before.
            holder.mTitle.setText("");
            holder.mIcon.setImageDrawable(null);
            holder.mIcon.setEnabled(false);
            holder.mIcon.setClickable(false);
            holder.mIcon.setId(View.NO_ID);
        }
        return convertView;
    }

}
