/*
 * Binds one scene tile. The data holds the scene id, title, original array index, and padding and
 * bound flags. The holder prepares two layout param objects in its constructor. On each bind it
 * picks one of them by position, sets or hides the title, picks a background through
 * CmtyHomeHelper by the original index, and dims every tile that is not a bound, real scene.
 */
package com.galmevo.community.ui.home.data;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.community.ui.home.CmtyHomeHelper;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.widget.ShadowLayout;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyHomeSceneItemData extends BaseHolderData {
    public int mRuleId;/* 场景id */
    public String mTitle;/* 标题描述 */
    /**
     * Used as the index for choosing the background, so the background follows the scene's
     * original position rather than its adapter position.
     */
    public int mRawIndex;/*id在数组中的原始位置*/
    public boolean isPadItem;/*是否为补齐item*/
    public boolean isBound;/*是否被绑定*/

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_home_scene;
    }

    public static class CmtySceneItemHolder<T extends CmtyHomeSceneItemData> extends BaseHolder<T> {

        private CmtyHomeHelper mHomeHelper = CmtyHomeHelper.getHelper();

        protected ShadowLayout mShadowBg = findViewById(R.id.shadow_home_scene);
        protected TextView mTvDesc = findViewById(R.id.txt_scene_name);
        protected CmntyThemeProvider mThemeProvider = CmntyThemeProvider.getProvider();

        private LinearLayout.LayoutParams mLayoutParams0;
        private LinearLayout.LayoutParams mLayoutParamsOther;

        public CmtySceneItemHolder(View itemView) {
            super(itemView);
            mShadowBg.setShadowColor(ThemeManager.getColor(mThemeProvider.getHomeShadowColor()));
            mLayoutParams0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutParams0.setMargins(SysUtils.Dimen.dp2px(14), 0, 0, 0);

            mLayoutParamsOther = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutParamsOther.setMargins(0, 0, 0, 0);
        }

        @Override
        public void onBindView(T data, int position) {
            super.onBindView(data, position);

            // Only the first position gets the 14 dp left margin; for example, position 0 gets 14
            // dp and position 3 gets 0. The two param objects are reused on every bind of this
            // holder.
            mShadowBg.setLayoutParams((position == 0) ? mLayoutParams0 : mLayoutParamsOther);
            if (TextUtils.isEmpty(data.mTitle)) {
                mTvDesc.setVisibility(View.GONE);
            } else {
                mTvDesc.setText(String.valueOf(data.mTitle));
                mTvDesc.setVisibility(View.VISIBLE);
            }
            // The drawable chosen by CmtyHomeHelper for mRawIndex is resolved through ThemeManager
            // and set on every bind, so it never carries over from an earlier scene.
            mShadowBg.setShadowBackground(ThemeManager.getDrawable(mHomeHelper.sceneBgDrawables(data.mRawIndex)));
            // Full opacity only for a bound item that is not padding; a padding item is shown at
            // 0.6 even when isBound is true.
            if (data.isBound && !data.isPadItem) {
                mShadowBg.setAlpha(1F);
            } else {
                mShadowBg.setAlpha(0.6F);
            }
        }
    }
}
