/*
 * Holds one LED color entry: its display name, its color value and whether it is selected. The
 * entry names the item layout, and the nested holder binds it into a color-picker view and a
 * label. Selection state decides whether the picker animates and how dark the label text is.
 */
package com.galmevo.wukong.impl.ledcolor;

import android.view.View;
import android.widget.TextView;

import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukong.R;
import com.galmevo.wukong.ui.view.ColorPickItemView;

public class WukgLedColorItemData extends BaseHolderData {

    public String mColorName;
    public int mColor;
    public boolean mSelected;

    @Override
    public int getLayoutId() {
        return R.layout.wukg_item_led_color;
    }

    /**
     * Binds an item into the views found by id in the item layout given by getLayoutId.
     */
    public static class WukgLedColorItemHolder extends BaseHolder<WukgLedColorItemData> {

        private TextView mTvColor;
        private ColorPickItemView mCpiv;
        public WukgLedColorItemHolder(View itemView) {
            super(itemView);
            mCpiv = (ColorPickItemView) findViewById(R.id.wukg_cpiv);
            mTvColor = (TextView) findViewById(R.id.wukg_tv_led_color);
        }

        @Override
        public void onBindView(WukgLedColorItemData colorItem, int position) {
            super.onBindView(colorItem, position);
            mCpiv.setMainColor(colorItem.mColor);
            // A null name is shown as empty text instead of being passed to the TextView.
            mTvColor.setText(colorItem.mColorName != null ? colorItem.mColorName : "");
            // Both branches set the animation and color because holders are reused; a selected
            // item spins with about 85% opaque black text, an unselected one stops with about 40%
            // opaque black text.
            if (colorItem.mSelected) {
                mCpiv.startRotateAnim();
                mTvColor.setTextColor(0xd9000000);
            }else{
                mCpiv.stopRotateAnim();
                mTvColor.setTextColor(0x66000000);
            }
        }
    }
}
