/*
 * Supplies the pages of a tabbed pager. The first page is always a control panel fragment, and a
 * theme fragment is added as the second page only when the offer flag given to the constructor is
 * set. getItem and getCount both read that same flag, so the pages created and the page count stay
 * in step.
 */
package com.calbevex.assistivetouch.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calbevex.assistivetouch.fragment.ControlPanelFragment;
import com.calbevex.assistivetouch.fragment.ThemeFragment;

public class MainTabsAdapter extends FragmentPagerAdapter {

    private Context context;
    private boolean offerEnable;

    public MainTabsAdapter(Context context, FragmentManager fm, boolean offerEnable) {
        super(fm);
        this.context = context;
        this.offerEnable = offerEnable;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // With the flag off, any position other than 0 yields null; getCount then returns 1, so
        // the pager only asks for position 0.
        if (offerEnable) {
            switch (position) {
                case 0:
                    fragment = new ControlPanelFragment();
                    break;
                case 1:
                    fragment = new ThemeFragment();
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    fragment = new ControlPanelFragment();
                    break;
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return offerEnable ? 2 : 1;
    }
}
