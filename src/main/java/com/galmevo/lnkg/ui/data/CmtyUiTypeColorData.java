/*
 * Child row showing a color swatch and a description. Tapping it opens the color page with the
 * row's title, config name, index, current color and request code. The holder tints the swatch
 * with the stored color, or hides it.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeColorFragment;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyUiTypeColorData extends CmtyUiTypeBaseChildData {
    /**
     * Shown beside the swatch; a null value is passed through stringNotNull before display.
     */
    public String desc;
    @ColorInt
    public int color;
    /**
     * Defaults to true; false hides the swatch entirely.
     */
    public boolean showColor = true;
    public int requestCode;

    CmtyUiTypeColorData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_color;
    }

    @Override
    protected boolean checkDataValid() {
        // 只判断fragment有效
        return this.mFragment != null;
    }

    @Override
    public void onClickItem(View root) {
        // The same request code stored on the row is handed to the color page.
        CmtyLnkgUiTypeColorFragment.showThisPage(mFragment, this.title,
                this.configName, configIndex, this.color, 0, this.requestCode);
    }

    public static class CmtyUiTypeColorHolder extends BaseUiTypeChildHolder<CmtyUiTypeColorData> {
        private ImageView mImgVArrow;
        private ImageView mImgVColor;
        private TextView mTxtDesc;

        public CmtyUiTypeColorHolder(View itemView) {
            super(itemView);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            mImgVColor = (ImageView) findViewById(R.id.imgv_recv_item_icon);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            // The arrow takes the theme's next-icon tint once, when the holder is created.
            mImgVArrow.setColorFilter(
                    UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_next_icon_tint, 0x33000000),
                    PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyUiTypeColorData bindData, int abPos) {
            super.onBindView(bindData, abPos);
            mTxtDesc.setText(SysUtils.Text.stringNotNull(bindData.desc));
            if (bindData.showColor) {
                // SRC_IN keeps the swatch drawable's shape and alpha but fills it with the stored
                // color.
                mImgVColor.setColorFilter(bindData.color, PorterDuff.Mode.SRC_IN);
                mImgVColor.setVisibility(View.VISIBLE);
            } else {
                mImgVColor.setVisibility(View.GONE);
            }
        }
    }
}
