/*
 * Row data and view holder for a template entry in an expandable grouped list, with a trailing add
 * row. The data flags select mode, selection and whether the row is the last item. onBindView
 * first chooses between the add button and the content area, then styles the title and icons by
 * mode and expansion state. Highlights use mMainColor from the base holder, and other colors come
 * from the current theme, with a fixed color passed as the default.
 */
package com.galmevo.ifunsac.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeGroupHolder;

public class IFunsAcStrategyData extends BaseGroupHolderData {
    // 模板对象
    public ClibApTemplateItem templateItem;
    // 是否选中, 在选择模式中有
    public boolean selected;
    // 是否是选中模式
    public boolean modeSelect;

    /**
     * When true the row shows only the add button, and templateItem is not read.
     */
    public boolean isLastItem; // 是否是最后一项

    public static class IFunsAcStrategyHolder extends BaseSwipeGroupHolder<IFunsAcStrategyData> {
        private TextView txtApName;
        private ImageView imgVExpand;
        private ImageView imgVSelect;
        private LinearLayout llContent;
        private ImageView imgVAddItem;

        public IFunsAcStrategyHolder(View itemView) {
            super(itemView);
            txtApName = findViewById(R.id.txt_ifac_template_name);
            imgVExpand = findViewById(R.id.imgv_ifac_expand);
            imgVSelect = findViewById(R.id.imgv_ifac_select);
            llContent = findViewById(R.id.ll_ifac_content);
            imgVAddItem = findViewById(R.id.imgv_ifac_add);
        }

        @Override
        public void onBindView(IFunsAcStrategyData data, int dataIndex) {
            super.onBindView(data, dataIndex);

            // 添加按钮
            if (data.isLastItem) {
                // Only the content area is hidden here; the select and expand styling below still
                // runs on the hidden views.
                llContent.setVisibility(View.GONE);
                imgVAddItem.setVisibility(View.VISIBLE);
                imgVAddItem.setColorFilter(mMainColor);
            } else {
                llContent.setVisibility(View.VISIBLE);
                imgVAddItem.setVisibility(View.GONE);
                // A null templateItem leaves the previous name text in place.
                if (data.templateItem != null) {
                    txtApName.setText(data.templateItem.getName());
                }
            }

            if (data.modeSelect) {
                // 选择模式，显示选中控件
                imgVExpand.setVisibility(View.GONE);
                txtApName.setTextColor(UiShareData.sThemeManager.getColor(
                        R.styleable.CustomTheme_color_theme_title, ThemeManager.getColor(R.color.comm_black_85)));
                if (data.selected) {
                    imgVSelect.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space, so unselected rows stay aligned with
                    // selected ones, unlike GONE, which is used outside select mode.
                    imgVSelect.setVisibility(View.INVISIBLE);
                }
            } else {
                // 非选择模式
                imgVSelect.setVisibility(View.GONE);
                imgVExpand.setVisibility(View.VISIBLE);
                // 根据是否扩展出子项判断是否需要显示不同颜色
                if (data.isExpanded() && !data.isChildEmpty()) {
                    txtApName.setTextColor(mMainColor);
                    imgVExpand.setColorFilter(mMainColor);
                } else {
                    txtApName.setTextColor(UiShareData.sThemeManager.getColor(
                            R.styleable.CustomTheme_color_theme_title, ThemeManager.getColor(R.color.comm_black_85)));
                    // SRC_IN makes the theme's next-icon color replace the icon's own colors while
                    // keeping its shape.
                    imgVExpand.setColorFilter(UiShareData.sThemeManager.getColor(
                            R.styleable.CustomTheme_color_next_icon_tint, ThemeManager.getColor(R.color.comm_gray)), PorterDuff.Mode.SRC_IN);
                }
            }
        }

        @Override
        public void onGroupExpanded(IFunsAcStrategyData data) {

        }

        @Override
        public void onGroupCollapsed(IFunsAcStrategyData data) {

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ifac_item_strategy;
    }
}
