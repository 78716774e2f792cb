/*
 * Colour light row: one int value packs an RGB colour in its low 24 bits and a brightness in its
 * top byte. The holder paints a swatch from getColor and shows the brightness followed by a
 * percent sign. A tap opens the colour pick page with the current value and this row's request
 * code.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.module.data.uitype.fragment.CmtyTpColorPickFragment;

/**
 * 用户值界面 - RGB灯: 值的低24位为颜色, 高8位为亮度, 在取色页设置
 */
public class CmtyTpUiTypeRgblData extends CmtyTpBaseUiTypeData {

    public CmtyTpUiTypeRgblData(BaseFragment fragment) {
        super(fragment);
    }

    int getColor() {
        // Keeps the low 24 bits and forces full alpha. For example, 0x32FF8800 gives 0xFFFF8800.
        return 0xff000000 | (getValue()[0] & 0xffffff);
    }

    /** 亮度百分比, 取色页写在最高字节 */
    int getBrightness() {
        // The shift is arithmetic, so the mask is what keeps the result in 0 to 255. For example,
        // 0x32FF8800 gives 0x32, which is 50.
        return (getValue()[0] >> 24) & 0xff;
    }

    @Override
    public int getRequestCodeIdx() {
        // The index this row type reports for its request code.
        return REQUEST_CODE_COLOR_LIGHT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_rgbl;
    }

    public static class CmtyTpUiTypeRgblHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeRgblData>
            implements View.OnClickListener {
        private ImageView mIvColor;
        private TextView mTvDesc;

        public CmtyTpUiTypeRgblHolder(View itemView) {
            super(itemView);
            mIvColor = (ImageView) findViewById(R.id.cmty_tp_item_ui_type_color);
            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
        }

        @Override
        public void onBindView(CmtyTpUiTypeRgblData data, int position) {
            super.onBindView(data, position);
            itemView.setOnClickListener(this);
            // The swatch always uses an opaque colour, because getColor fills in the alpha byte.
            mIvColor.setBackgroundColor(data.getColor());
            mTvDesc.setText(data.getBrightness() + "%");
        }

        /** The pick page returns through onActivityResult, which hands the result to onResult. */
        @Override
        public void onClick(View v) {
            CmtyTpUiTypeRgblData data = getBindData();
            if (data == null) {
                return;
            }
            // The fragment that opens the page is the data's, not the holder's.
            CmtyTpColorPickFragment.showThisPage(data.mBsFragment, data.getValue(), data.getRequestCode());
        }
    }
}
