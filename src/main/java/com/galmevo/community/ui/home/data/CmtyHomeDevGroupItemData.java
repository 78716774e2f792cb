/*
 * Binds one device-group tile on the home screen. The data class carries resource and color ids,
 * the online, alarm and total counts, and an upgrade flag. The holder sets the shadow color and a
 * default background from CmntyThemeProvider once in its constructor. On every onBindView it
 * overrides these from the data and shows or hides the icon, name, upgrade badge and alarm count.
 * A zero resource or color id keeps the current value, an empty name hides the name view, and an
 * alarm count of zero hides the alarm number together with its separator.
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

public class CmtyHomeDevGroupItemData extends BaseHolderData {
    @DrawableRes
    public int mItemBg = 0;/*背景资源*/
    @DrawableRes
    public int mDevIcon = 0;/*设备图标*/
    public int mIconColor;/*图标颜色*/
    @DrawableRes
    public int mIconBg = 0;/*设备图标背景*/
    public String mDevName = null;/*设备分组名称*/
    public int mNameColor;/*名称颜色*/
    public int mOnlineCnt;/*在线数目*/
    public int mAlarmCnt;/*报警数目*/
    public int mAllCnt;/*所有数目*/
    public boolean mHasUpgrade;/*是否存在升级*/

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_home_dev_group;
    }

    public static class CmtyHomeDevGroupItemHolder extends BaseHolder<CmtyHomeDevGroupItemData> {
        protected ShadowLayout mShadowBg = findViewById(R.id.shadow_home_dev_group);

        protected View mViewBg = findViewById(R.id.rel_home_group_bg);
        protected ImageView mImgIcon = findViewById(R.id.img_dev_group);
        protected ImageView mImgUpgrade = findViewById(R.id.img_dev_group_upgrade);
        protected View mViewSpaceAlarm = findViewById(R.id.v_line_alarm_online);

        protected TextView mTxtGroupName = findViewById(R.id.txt_dev_group_name);
        protected TextView mTxtGroupAlarm = findViewById(R.id.txt_dev_group_alarm);
        protected TextView mTxtGroupOnlineNum = findViewById(R.id.txt_dev_group_online);
        protected TextView mTxtGroupAllNum = findViewById(R.id.txt_dev_group_all);

        public CmtyHomeDevGroupItemHolder(View itemView) {
            super(itemView);

            CmntyThemeProvider themeProvider = CmntyThemeProvider.getProvider();
            mShadowBg.setShadowColor(ThemeManager.getColor(themeProvider.getHomeShadowColor()));
            // This theme default shows until a bind supplies a nonzero mItemBg; a later bind with
            // zero does not restore it.
            mViewBg.setBackgroundResource(themeProvider.getHomeOnlineBg());
        }

        @Override
        public void onBindView(CmtyHomeDevGroupItemData data, int position) {
            super.onBindView(data, position);

            if (data.mItemBg != 0) {
                mViewBg.setBackgroundResource(data.mItemBg);
            }

            if (data.mDevIcon != 0) {
                mImgIcon.setVisibility(View.VISIBLE);
                mImgIcon.setImageResource(data.mDevIcon);
                // Icon tint and icon background are only ever set here, never cleared, so zero
                // values leave whatever an earlier bind of this holder applied.
                if (data.mIconColor != 0) {
                    mImgIcon.setColorFilter(ThemeManager.getColor(data.mIconColor), PorterDuff.Mode.SRC_IN);
                }
                if (data.mIconBg != 0) {
                    mImgIcon.setBackgroundResource(data.mIconBg);
                }
            } else {
                mImgIcon.setVisibility(View.GONE);
            }

            // Both null and "" hide the group name; the visibility is set on each bind, so a name
            // hidden for one group reappears when a later bind has text.
            if (TextUtils.isEmpty(data.mDevName)) {
                mTxtGroupName.setVisibility(View.GONE);
            } else {
                mTxtGroupName.setText(String.valueOf(data.mDevName));
                mTxtGroupName.setVisibility(View.VISIBLE);
            }
            if (data.mNameColor != 0) {
                mTxtGroupName.setTextColor(ThemeManager.getColor(data.mNameColor));
            }

            // The upgrade badge is set on every bind, so it never carries over from a previous
            // group.
            mImgUpgrade.setVisibility(data.mHasUpgrade ? View.VISIBLE : View.GONE);

            // Only exactly zero hides the alarm number and its separator line; any other value,
            // for example 2, shows "2" with the separator visible.
            if (data.mAlarmCnt == 0) {
                mTxtGroupAlarm.setVisibility(View.GONE);
                mViewSpaceAlarm.setVisibility(View.GONE);
            } else {
                mTxtGroupAlarm.setText(String.valueOf(data.mAlarmCnt));
                mTxtGroupAlarm.setVisibility(View.VISIBLE);
                mViewSpaceAlarm.setVisibility(View.VISIBLE);
            }
            // Online and total counts are always shown, even when they are zero.
            mTxtGroupOnlineNum.setText(String.valueOf(data.mOnlineCnt));
            mTxtGroupAllNum.setText(String.valueOf(data.mAllCnt));
        }
    }
}
