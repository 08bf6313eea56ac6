/*
 * Renders a grid of downloadable themes. Each cell shows the name, a cover image loaded through a
 * shared image loader, a price area, and an action button whose text and background follow the
 * theme's status. The adapter itself handles every button click: it reads the row position stored
 * in the button's tag and passes it, together with the bean, to an optional listener.
 */
package com.calbevex.assistivetouch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.ThemeBean;
import com.calbevex.assistivetouch.holo.R;
import com.calbevex.assistivetouch.utils.ImageLoaderFactory;
import com.calbevex.simpletools.common.adapter.BaseAdatperImpl;

import java.util.ArrayList;

public class ThemeMarketGridAdapter extends BaseAdatperImpl<ThemeBean> implements View.OnClickListener {
    private OnDownloadClickedListener onDownloadClickedListener;

    public ThemeMarketGridAdapter(ArrayList<ThemeBean> dataList) {
        super(dataList);
    }

    @Override
    public long getItemId(int position) {
        // layout resource id of the item view
        return R.layout.item_theme_market;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ThemeBean themeBean = (ThemeBean) getItem(position);

        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_cover);
        ImageView ivPriceFlag = (ImageView) convertView.findViewById(R.id.iv_price_flag);
        TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
        TextView tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);

        tvName.setText(themeBean.getName());
        ImageLoaderFactory.getInstance(context).displayImage(themeBean.coverUrl, ivIcon,
                ImageLoaderFactory.getDefaultDisplayImageOptions());
        TextView btnDownload = (TextView) convertView.findViewById(R.id.btn_download);
        // One listener, this adapter, serves every button, so the position goes into the tag; each
        // rebind overwrites it with the current position, and onClick reads it back.
        btnDownload.setTag(position);
        btnDownload.setOnClickListener(this);
        // Only STATUS_BUY shows a price and a unit. The three owned statuses share the bought
        // flag, the bought price text, a hidden unit and a green button, and differ only in the
        // button label. A status with no matching case leaves the views as they were.
        switch (themeBean.status) {
            case ThemeBean.STATUS_BUY:
                btnDownload.setText(R.string.activity_theme_market_status_buy);
                ivPriceFlag.setImageResource(R.drawable.ic_coin);
                // A positive gold value is shown as a number, for example 30 shows "30"; zero or a
                // negative value shows the free string instead.
                if (themeBean.gold > 0) {
                    tvPrice.setText(String.valueOf(themeBean.gold));
                } else {
                    tvPrice.setText(context.getString(R.string.free));
                }
                tvUnit.setVisibility(View.VISIBLE);
                btnDownload.setBackgroundResource(R.drawable.selector_btn_highlight);
                break;
            case ThemeBean.STATUS_BOUGHT:
                ivPriceFlag.setImageResource(R.drawable.ic_flag_theme_bought);
                tvPrice.setText(R.string.activity_theme_market_bought);
                tvUnit.setVisibility(View.GONE);
                btnDownload.setText(R.string.activity_theme_market_status_bought);
                btnDownload.setBackgroundResource(R.drawable.selector_btn_highlight_green);
                break;
            case ThemeBean.STATUS_INSTALLED:
                ivPriceFlag.setImageResource(R.drawable.ic_flag_theme_bought);
                tvPrice.setText(R.string.activity_theme_market_bought);
                tvUnit.setVisibility(View.GONE);
                btnDownload.setText(R.string.activity_theme_market_status_Installed);
                btnDownload.setBackgroundResource(R.drawable.selector_btn_highlight_green);
                break;
            case ThemeBean.STATUS_UPDATE:
                ivPriceFlag.setImageResource(R.drawable.ic_flag_theme_bought);
                tvPrice.setText(R.string.activity_theme_market_bought);
                tvUnit.setVisibility(View.GONE);
                btnDownload.setText(R.string.activity_theme_market_status_update);
                btnDownload.setBackgroundResource(R.drawable.selector_btn_highlight_green);
                break;
        }
        return convertView;
    }

    public interface OnDownloadClickedListener {
        public void onDownloadClicked(int position, ThemeBean themeInfo);
    }

    @Override
    public void onClick(View v) {
        // Unboxes the position stored in the tag during binding and fetches that row's bean.
        int position = (Integer) v.getTag();
        ThemeBean themeInfo = (ThemeBean) getItem(position);
        // With no listener registered, the click is ignored.
        if (onDownloadClickedListener != null) {
            onDownloadClickedListener.onDownloadClicked(position, themeInfo);
        }
    }

    public OnDownloadClickedListener getOnDownloadClickedListener() {
        return onDownloadClickedListener;
    }

    public void setOnDownloadClickedListener(OnDownloadClickedListener onDownloadClickedListener) {
        this.onDownloadClickedListener = onDownloadClickedListener;
    }
}
