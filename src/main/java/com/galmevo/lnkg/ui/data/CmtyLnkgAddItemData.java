/*
 * Describes a list row with a description, an add icon and an optional line, driven only by desc
 * and marginLeft. The holder tints the icon once in its constructor. On each bind it sets the
 * text, then either hides the line or shifts it right by marginLeft.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyLnkgAddItemData extends BaseHolderData{
    public String desc;
    /**
     * Left offset of the line in pixels, because LayoutParams margins are pixel values. A value of
     * zero or less hides the line, so zero does not mean a line flush at the left edge.
     */
    public int marginLeft;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_add_item;
    }

    /**
     * 动作、联动列表RecyView数据
     */
    public static class CmtyLnkgAddItemHolder extends BaseHolder<CmtyLnkgAddItemData> {

        private TextView mTxtDesc;
        private View mViewLine;//左边显示
        private ImageView mImgVAdd;

        public CmtyLnkgAddItemHolder(View itemView) {
            super(itemView);

            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mViewLine = findViewById(R.id.view_line);
            mImgVAdd = (ImageView) findViewById(R.id.img_item_add);
            // The tint does not depend on row data, so it is set once per holder. SRC_IN recolors
            // the icon's opaque pixels with the theme's next-icon tint.
            mImgVAdd.setColorFilter(UiShareData.sThemeManager.getColor(
                    R.styleable.CustomTheme_color_next_icon_tint, ThemeManager.getColor(R.color.comm_gray)),
                    PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyLnkgAddItemData data, int position) {
            super.onBindView(data, position);
            mTxtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
            if(data.marginLeft<=0){
                mViewLine.setVisibility(View.GONE);
            }else{
                mViewLine.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) mViewLine.getLayoutParams();
                params.leftMargin = data.marginLeft;
                mViewLine.setLayoutParams(params);
            }
        }
    }
}
