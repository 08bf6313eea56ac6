package com.calbevex.simpletools.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over a list whose row layout is the resource that getItemId returns; subclasses bind
 * the inflated row in getItemView.
 */
public abstract class BaseAdatperImpl<T> extends BaseAdapter
{
    private ArrayList<T> list;
    
    /**
     * The list is kept, not copied. Changes made through getList need notifyDataSetChanged to
     * show.
     */
    public BaseAdatperImpl(ArrayList<T> list)
    {
        this.list = list;
    }
    
    @Override
    public int getCount()
    {
        // A null list throws here.
        return list.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // With the default single view type a recycled row is reused whatever its layout.
        // getItemId must therefore give the same layout for every position.
        if (convertView == null)
        {
            // the item id is used as the layout resource to inflate
            convertView = LayoutInflater.from(parent.getContext()).inflate((int) getItemId(position), null);
        }
        return getItemView(position, convertView, parent);
    }
    
    public ArrayList<T> getList()
    {
        return list;
    }
    
    public void setList(ArrayList<T> list)
    {
        // The reference is replaced and the view redraws. The old list is not touched.
        this.list = list;
        notifyDataSetChanged();
    }
    
    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
