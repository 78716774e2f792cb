/*
 * Binds one Wi-Fi row of the 4G gateway. The holder sets the title, picks a signal image by level,
 * and shows or hides the right icon. Both images are set to visible or gone on every bind, so a
 * recycled holder never keeps the previous row's state.
 */
package com.galmevo.mcbgw.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcbgw.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Swipeable Wi-Fi row of the 4G gateway: SSID, signal level and a right icon (lock, hook or
 * arrow) tinted with colorRid.
 */
public class McbGw4GWiFiData extends BaseHolderData {
    public String title;
    /** 右侧图标, 0 不显示 */
    public int iconRid;
    /** 右侧图标颜色值 */
    public int colorRid;
    /** 信号等级 0~3, 小于 0 不显示信号(已连接项) */
    public int level;
    /** 密码, null 需要输入密码 */
    public String pwd;

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_4g_wifi_item;
    }

    public static class McbGw4GWiFiHolder extends BaseSwipeHolder<McbGw4GWiFiData> {
        /**
         * Indexed by level: level 0 maps to mbgw_wifi_1 and level 3 to mbgw_wifi_4.
         */
        private static final int[] SIGNAL_RIDS = new int[]{
                R.drawable.mbgw_wifi_1, R.drawable.mbgw_wifi_2,
                R.drawable.mbgw_wifi_3, R.drawable.mbgw_wifi_4
        };

        private TextView mTxtTitle;
        private ImageView mImgSignal;
        private ImageView mImgIcon;

        public McbGw4GWiFiHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_item_title);
            mImgSignal = (ImageView) findViewById(R.id.img_item_signal);
            mImgIcon = (ImageView) findViewById(R.id.img_item_icon);
        }

        @Override
        public void onBindView(McbGw4GWiFiData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // The bounds check hides the signal for negative levels, such as a connected entry,
            // and for any level of 4 or more rather than reading past the array.
            if (data.level >= 0 && data.level < SIGNAL_RIDS.length) {
                mImgSignal.setVisibility(View.VISIBLE);
                mImgSignal.setImageResource(SIGNAL_RIDS[data.level]);
            } else {
                mImgSignal.setVisibility(View.GONE);
            }
            if (data.iconRid != 0) {
                mImgIcon.setVisibility(View.VISIBLE);
                mImgIcon.setImageResource(data.iconRid);
                // colorRid is passed straight to setColorFilter, so it must hold a color value and
                // not a resource id.
                mImgIcon.setColorFilter(data.colorRid);
            } else {
                mImgIcon.setVisibility(View.GONE);
            }
        }
    }
}
