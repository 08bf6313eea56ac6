/*
 * Keeps a checked flag for every row of a ListView whose rows each hold a CheckBox, so the state
 * survives view recycling. Each list position has a ViewTag with its index, item and flag. getView
 * attaches the current position's tag to the row's checkbox, and the checkbox listener writes user
 * changes back into that tag and forwards them to an optional OnCheckedChangeListener.
 * getCheckedItem and setChecked read and write the same tags, and subclasses draw the rest of the
 * row in getItemView.
 */
package com.calbevex.simpletools.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

public abstract class CheckboxListViewAdapter<E> extends BaseAdapter
{
    /**
     * Gets the position, new state and item whenever a bound checkbox changes: by the user,
     * through toggle, or when a redrawn row takes a different state.
     */
    public static interface OnCheckedChangeListener
    {
        public void onCheckedChange(int index, boolean checked, Object object);
    }
    
    public static class ViewTag<E>
    {
        public int index;
        public E object;
        public boolean checked;
    }
    
    private ArrayList<E> list;
    
    /**
     * Matches list one to one by position; only the constructors and the setList methods rebuild
     * it.
     */
    private ArrayList<ViewTag<E>> viewTags;
    
    private OnCheckedChangeListener onCheckedChangeListener;
    
    public CheckboxListViewAdapter(ArrayList<E> list)
    {
        this.list = list;
        viewTags = new ArrayList<ViewTag<E>>(list.size());
        int index = 0;
        for (E object : list)
        {
            ViewTag<E> viewTag = new ViewTag<E>();
            viewTag.index = index;
            viewTag.object = object;
            viewTag.checked = false;
            viewTags.add(viewTag);
            index++;
        }
    }
    
    /**
     * checkeds needs a non-null entry for every position of list, or the get call or the unboxing
     * throws.
     */
    public CheckboxListViewAdapter(ArrayList<E> list, ArrayList<Boolean> checkeds)
    {
        this.list = list;
        viewTags = new ArrayList<ViewTag<E>>(list.size());
        int index = 0;
        for (E object : list)
        {
            ViewTag<E> viewTag = new ViewTag<E>();
            viewTag.index = index;
            viewTag.object = object;
            viewTag.checked = checkeds.get(index);
            viewTags.add(viewTag);
            index++;
        }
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
        if (convertView == null)
        {
            // the item id is used as the layout resource to inflate
            int resource = (int) getItemId(position);
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
            
            // The listener is attached once per inflated row and reads the tag when it fires, so a
            // recycled row updates the tag of the position it shows now. The layout must contain a
            // CheckBox with id android.R.id.checkbox.
            CheckBox cb = (CheckBox) convertView.findViewById(android.R.id.checkbox);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @SuppressWarnings("unchecked")
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    ViewTag<E> viewTag = (ViewTag<E>) buttonView.getTag();
                    viewTag.checked = isChecked;
                    if (onCheckedChangeListener != null)
                    {
                        onCheckedChangeListener.onCheckedChange(viewTag.index, viewTag.checked, viewTag.object);
                    }
                }
            });
            
        }
        
        ViewTag<E> viewTag = viewTags.get(position);
        CheckBox cb = (CheckBox) convertView.findViewById(android.R.id.checkbox);
        // The tag is set before setChecked because setChecked fires the listener when the state
        // changes. With the old tag still attached, a recycled row would copy this position's
        // state into the previous position's tag.
        cb.setTag(viewTag);
        cb.setChecked(viewTag.checked);
        
        return getItemView(position, convertView, parent);
    }
    
    public ArrayList<E> getList()
    {
        return list;
    }
    
    /**
     * Every row starts unchecked. This does not call notifyDataSetChanged, so the list view shows
     * the new data only after the caller notifies it.
     */
    public void setList(ArrayList<E> list)
    {
        this.list = list;
        
        if (viewTags == null)
        {
            viewTags = new ArrayList<ViewTag<E>>(list.size());
        }
        else
        {
            viewTags.clear();
        }
        
        int index = 0;
        for (E object : list)
        {
            ViewTag<E> viewTag = new ViewTag<E>();
            viewTag.index = index;
            viewTag.object = object;
            viewTag.checked = false;
            viewTags.add(viewTag);
            index++;
        }
    }
    
    /**
     * Takes the starting states from checkeds, which needs a non-null entry per position, and
     * replaces the tag list instead of clearing it.
     */
    public void setList(ArrayList<E> list, ArrayList<Boolean> checkeds)
    {
        this.list = list;
        
        viewTags = new ArrayList<ViewTag<E>>(list.size());
        int index = 0;
        for (E object : list)
        {
            ViewTag<E> viewTag = new ViewTag<E>();
            viewTag.index = index;
            viewTag.object = object;
            viewTag.checked = checkeds.get(index);
            viewTags.add(viewTag);
            index++;
        }
    }
    
    public abstract View getItemView(int position, View convertView, ViewGroup parent);
    
    /**
     * Returns the checked items in list order, or an empty list when none are checked.
     */
    public ArrayList<E> getCheckedItem()
    {
        ArrayList<E> result = new ArrayList<E>();
        for (ViewTag<E> viewTag : viewTags)
        {
            if (viewTag.checked)
            {
                result.add(viewTag.object);
            }
        }
        return result;
    }
    
    /**
     * Flips the checkbox inside row view v, and its listener then records the change and notifies.
     * Does nothing when v has no such checkbox.
     */
    public void toggle(View v, int position)
    {
        CheckBox cb = (CheckBox) v.findViewById(android.R.id.checkbox);
        if (cb != null)
        {
            cb.toggle();
        }
    }
    
    /**
     * Writes the state into the tag, and notifyDataSetChanged then redraws the visible rows so
     * getView passes it to the checkbox.
     */
    public void setChecked(int position, boolean checked)
    {
        ViewTag<E> viewTag = viewTags.get(position);
        viewTag.checked = checked;
        
        notifyDataSetChanged();
    }
    
    public OnCheckedChangeListener getOnCheckedChangeListener()
    {
        return onCheckedChangeListener;
    }
    
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener)
    {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }
    
}
