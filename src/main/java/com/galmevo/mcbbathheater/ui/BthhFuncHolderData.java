/*
 * Carries one function button for a recycler list: an icon resource, a label and an on/off flag,
 * plus the item layout to inflate. The nested holder finds the icon and label views in that layout
 * once. On each bind it copies the data in and tints both views by the flag, so one holder can be
 * reused for any button.
 */
package com.galmevo.mcbbathheater.ui;

import android.support.annotation.ColorRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcbbathheater.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;

public class BthhFuncHolderData extends BaseHolderData {

    public int             mIconRes;        //按钮图片
    public String          mItemName;       //按钮名字
    public boolean         isOpen;          //是否打开

    public BthhFuncHolderData() {
    }

    public BthhFuncHolderData(int rId, String itemName, boolean open ) {
        this.mIconRes = rId;
        this.mItemName = itemName;
        this.isOpen = open;
    }

    /**
     * Stores the listener in the inherited mItemClickListener field; the other constructors never
     * assign it.
     */
    public BthhFuncHolderData(int rId, String itemName, boolean open, IItemClickListener<BthhFuncHolderData> itemClickListener) {
        this.mIconRes = rId;
        this.mItemName = itemName;
        this.isOpen = open;
        this.mItemClickListener = itemClickListener;
    }


    @Override
    public int getLayoutId() {
        return R.layout.bthh_item_bath;
    }

    // 获得对应的color值
    private static int getColor(@ColorRes int colorId) {
        // Resolves the color through the shared application context, so no view is needed, but
        // ShareData.sAppContext must be set before any item is bound.
        return ShareData.sAppContext.getResources().getColor(colorId);
    }

    public static class BathFuncHolder extends BaseHolder<BthhFuncHolderData> {

        private ImageView mItemIcon;   //按钮图片
        private TextView  mItemName;   //按钮名字

        public BathFuncHolder(View itemView) {
            super(itemView);
            // Both ids must exist in the bthh_item_bath layout; the views are found once here and
            // reused on every bind.
            mItemIcon = (ImageView) findViewById(R.id.item_bath_heater_icon);
            mItemName = (TextView) findViewById(R.id.item_bath_heater_name);
        }

        @Override
        public void onBindView(BthhFuncHolderData data, int position) {
            super.onBindView(data, position);
            mItemIcon.setImageResource(data.mIconRes);
            mItemName.setText(data.mItemName);
            // Each branch sets both the icon tint and the text color, so a recycled holder never
            // keeps the previous item's colors. On uses white for both; off uses a separate off
            // tint for the icon and the comm_white_60 color for the label.
            if (data.isOpen) {
                mItemIcon.setColorFilter(BthhFuncHolderData.getColor(R.color.comm_white));
                mItemName.setTextColor(BthhFuncHolderData.getColor(R.color.comm_white));
            } else if (!data.isOpen) {
                mItemIcon.setColorFilter(BthhFuncHolderData.getColor(R.color.bthh_bath_heater_item_off));
                mItemName.setTextColor(BthhFuncHolderData.getColor(R.color.comm_white_60));
            }
        }
    }
}
