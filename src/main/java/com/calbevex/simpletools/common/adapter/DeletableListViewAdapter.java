/*
 * Backs a ListView whose rows may have a delete button. Pressing it removes that row's item from
 * the shared list, refreshes the view and informs an optional OnDeletedListener. The button is
 * found at run time by the resource name btn_delete. Its click handler is installed once per
 * inflated row, and getView retags it with the current item on every bind so a recycled row
 * deletes the right item. Subclasses fill the row in getItemView.
 */
package com.calbevex.simpletools.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class DeletableListViewAdapter<E> extends BaseAdapter
{
    public static interface OnDeletedListener
    {
        public void onDeleted(View view, Object object);
    }
    
    private ArrayList<E> list;
    
    private OnDeletedListener onDeletedListener;
    
    public ArrayList<E> getList()
    {
        return list;
    }
    
    public OnDeletedListener getOnDeletedListener()
    {
        return onDeletedListener;
    }
    
    public void setOnDeletedListener(OnDeletedListener onDeletedListener)
    {
        this.onDeletedListener = onDeletedListener;
    }
    
    public DeletableListViewAdapter(ArrayList<E> list)
    {
        this.list = list;
    }
    
    @Override
    public int getCount()
    {
        return list.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Context context = parent.getContext();
        if (convertView == null)
        {
            // the item id is used as the layout resource to inflate
            int resource = (int) getItemId(position);
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
            
            // 检查一下是否有id为btn_delete的view
            View btnDelete = convertView.findViewById(context.getResources().getIdentifier("btn_delete", "id",
                    context.getPackageName()));
            System.out.println("btnDelete=" + btnDelete);
            if (btnDelete != null)
            {
                btnDelete.setOnClickListener(new View.OnClickListener()
                {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onClick(View v)
                    {
                        // The tag holds the item bound most recently. remove drops the first
                        // element equal to it, so with duplicate items the earliest equal one
                        // goes.
                        E bean = (E) v.getTag();
                        list.remove(bean);
                        notifyDataSetChanged();
                        // Runs after the list has shrunk and the adapter was notified, and gets
                        // the clicked button and the removed item.
                        if (onDeletedListener != null)
                        {
                            onDeletedListener.onDeleted(v, bean);
                        }
                    }
                });
            }
        }
        
        // Looked up again here because a recycled row skips the block above.
        View btnDelete = convertView.findViewById(context.getResources().getIdentifier("btn_delete", "id",
                context.getPackageName()));
        if (btnDelete != null)
        {
            btnDelete.setTag(getItem(position));
        }
        
        return getItemView(position, convertView, parent);
    }
    
    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
