/*
 * Describes a divider row in a list, whose color comes from the theme's divide-line attribute and
 * whose height can be overridden, and binds both onto the single line view in its layout.
 */
package com.galmevo.mcbctrlbox.ui.data;

import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.LinearLayout;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 列表线
 */
public class LineHolderData extends BaseHolderData {
    /**
     * Line height in pixels. Zero or a negative value leaves the height from the layout as it is.
     */
    public int mLineHeight;
    @ColorInt
    public int mLineColor;

    public LineHolderData() {
        super();
        mLineColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line, 855638016);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cbox_list_item_line;
    }

    public final static class LineHolder extends BaseHolder<LineHolderData> {
        private View mVLine;

        public LineHolder(View itemView) {
            super(itemView);
            mVLine = findViewById(R.id.swpn_line_v);
        }


        @Override
        public void onBindView(LineHolderData bindData, int position) {
            super.onBindView(bindData, position);
            mVLine.setBackgroundColor(bindData.mLineColor);
            if (bindData.mLineHeight > 0) {
                // The cast requires the line view's parent in cbox_list_item_line to be a
                // LinearLayout; any other parent type throws ClassCastException here.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVLine.getLayoutParams();
                params.height = bindData.mLineHeight;
                mVLine.setLayoutParams(params);
            }
        }
    }
}
