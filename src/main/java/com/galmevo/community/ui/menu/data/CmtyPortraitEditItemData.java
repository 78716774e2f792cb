/*
 * Binds one selectable avatar in a portrait picker grid. The selected state shows as a ring in the
 * holder's main color and a check icon. An unselected item has a zero-color ring and a hidden
 * icon, and the ring width is fixed at creation.
 */
package com.galmevo.community.ui.menu.data;

import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.community.R;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyPortraitEditItemData extends BaseHolderData {
    public int mId;
    public int mResId;
    public boolean mIsSelected;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_portrait_edit;
    }

    public static class CmtyPortraitEditItemDataHolder extends BaseHolder<CmtyPortraitEditItemData> {

        private ImageView mIvSelectIcon;
        private CustomCircleImageView mCustomCircleImageView;

        public CmtyPortraitEditItemDataHolder(View itemView) {
            super(itemView);
            mIvSelectIcon = (ImageView) findViewById(R.id.cmty_item_menu_select_icon);
            mCustomCircleImageView = (CustomCircleImageView) findViewById(R.id.cmty_item_menu_circle_image_view);

            // The circle background follows the current theme, falling back to the given color
            // when the theme has no value.
            int bgColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_page_intro_bg, 0x08000000);
            mCustomCircleImageView.setCircleBgColor(bgColor);
            mCustomCircleImageView.setBorderColor(0);
            // Width is set once at 2dp; selection changes only the ring color, so the layout never
            // shifts.
            mCustomCircleImageView.setBorderWidth(SysUtils.Dimen.dp2px(itemView.getContext(), 2));
        }

        @Override
        public void onBindView(CmtyPortraitEditItemData bindData, int position) {
            super.onBindView(bindData, position);
            // A zero resource id leaves the current image in place, which on a recycled holder is
            // the previous item's picture.
            if (bindData.mResId != 0) {
                mCustomCircleImageView.setImageResource(bindData.mResId);
            }
            if (bindData.mIsSelected) {
                // mMainColor comes from the base holder and colors the selected ring.
                mCustomCircleImageView.setBorderColor(mMainColor);
                mIvSelectIcon.setVisibility(View.VISIBLE);
            } else {
                mCustomCircleImageView.setBorderColor(0);
                // INVISIBLE keeps the icon's space so selected and unselected cells stay the same
                // size.
                mIvSelectIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
