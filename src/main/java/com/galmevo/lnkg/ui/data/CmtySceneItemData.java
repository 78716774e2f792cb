/*
 * Holds the data for one scene cell and binds it. The holder chooses one of three looks. A bound
 * scene with a title shows a large title in the main color. An add placeholder shows only the add
 * icon. Any other slot shows a small title in the default color, plus a default name and
 * description looked up by mRawIndex.
 */
package com.galmevo.lnkg.ui.data;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.scene.tools.BaseSceneHolderData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtySceneItemData extends BaseSceneHolderData {
    
    /**
     * 未绑定子场景的标题字号
     */
    private static final int TXT_SIZE_NONE = 12;
    /**
     * 已经绑定的子场景的标题字号
     */
    private static final int TXT_SIZE_CONFIGURED = 16;
    /**
     * 描述文字
     */
    public String mDesc;

    /**
     * Debug text listing the title, description and the add and last-executed flags.
     */
    @Override
    public String toString() {
        return "CmtySceneItemData{" +
                "mTitle='" + mTitle + '\'' +
                ", mDesc='" + mDesc + '\'' +
                ", isAdd=" + isAdd +
                ", isLastExec=" + isLastExec + 
                '}';
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_scene_item;
    }

    /**
     * Generic over the data type, so subclasses of CmtySceneItemData can reuse this binding.
     */
    public static class CmtySceneItemHolder<T extends CmtySceneItemData> extends BaseHolder<T> {

        protected TextView mTvTitle;
        protected TextView mTvDesc;
        protected ImageView mIvLastExec;
        protected ImageView mIvAdd;
        private final ColorStateList mDefaultTitleColors;

        public CmtySceneItemHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) findViewById(R.id.txt_item_title);
            mTvDesc = (TextView) findViewById(R.id.txt_item_desc);
            mIvLastExec = (ImageView) findViewById(R.id.imgv_item_last_exec);
            mIvAdd = (ImageView) findViewById(R.id.imgv_item_add);
            // The layout's original title colors are captured once, so an unbound slot can restore
            // them after a bound scene has switched the title to mMainColor on a recycled holder.
            mDefaultTitleColors = mTvTitle.getTextColors();
            
            itemView.setBackgroundResource(CmntyThemeProvider.getProvider().getSceneItemSelector());
        }

        @Override
        public void onBindView(T data, int position) {
            super.onBindView(data, position);
            
            //显示上次执行的选中箭头
            mIvLastExec.setVisibility(data.isLastExec ? View.VISIBLE : View.GONE);
            
            // A bound scene with an empty title does not use this branch; it falls through to the
            // add or default look.
            if (data.isBound && !SysUtils.Text.isEmpty(data.mTitle)) {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvDesc.setVisibility(View.GONE);
                mIvAdd.setVisibility(View.GONE);
                mTvTitle.setText(data.mTitle);
                // setTextSize with a plain number uses sp units, so the sizes are 16sp here and
                // 12sp for unbound slots.
                mTvTitle.setTextSize(TXT_SIZE_CONFIGURED);
                mTvTitle.setTextColor(mMainColor);
            } else if (data.isAdd) {
                mTvTitle.setVisibility(View.GONE);
                mTvDesc.setVisibility(View.GONE);
                mIvAdd.setVisibility(View.VISIBLE);
            } else {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvDesc.setVisibility(View.VISIBLE);
                mIvAdd.setVisibility(View.GONE);
                mTvTitle.setTextSize(TXT_SIZE_NONE);
                mTvTitle.setTextColor(mDefaultTitleColors);
                // mRawIndex is the key for both the default name and the default description.
                mTvTitle.setText(LnkgShareData.sSceneManager.getDefaultName(data.mRawIndex));
                mTvDesc.setText(LnkgShareData.sSceneManager.getDefaultDesc(data.mRawIndex));
            }
        }
    }
}
