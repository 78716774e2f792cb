/*
 * Describes a plain row with a title, a right-hand text and an arrow, for the same text layout as
 * the swipe row but without swipe support. The constructor looks up the views and tints the arrow
 * once. Each bind copies title and desc through stringNotNull.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyLnkgTextNextData extends BaseHolderData{
    public String title;
    public String desc;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_text_next;
    }

    /**
     * 通用文字+箭头RecyView数据
     */
    public static final class CmtyLnkgTextNextHolder extends BaseHolder<CmtyLnkgTextNextData> {

        private TextView mTxtTitle;
        private TextView mTxtRightDesc;
        private ImageView mImgVArrow;


        public CmtyLnkgTextNextHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);

            // SRC_IN recolors the arrow's opaque pixels with the theme's next-icon tint, or with
            // 20%-alpha black when the theme gives none.
            mImgVArrow.setColorFilter(UiShareData.sThemeManager.getColor(
                    R.styleable.CustomTheme_color_next_icon_tint, 0x33000000),
                    PorterDuff.Mode.SRC_IN);

        }

        @Override
        public void onBindView(CmtyLnkgTextNextData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // Both texts are set on every bind, so a reused holder cannot keep an earlier row's
            // text.
            mTxtRightDesc.setText(SysUtils.Text.stringNotNull(data.desc));
        }
    }
}
