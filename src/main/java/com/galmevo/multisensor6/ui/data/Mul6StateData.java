/*
 * Data for one sensor state row in a list: an icon, a value, a description, a unit and four
 * colours. It also names the row layout. The build methods set fields and return this, so a row
 * can be set up in one chained expression. refreshValue changes only the value and calls
 * notifyDataChanged. Mul6StateHolder copies these fields into the row's views and shows the arrow
 * only for rows that have a click listener.
 */
package com.galmevo.multisensor6.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.multisensor6.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

public class Mul6StateData extends BaseHolderData {
    @DrawableRes
    public int iconRid;
    public String value;
    public String desc;
    public String unit;
    /** 图标颜色，为0时不设置 */
    @ColorInt
    public int colorIcon = 0xffffffff;
    /** 描述颜色，为0时不设置 */
    @ColorInt
    public int colorDesc = 0x99ffffff;
    /** 显示值颜色，为0时不设置 */
    @ColorInt
    public int colorValue = 0xffffffff;
    /** 描述单位颜色，为0时不设置 */
    @ColorInt
    public int colorUnit = 0xffffffff;

    @Override
    public int getLayoutId() {
        return R.layout.mul6_item_state;
    }

    /**
     * Only value changes; the icon, texts and colours set before stay as they were.
     */
    public void refreshValue(String newValue) {
        value = newValue;
        notifyDataChanged();
    }

    /**
     * The parameter order is icon, desc, value, unit; fields are assigned by name, so swapping
     * desc and value arguments would swap what the row shows.
     */
    public Mul6StateData buildIcon(@DrawableRes int icon, String desc,
                                           String value, String unit) {
        this.iconRid = icon;
        this.value = value;
        this.desc = desc;
        this.unit = unit;
        return this;
    }

    /**
     * The row position goes into extraObj. A non-null listener also makes the holder show the
     * arrow on this row.
     */
    public Mul6StateData buildClickListener(int position, IItemClickListener<BaseHolderData> clickListener) {
        this.extraObj = position;
        this.mItemClickListener = clickListener;
        return this;
    }

    public static class Mul6StateHolder extends BaseHolder<Mul6StateData> {
        /**
         * Field initializers run after super(itemView) returns, so these lookups are made once the
         * base holder has been built with the row view.
         */
        private ImageView mImgVIcon = (ImageView) findViewById(R.id.imgv_state_icon);
        private ImageView mImgVArrow = (ImageView) findViewById(R.id.imgv_state_arrow);
        private TextView mTxtValue = (TextView) findViewById(R.id.txt_state_value);
        private TextView mTxtDesc = (TextView) findViewById(R.id.txt_state_desc);
        private TextView mTxtUnit = (TextView) findViewById(R.id.txt_state_unit);

        public Mul6StateHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(Mul6StateData data, int position) {
            super.onBindView(data, position);
            // When iconRid is 0 setImageResource is not called, so the ImageView keeps whatever
            // image it already shows.
            if (data.iconRid != 0) {
                mImgVIcon.setImageResource(data.iconRid);
            }
            // A colour of 0 skips the call, so the view keeps its current colour. Fully
            // transparent black (0) therefore cannot be applied through these fields.
            if (data.colorIcon != 0) {
                mImgVIcon.setColorFilter(data.colorIcon, PorterDuff.Mode.SRC_IN);
            }
            mTxtValue.setText(SysUtils.Text.stringNotNull(data.value));
            if (data.colorValue != 0) {
                mTxtValue.setTextColor(data.colorValue);
            }
            mTxtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
            if (data.colorDesc != 0) {
                mTxtDesc.setTextColor(data.colorDesc);
            }
            mTxtUnit.setText(SysUtils.Text.stringNotNull(data.unit));
            if (data.colorUnit != 0) {
                mTxtUnit.setTextColor(data.colorUnit);
            }

            // The arrow is hidden with INVISIBLE rather than GONE, so it still takes its space and
            // the texts sit in the same place with or without a listener.
            if (data.mItemClickListener != null) {
                mImgVArrow.setVisibility(View.VISIBLE);
            } else {
                mImgVArrow.setVisibility(View.INVISIBLE);
            }
        }
    }
}
