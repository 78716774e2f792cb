/*
 * Holds the state of one remote key in a list (icon, enabled, selected, action), and its nested
 * holder binds that state onto the mlgt_light_list_rmt_item layout.
 */
package com.galmevo.mcblight.ui.rmt;

import android.view.View;
import android.widget.ImageView;

import com.galmevo.mcblight.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class McbRmtKeyItemData extends BaseHolderData {
    // 图标资源
    public int mIcRes;
    // 可用状态
    public boolean mEnable;
    // 选中状态
    public boolean mSelected;
    // 动作
    public int mAction;

    /**
     * Sets both flags to the same value, so an enabled key is always shown selected and a disabled
     * one unselected.
     */
    public void setEnableAnSelected(boolean isEnable) {
        this.mEnable = isEnable;
        this.mSelected = mEnable;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mlgt_light_list_rmt_item;
    }

    public static class McbRmtKeyItemHolder extends BaseHolder<McbRmtKeyItemData> {
        /**
         * Field initializers run after the super constructor, so the image view is found once per
         * holder on the item view passed in.
         */
        private ImageView mIcImg = (ImageView) findViewById(R.id.mlgt_rmt_item);

        public McbRmtKeyItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(McbRmtKeyItemData mcbRmtKeyItemData, int position) {
            super.onBindView(mcbRmtKeyItemData, position);

            // With mIcRes 0 the image is left as it is, so a reused holder keeps whatever icon it
            // showed before.
            if (mcbRmtKeyItemData.mIcRes != 0) {
                mIcImg.setImageResource(mcbRmtKeyItemData.mIcRes);
            }
            mIcImg.setEnabled(mcbRmtKeyItemData.mEnable);
            mIcImg.setSelected(mcbRmtKeyItemData.mSelected);
            // The whole row's enabled state follows the same flag as the icon.
            itemView.setEnabled(mcbRmtKeyItemData.mEnable);
        }
    }
}
