/*
 * A divider row whose height in pixels and optional background colour resource come from the data.
 * The holder hides the whole row when the height is zero or less. Otherwise it sizes the line and
 * paints the colour. The no-argument form uses the fmwk_dimen_10 dimension as its height.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.view.View;
import android.widget.LinearLayout;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 简单的分割线
 *
 */
public class SimpleLineData extends BaseHolderData {
    private int lineHeight = 0; // 线的高度
    private @ColorRes int mBgColorRid = 0; // 背景色

    /**
     * The style goes through BaseHolderData.setStyle; the height is in pixels.
     */
    public SimpleLineData(byte style, int height) {
        setStyle(style);
        lineHeight = height;
    }

    public SimpleLineData(int height) {
        lineHeight = height;
    }

    public SimpleLineData() {
        this(ThemeManager.getDimens(R.dimen.fmwk_dimen_10));
    }

    /**
     * The dimension resource is turned into pixels at once, so later theme changes do not affect
     * it.
     */
    public void setLineHeight(@DimenRes int resId) {
        this.lineHeight = ThemeManager.getDimens(resId);
    }

    public void setLineHeightPx(int height) {
        this.lineHeight = height;
    }

    public void setBgColorRid(@ColorRes int bgColorRid) {
        mBgColorRid = bgColorRid;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_line;
    }

    public static class SimpleLineHolder extends  BaseHolder<SimpleLineData> {
        // 线
        private View mLine = null;

        public SimpleLineHolder(View itemView) {
            super(itemView);
            mLine = findViewById(R.id.view_recv_item_line);
        }
        
        @Override
        public void setStyle(byte style) {
            super.setStyle(style);
            // Setting a style paints the page background colour, which stays in place when no
            // explicit colour is set.
            itemView.setBackgroundColor(UiShareData.sThemeManager.getColor(
            		R.styleable.CustomTheme_color_page_background, 0xffffffff));
        }

        @Override
        public void onBindView(SimpleLineData data, int position) {
            super.onBindView(data, position);

            // A height of zero or less collapses the row entirely.
            if (data.lineHeight <= 0) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                // 修改线的高度
                LinearLayout.LayoutParams laParamsX = (LinearLayout.LayoutParams) mLine.getLayoutParams();
                laParamsX.height = data.lineHeight;
                mLine.setLayoutParams(laParamsX);

                // 有显式设定颜色时设定之
                if(data.mBgColorRid != 0) {
                    itemView.setBackgroundColor(ThemeManager.getColor(data.mBgColorRid));
                }
            }
        }
    }
}
