/*
 * Binds a child view, found by id inside a parent view, to a cell in a three-by-three grid.
 * Chainable setters restyle that child as a TextView. The static helpers turn a slot number 0..8
 * into a grid column and row. The slots walk clockwise around the border from the top-left corner
 * and end at the centre.
 */
package com.calbevex.assistivetouch.bean;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class IconBean {
    public int id;
    public int layId;
    public View view;
    public int locationX;
    public int locationY;

    public IconBean() {

    }

    /**
     * view is the result of findViewById on the passed parent, so it is null when no descendant
     * has that id, and the setters then do nothing. locationX and locationY are stored as given,
     * not derived from getLocationX/Y.
     */
    public static IconBean create(View view, int id, int layId, int locationX, int locationY) {
        IconBean iconBean = new IconBean();
        iconBean.id = id;
        iconBean.layId = layId;
        iconBean.locationX = locationX;
        iconBean.locationY = locationY;
        iconBean.view = view.findViewById(id);
        return iconBean;
    }

    /**
     * Puts the drawable above the text at its intrinsic size and clears the other three compound
     * drawables. The cast throws ClassCastException if the found view is not a TextView. Returns
     * this so calls can be chained.
     */
    public IconBean setDrawableTop(Drawable drawable) {
        if (view != null) {
            TextView tv = (TextView) view;
            tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        return this;
    }

    public IconBean setTextColor(ColorStateList colorStateList) {
        if (view != null) {
            TextView tv = (TextView) view;
            tv.setTextColor(colorStateList);
        }
        return this;
    }

    /**
     * Column for a slot; for example, slot 4 is the bottom-right corner, column 2. Any slot
     * outside 0..8 gives -1.
     */
    public static int getLocationX(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 2;
            case 4:
                return 2;
            case 5:
                return 1;
            case 6:
                return 0;
            case 7:
                return 0;
            case 8:
                return 1;
        }
        return -1;
    }

    /**
     * Row for a slot, paired with getLocationX; slot 7 is row 1, column 0, the middle of the left
     * edge. Any slot outside 0..8 gives -1.
     */
    public static int getLocationY(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 0;
            case 2:
                return 0;
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 2;
            case 6:
                return 2;
            case 7:
                return 1;
            case 8:
                return 1;
        }
        return -1;
    }
}
