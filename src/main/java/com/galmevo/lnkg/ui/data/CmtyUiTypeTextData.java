/*
 * Base for list rows made of a title, a description, a right-side description and a tinted arrow.
 * Subclasses fill desc and rightDesc in updateViewData, which the holder calls on each bind only
 * when checkDataValid passes.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 文本类型项的基类
 * @see CmtyUiTypeTextHolder
 */
public abstract class CmtyUiTypeTextData extends CmtyUiTypeBaseChildData {

    /**
     * Written to the description view on every bind, whether the item is valid or not.
     */
    public String desc;
    public String rightDesc;

    public CmtyUiTypeTextData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_text;
    }

    /**
     * Does nothing here; subclasses override it to set desc and rightDesc.
     */
    protected void updateViewData() {}

    /**
     * 文本类型项的基类 Holder
     */
    public static class CmtyUiTypeTextHolder extends BaseUiTypeChildHolder<CmtyUiTypeTextData> {

        private ImageView mImgVArrow;
        private TextView mTxtDesc;
        private TextView mTxtRightDesc;

        public CmtyUiTypeTextHolder(View itemView) {
            super(itemView);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            // Tints the arrow with the theme's next-icon colour, or with the given fallback
            // colour.
            mImgVArrow.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_next_icon_tint, 0x33000000), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyUiTypeTextData data, int position) {
            super.onBindView(data, position);

            // An invalid item keeps its last desc and rightDesc, which are still shown below.
            if (data.checkDataValid()) {
                data.updateViewData();
            }

            mTxtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
            mTxtRightDesc.setText(SysUtils.Text.stringNotNull(data.rightDesc));
        }
    }
}
