/*
 * Group header row for the community child UI types. It shows a radio icon and a title whose image
 * and colour follow the checked flag, and it hides groups that have no children.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 社区子UI类型的数据,分组数据类
 */
public class CmtyUiTypeGroupData extends BaseGroupHolderData {
    /** 标题 */
    public String title;
    /** 是否选中 */
    public boolean checked;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_group;
    }

    public static class CmtyUiTypeGroupHolder
            extends BaseGroupHolder<CmtyUiTypeGroupData> {

        private ImageView mImgVChose;
        private TextView mTxtTitle;

        public CmtyUiTypeGroupHolder(View itemView) {
            super(itemView);

            mImgVChose = findViewById(R.id.imgv_recv_item_radio);
            mTxtTitle = findViewById(R.id.txt_recv_item_title);
        }

        @Override
        public void onGroupCollapsed(CmtyUiTypeGroupData data) {

        }

        @Override
        public void onGroupExpanded(CmtyUiTypeGroupData data) {

        }

        @Override
        public void onBindView(CmtyUiTypeGroupData data, int position) {
            super.onBindView(data, position);

            if (data.isChildEmpty()) {
                // 当前的分组没有子项时隐藏该分组
                itemView.setVisibility(View.GONE);
                return;
            } else {
                // Visibility is reset explicitly because a recycled row may have been hidden for
                // an empty group.
                itemView.setVisibility(View.VISIBLE);
            }

            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            mImgVChose.setImageResource(data.checked ? R.drawable.lnkg_radio_ui_type_chosed
                    : R.drawable.lnkg_radio_ui_type_unchose);

            // 文字颜色区分
            if (data.checked) {
                mTxtTitle.setTextColor(mMainColor);
            } else {
                // Unchecked titles use the theme's group description colour. Black at alpha 0x66,
                // about 40 percent opacity, is the default passed to the theme lookup.
                int color = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_group_desc,
                        Color.argb(0x66, 0, 0, 0));
                mTxtTitle.setTextColor(color);
            }
        }
    }
}
