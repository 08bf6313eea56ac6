/*
 * Supplies the two pages of the floating panel's ViewPager, the main page and the second page,
 * both inflated once in the constructor and reused for the adapter's life. When a page is
 * instantiated, its entries are fetched from MainPanelLogic and each is bound to a numbered button
 * in the page layout. The resulting IconBean objects are registered in the service's iconBeans map
 * and in its panels map under lay_main_custom. Each button forwards taps and long presses to the
 * service and turns horizontal flings into page switches.
 */
package com.calbevex.assistivetouch.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.IconBean;
import com.calbevex.assistivetouch.bean.MainPanelBean;
import com.calbevex.assistivetouch.holo.EasyTouchService;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.assistivetouch.logic.EasyTouchLogic;
import com.calbevex.assistivetouch.logic.MainPanelLogic;
import com.calbevex.assistivetouch.logic.ThemeLogic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainPanelAdapter extends PagerAdapter {
    /**
     * Fixed at two entries: index 0 is the main page and index 1 the second page.
     */
    private View[] pageViews;
    private EasyTouchService easyTouchService;

    public MainPanelAdapter(EasyTouchService easyTouchService) {
        this.pageViews = new View[2];
        this.easyTouchService = easyTouchService;
        LayoutInflater layoutInflater = LayoutInflater.from(easyTouchService);
        pageViews[0] = layoutInflater.inflate(R.layout.layout_fragment_panel_main, null);
        pageViews[1] = layoutInflater.inflate(R.layout.layout_fragment_panel_second, null);
    }

    @Override
    public int getCount() {
        return pageViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pageViews[position]);
    }

    @Override
    public int getItemPosition(Object object) {
        // Keeps PagerAdapter's default, POSITION_UNCHANGED, so a data change does not make the
        // pager rebuild pages.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        // The pager that a fling on a button will move; it is looked up in the service's floating
        // dialog rather than taken from container.
        final ViewPager viewPager = (ViewPager) easyTouchService.floatingDialog.findViewById(R.id.lay_main_custom);

        ((ViewPager) container).addView(pageViews[position]);

        View contentView = pageViews[position];
        // Position 1 loads the second panel's entries; any other position loads the main panel's.
        int module = position == 1 ? MainPanelBean.PANEL_SECOND : MainPanelBean.PANEL_MAIN;

        ArrayList<MainPanelBean> mainPanelBeans = MainPanelLogic.getInstance()
                .getMainPanelBeans(easyTouchService, module);

        ArrayList<IconBean> iconBeans = new ArrayList<IconBean>();
        Resources resources = easyTouchService.getResources();
        String packageName = easyTouchService.getPackageName();

        ThemeLogic themeLogic = ThemeLogic.getInstance(easyTouchService);

        for (int i = 0; i < mainPanelBeans.size(); i++) {
            final MainPanelBean bean = mainPanelBeans.get(i);
            String key = position == 0 ? "btn_main_panel_" : "btn_second_panel_";
            // Buttons are found by generated resource names; e.g. position 0 with i = 3 gives
            // btn_main_panel_3, so entry i binds to the i-th numbered button.
            int id = resources.getIdentifier(key + i, "id", packageName);
            IconBean iconBean = IconBean.create(contentView, id, R.id.lay_main_custom, IconBean.getLocationX(i),
                    IconBean.getLocationY(i));
            final TextView view = (TextView) iconBean.view;
            int type = bean.type;
            // Only slots holding an action are made long-clickable; empty slots keep whatever the
            // layout sets.
            if (type != MainPanelBean.TYPE_NULL) {
                view.setLongClickable(true);
            }
            Drawable icon = MainPanelBean.getIconWithTheme(easyTouchService, type);
            String label;
            // Time and battery entries show live values as labels, e.g. 14:05 or 87%, captured
            // when the page is instantiated and not refreshed here.
            if (type == MainPanelBean.TYPE_TIME) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                label = format.format(new Date());
            } else if (type == MainPanelBean.TYPE_BATTERY) {
                label = EasyTouchLogic.getInstance().getBatteryPercent() + "%";
            } else {
                label = MainPanelBean.getLabel(easyTouchService, type);
            }
            view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            view.setText(label);
            view.setTag(bean);

            // A color state list from the theme, so the label color can change with the button's
            // state.
            view.setTextColor(themeLogic.getColorStateList(easyTouchService, "selector_color_icon"));

            // Tap, long press and horizontal fling to switch pages
            view.setOnTouchListener(new View.OnTouchListener() {
                boolean isScrolling = false;
                GestureDetector gestureDetector = new GestureDetector(easyTouchService,
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                easyTouchService.onClick(view);
                                return true;
                            }

                            @Override
                            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                                isScrolling = false;
                                // Thresholds are in pixels per second: a fling faster than 150 to
                                // the right shows page 0, faster than 150 to the left shows page
                                // 1, and e.g. 100 either way changes nothing.
                                if (velocityX > 150) {
                                    viewPager.setCurrentItem(0, true);
                                }

                                else if (velocityX < -150) {
                                    viewPager.setCurrentItem(1, true);
                                }

                                // Returning false reports the fling as not consumed.
                                return false;
                            }

                            @Override
                            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                                // Marks a drag so a long press in it does not fire; the flag is
                                // cleared by a fling and when the next touch begins.
                                isScrolling = true;
                                return false;
                            }

                            @Override
                            public void onLongPress(MotionEvent e) {
                                super.onLongPress(e);
                                // Skipped when the finger has dragged since the last down event,
                                // so a drag that pauses does not trigger a long click.
                                if (!isScrolling) {
                                    easyTouchService.onLongClick(view);
                                }

                            }
                        });

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Each new touch clears the drag flag before the detector sees the event,
                        // so an earlier drag cannot suppress this gesture's long press.
                        isScrolling = false;
                    }
                    return gestureDetector.onTouchEvent(event);
                }

            });
            iconBeans.add(iconBean);

        }
        for (IconBean iconBean : iconBeans) {
            // Icons are keyed by their view id, so a later registration with the same id replaces
            // the earlier one.
            easyTouchService.iconBeans.put(iconBean.id, iconBean);
        }

        ArrayList<IconBean> iconList = easyTouchService.panels.get(R.id.lay_main_custom);
        // The first page instantiated creates the list for lay_main_custom; later ones append, so
        // both pages' icons share one list.
        if (iconList == null) {
            easyTouchService.panels.put(R.id.lay_main_custom, iconBeans);
        } else {
            iconList.addAll(iconBeans);
        }
        return pageViews[position];
    }

}
