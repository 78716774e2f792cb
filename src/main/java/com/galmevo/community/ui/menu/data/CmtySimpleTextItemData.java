/*
 * Binds a generic menu row with main and small text, an optional right-hand value, a chevron and
 * top and bottom divider lines. The holder records the right text's layout size and colors at
 * creation, so a bind with zero size or color can restore them after an earlier row overrode them.
 * Each divider can be full width or indented 16dp from the left.
 */
package com.galmevo.community.ui.menu.data;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.widget.FreeTintImageView;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtySimpleTextItemData extends BaseHolderData {

    public int mId;
    public String mMainDesc;
    public String mSmallDesc;
    public String mRightDesc;
    public Drawable mRightDescBackground;
    @ColorInt
    public int mRightDescColor;
    /**
     * Zero means keep the layout default; otherwise the value is passed to setTextSize(float),
     * which Android reads as sp.
     */
    public int mRightDescSize;
    /**
     * Defaults: clickable, arrow and bottom line shown, top line hidden, both lines full width.
     */
    public boolean mIsClickAble = true;
    public boolean mIsShowRightArrow = true;
    public boolean mIsShowTopLine;
    public boolean mIsTopLineShort;
    public boolean mIsShowBottomLine = true;
    public boolean mIsBottomLineShort;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_simple_text;
    }

    public static class CmtySimpleTextItemDataHolder extends BaseHolder<CmtySimpleTextItemData> {

        private View mVTopLine;
        private TextView mMainDesc;
        private TextView mSmallDesc;
        private TextView mRightDesc;
        private float mDefaultRightDescSize;
        private ColorStateList mDefaultRightDescColors;
        private FreeTintImageView mRightArrow;
        private View mVBottomLine;

        public CmtySimpleTextItemDataHolder(View itemView) {
            super(itemView);
            mVTopLine = findViewById(R.id.cmty_item_menu_simple_item_top_line);
            mMainDesc = (TextView) findViewById(R.id.cmty_item_menu_simple_item_main_desc);
            mSmallDesc = (TextView) findViewById(R.id.cmty_item_menu_simple_item_small_desc);
            mRightDesc = (TextView) findViewById(R.id.cmty_item_menu_simple_item_right_desc);
            // Captured before any bind, since later binds overwrite the size and colors;
            // getTextSize returns pixels.
            mDefaultRightDescSize = mRightDesc.getTextSize();
            mDefaultRightDescColors = mRightDesc.getTextColors();
            mRightArrow = (FreeTintImageView) findViewById(R.id.cmty_item_menu_simple_item_right_arrow);
            mVBottomLine = findViewById(R.id.cmty_item_menu_simple_item_bottom_line);

            // The chevron tint comes from the theme, with the given color used when the theme has
            // none.
            mRightArrow.setTintColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_next_icon_tint, 0x33000000));
        }

        @Override
        public void onBindView(CmtySimpleTextItemData bindData, int position) {
            super.onBindView(bindData, position);
            itemView.setEnabled(bindData.mIsClickAble);
            mMainDesc.setText(bindData.mMainDesc);
            mSmallDesc.setText(bindData.mSmallDesc);
            mRightDesc.setText(bindData.mRightDesc);
            // For example, a size of 12 becomes 12sp, while 0 restores the captured pixel size
            // through COMPLEX_UNIT_PX so the units match.
            if (bindData.mRightDescSize != 0) {
                mRightDesc.setTextSize(bindData.mRightDescSize);
            } else {
                mRightDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultRightDescSize);
            }
            // A zero color falls back to the whole captured ColorStateList, which keeps
            // state-dependent colors such as disabled text.
            if (bindData.mRightDescColor != 0) {
                mRightDesc.setTextColor(bindData.mRightDescColor);
            } else {
                mRightDesc.setTextColor(mDefaultRightDescColors);
            }
            mRightDesc.setBackgroundDrawable(bindData.mRightDescBackground);
            mRightArrow.setVisibility(bindData.mIsShowRightArrow ? View.VISIBLE : View.INVISIBLE);

            // INVISIBLE keeps each line's height so row height does not depend on which dividers
            // show.
            mVTopLine.setVisibility(bindData.mIsShowTopLine ? View.VISIBLE : View.INVISIBLE);
            mVBottomLine.setVisibility(bindData.mIsShowBottomLine ? View.VISIBLE : View.INVISIBLE);

            // The cast requires both lines to sit in a LinearLayout; the params object is edited
            // in place rather than replaced.
            LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) mVTopLine.getLayoutParams();
            if (bindData.mIsTopLineShort) {
                // Short lines start 16dp from the left; full lines reset the margin to 0, which a
                // recycled holder needs.
                lineParams.leftMargin = SysUtils.Dimen.dp2px(mVTopLine.getContext(), 16);
            } else {
                lineParams.leftMargin = 0;
            }

            lineParams = (LinearLayout.LayoutParams) mVBottomLine.getLayoutParams();
            if (bindData.mIsBottomLineShort) {
                lineParams.leftMargin = SysUtils.Dimen.dp2px(mVBottomLine.getContext(), 16);
            } else {
                lineParams.leftMargin = 0;
            }
        }
    }
}
