/*
 * Binds one gateway tile on the home screen. CmtyHomeDevGatewayItemData carries drawable ids,
 * color ids, online and total counts and an upgrade flag, and getLayoutId names the tile layout.
 * The nested holder looks up its views, applies the theme shadow, the bottom background and a
 * default icon tint once in its constructor, and then copies the data into the views on every
 * onBindView. Zero ids mean "keep the current value", and an empty name hides the name view.
 */
package com.galmevo.community.ui.home.data;

import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.widget.ShadowLayout;

public class CmtyHomeDevGatewayItemData extends BaseHolderData {

    @DrawableRes
    public int mItemBg = 0;
    @DrawableRes
    public int mDevIcon = 0;
    /**
     * Color resource id resolved through ThemeManager; a zero keeps the tint set in the holder's
     * constructor or by an earlier bind.
     */
    public int mIconColor;
    public String mDevName = null;
    public int mNameColor;
    public int mOnlineCnt;
    public int mAllCnt;
    public boolean mIsUpgrade;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_home_gateway;
    }

    public static class CmtyHomeDevGatewayItemHolder extends BaseHolder<CmtyHomeDevGatewayItemData> {
        /**
         * Field initializers like this one run right after super(itemView) returns, so each lookup
         * searches the item view passed to the constructor.
         */
        protected ShadowLayout mShadowBg = findViewById(R.id.shadow_home_gateway);
        protected View mViewTopBg = findViewById(R.id.rel_netway_top);
        protected View mViewBottomBg = findViewById(R.id.rel_netway_bottom);

        protected ImageView mImgIcon = findViewById(R.id.img_gateway_icon);
        protected ImageView mImgUpgrade = findViewById(R.id.img_dev_gate_upgrade);
        protected TextView mTxtGatewayName = findViewById(R.id.txt_gateway_name);
        protected TextView mTxtGatewayOnline = findViewById(R.id.txt_gateway_online);
        protected TextView mTxtGatewayAll = findViewById(R.id.txt_gateway_all);

        public CmtyHomeDevGatewayItemHolder(View itemView) {
            super(itemView);

            CmntyThemeProvider themeProvider = CmntyThemeProvider.getProvider();
            mShadowBg.setShadowColor(ThemeManager.getColor(themeProvider.getHomeShadowColor()));
            mViewBottomBg.setBackgroundResource(themeProvider.getHomeGateWayBottomBg());
            // Default icon tint; onBindView replaces it only when mIconColor is nonzero and never
            // restores it afterwards.
            mImgIcon.setColorFilter(0x66FFFFFF, PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyHomeDevGatewayItemData data, int position) {
            super.onBindView(data, position);

            if (data.mItemBg != 0) {
                mViewTopBg.setBackgroundResource(data.mItemBg);
            }

            if (data.mDevIcon != 0) {
                mImgIcon.setVisibility(View.VISIBLE);
                mImgIcon.setImageResource(data.mDevIcon);
                if (data.mIconColor != 0) {
                    mImgIcon.setColorFilter(ThemeManager.getColor(data.mIconColor), PorterDuff.Mode.SRC_IN);
                }
            } else {
                mImgIcon.setVisibility(View.GONE);
            }

            // TextUtils.isEmpty treats null and "" alike, so either one hides the name.
            if (TextUtils.isEmpty(data.mDevName)) {
                mTxtGatewayName.setVisibility(View.GONE);
            } else {
                mTxtGatewayName.setText(String.valueOf(data.mDevName));
                mTxtGatewayName.setVisibility(View.VISIBLE);
            }
            // Applied whether or not the name is visible, so the color is set even while the name
            // is hidden.
            if (data.mNameColor != 0) {
                mTxtGatewayName.setTextColor(ThemeManager.getColor(data.mNameColor));
            }

            mImgUpgrade.setVisibility(data.mIsUpgrade ? View.VISIBLE : View.GONE);
            // Both counts are shown as plain integers on every bind, even when zero; for example,
            // 3 online of 5 shows "3" and "5" in separate views.
            mTxtGatewayOnline.setText(String.valueOf(data.mOnlineCnt));
            mTxtGatewayAll.setText(String.valueOf(data.mAllCnt));
        }
    }
}
