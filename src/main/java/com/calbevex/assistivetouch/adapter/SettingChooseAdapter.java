/*
 * Shows a list of setting shortcuts, turning each entry's type code into a fixed title string and
 * icon. Each row's text and image depend only on the bean's type, and the adapter keeps no state
 * of its own beyond the data list.
 */
package com.calbevex.assistivetouch.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.SettingBean;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.simpletools.common.adapter.BaseAdatperImpl;

import java.util.ArrayList;

public class SettingChooseAdapter extends BaseAdatperImpl<SettingBean> {

    public SettingChooseAdapter(ArrayList<SettingBean> data) {
        super(data);
    }

    /**
     * Every position returns the same value, so item ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        // layout resource id of the item view
        return R.layout.item_setting;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        SettingBean bean = (SettingBean) getItem(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        // The icon is a fixed image per type and does not read the device's current setting. For
        // example, a TYPE_WIFI bean gets the wifi title and the ic_wifi_on icon whether wifi is on
        // or off. A type with no matching case leaves both views as they were.
        switch (bean.type) {
            case SettingBean.TYPE_SCREEN_BRIGHTNESS:
                tvName.setText(R.string.screen_lightness);
                ivIcon.setImageResource(R.drawable.ic_screen_lightness);
                break;
            case SettingBean.TYPE_AUTO_ROTATION:
                tvName.setText(R.string.auto_orientation);
                ivIcon.setImageResource(R.drawable.ic_auto_orientation_on);
                break;
            case SettingBean.TYPE_FLASHLIGHT:
                tvName.setText(R.string.flashlight);
                ivIcon.setImageResource(R.drawable.ic_flashlight_on);
                break;
            case SettingBean.TYPE_BLUETOOTH:
                tvName.setText(R.string.blue_tooth);
                ivIcon.setImageResource(R.drawable.ic_bluetooth_on);
                break;
            case SettingBean.TYPE_APN:
                tvName.setText(R.string.moblie_network);
                ivIcon.setImageResource(R.drawable.ic_mobile_network_on);
                break;
            case SettingBean.TYPE_WIFI:
                tvName.setText(R.string.wifi);
                ivIcon.setImageResource(R.drawable.ic_wifi_on);
                break;
            case SettingBean.TYPE_GPS:
                tvName.setText(R.string.gps);
                ivIcon.setImageResource(R.drawable.ic_gps_on);
                break;
            case SettingBean.TYPE_RINGTON:
                tvName.setText(R.string.ringer_mode);
                ivIcon.setImageResource(R.drawable.ic_ringer_normal);
                break;
            case SettingBean.TYPE_AIRPLANE_MODE:
                tvName.setText(R.string.airplane_mode);
                ivIcon.setImageResource(R.drawable.ic_airplane_mode_on);
                break;
            // TYPE_VOLUME and TYPE_VOLUME_DOWN share the same title and icon, so two such entries
            // look the same in the list.
            case SettingBean.TYPE_VOLUME:
                tvName.setText(R.string.volume);
                ivIcon.setImageResource(R.drawable.ic_volume_up);
                break;
            case SettingBean.TYPE_VOLUME_DOWN:
                tvName.setText(R.string.volume);
                ivIcon.setImageResource(R.drawable.ic_volume_up);
                break;
            case SettingBean.TYPE_SCREEN_LIGHT:
                tvName.setText(R.string.screen_light);
                ivIcon.setImageResource(R.drawable.ic_screen_light);
                break;
            case SettingBean.TYPE_AUTO_SYNC:
                tvName.setText(R.string.auto_sync);
                ivIcon.setImageResource(R.drawable.ic_sync_on);
                break;
        }
        return convertView;
    }

}
