/*
 * Shows a child row of an expandable list with a title, an optional description, an optional
 * right-hand description and a hook image that marks the selected item. Equality and hash use only
 * title and desc, so rows with the same texts are equal whatever their selection or right-hand
 * text. The holder binds the texts, tints the hook with the holder's main colour and switches the
 * title colour by selection. It also draws its own divider, inset from the left, unless
 * useSelfDivideLine is false.
 */
package com.galmevo.view.recyview.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class SimpleExpChildData extends BaseHolderData {
    public CharSequence title = null;
    public CharSequence desc = null;
    public CharSequence rightDesc = null;
    public boolean selected = false;
    /**
     * When false, the divider is drawn by the base holder's drawDecoration instead.
     */
    public boolean useSelfDivideLine = true;

    public SimpleExpChildData() { };

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_exp_child;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass is never equal to one of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        SimpleExpChildData that = (SimpleExpChildData) o;

        // Equality depends on each CharSequence's own equals.
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return desc != null ? desc.equals(that.desc) : that.desc == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, combined with the usual multiplier of 31.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        return result;
    }

    public static final class SimpleExpChildHolder extends BaseHolder<SimpleExpChildData> {
        private TextView mTxtTitle = null;
        private TextView mTxtDesc = null;
        private TextView mTxtRightDesc = null;
        private ImageView mImgvHook = null;
        private LinearLayout mLlContainer = null;

        public SimpleExpChildHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView)findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView)findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView)findViewById(R.id.txt_recv_item_right_desc);
            mImgvHook = (ImageView)findViewById(R.id.imgv_recv_item_hook);
            mLlContainer = (LinearLayout)findViewById(R.id.ll_recv_item_container);
        }

        /**
         * Draws a line under the child at index childCount when no data is bound or
         * useSelfDivideLine is set, then returns true. The line is offset by half the stroke
         * width: with bottom 100 and stroke 2 it is drawn at y 101 and covers 100 to 102, below
         * the row.
         */
        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int childCount,
                                                       Paint paint) {
            SimpleExpChildData data = getBindData();
            if (data == null || data.useSelfDivideLine) {
                View v = parent.getChildAt(childCount);
                int bottom = v.getBottom();
                float lineWidth =  paint.getStrokeWidth();
                c.drawLine(v.getLeft() + ThemeManager.getDimens(R.dimen.fmwk_dimen_20),
                        bottom + lineWidth / 2, v.getRight(), bottom + lineWidth / 2, paint);
                return true;
            } else {
                return super.drawDecoration(c, parent, childCount, paint);
            }
        }

        @Override
        public void onBindView(SimpleExpChildData data, int offset) {
            super.onBindView(data, offset);
            mTxtTitle.setText(data.title);

            // Null and empty text both hide the view with GONE.
            if(TextUtils.isEmpty(data.desc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(data.desc);
            }

            if(TextUtils.isEmpty(data.rightDesc)) {
                mTxtRightDesc.setVisibility(View.GONE);
            } else {
                mTxtRightDesc.setVisibility(View.VISIBLE);
                mTxtRightDesc.setText(data.rightDesc);
            }

            if(data.selected) {
                mImgvHook.setVisibility(View.VISIBLE);
                // SRC_IN recolours the hook's shape with mMainColor, which comes from the base
                // holder.
                mImgvHook.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
                // The title colour comes from the theme's item-title colour when the row is
                // selected and from its item-desc colour otherwise, each with a fallback value.
                mTxtTitle.setTextColor(UiShareData.sThemeManager.getColor(
                        R.styleable.CustomTheme_color_theme_item_title, 0xd9000000));
            } else {
                mTxtTitle.setTextColor(UiShareData.sThemeManager.getColor(
                        R.styleable.CustomTheme_color_theme_item_desc, 0x99000000));
                // INVISIBLE keeps the hook's space, so the texts do not shift between selected and
                // unselected rows.
                mImgvHook.setVisibility(View.INVISIBLE);
            }
        }
    }
}
