/*
 * Describes one row in a list of switch items and binds it to that row's views. CbenZkHolderData
 * carries the row's icon, colors, texts, a show-at-home flag and two optional click callbacks, and
 * getLayoutId names the layout the row is inflated from. The nested holder finds and styles its
 * views once, in the constructor. onBindView then copies one data object onto those views:
 * iconColor decides the icon color and whether the right text is shown, and showHome decides how
 * the right text looks. Each callback is read from the data again at click time and reports the
 * position given at bind time.
 */
package com.galmevo.mcbgw.cben.ui.data;

import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeClickListener;

public class CbenZkHolderData extends BaseHolderData {
    public byte id_2;
    public @DrawableRes int icon = 0;
    /**
     * Zero means unset: with iconColor 0 the row uses the offline gray and hides the right text.
     */
    public @ColorRes int iconColor = 0;
    public CharSequence title = null;
    public CharSequence desc = null;
    public boolean showHome = true;

    public ItemClickListener<CbenZkHolderData> rightTextClickListener = null; // 右侧文字点击事件
    public ItemClickListener<CbenZkHolderData> itemClickListener = null; // 条目点击事件


    @Override
    public int getLayoutId() {
        return R.layout.cbgw_zk_item;
    }

    /**
     * 条目点击回调
     */
    public interface ItemClickListener<T extends BaseHolderData> {
        /**
         * Receives the clicked view, the position passed to the last onBindView and the bound data
         * object.
         */
        void onItemClick(View view, int position, T data);
    }


    public static class CbenZkHolderDataHolder extends BaseSwipeHolder<CbenZkHolderData> {
        private BaseButton mBtnIcon = null;
        private TextView mTxtTitle = null;
        private TextView mTxtDesc = null;
        private TextView mTxtRightDesc = null;
        /**
         * This field initializer runs after super(itemView) returns and before the constructor
         * body, so the item view is already there for the lookup.
         */
        private View mViewBar = findViewById(R.id.view_zk_item);

        public CbenZkHolderDataHolder(View itemView) {
            super(itemView);
            mBtnIcon = (BaseButton) findViewById(R.id.btn_recv_item_icon);
            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            // 不响应点击事件
            mBtnIcon.setClickable(false);
            // The cast assumes the icon's parent is a LinearLayout; any other parent type throws
            // ClassCastException here. Copying the height into the width makes the icon square.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnIcon.getLayoutParams();
            layoutParams.width = layoutParams.height;
            layoutParams.leftMargin = ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_16);
            layoutParams.topMargin = ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_10);
            layoutParams.bottomMargin = ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_10);
            mBtnIcon.setLayoutParams(layoutParams);
            mBtnIcon.setColor(ThemeManager.getColor(com.galmevo.base.R.color.comm_main));
            mTxtTitle = (TextView) findViewById(R.id.txt_newlist_mid_line2);
            mTxtDesc = (TextView) findViewById(R.id.txt_newlist_mid_line3);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_newlist_right);
        }

        @Override
        public void onBindView(final CbenZkHolderData data,
                               final int position) {
            super.onBindView(data, position);

            mBtnIcon.setVisibility(View.VISIBLE);
            mBtnIcon.setImageRid(data.icon);
            int color;
            // A nonzero iconColor is the only case that shows the right text and can attach its
            // callback.
            if (data.iconColor != 0) {
                color = ThemeManager.getColor(data.iconColor);
                mTxtRightDesc.setVisibility(View.VISIBLE);
                if (data.rightTextClickListener != null) {
                    mTxtRightDesc.setOnClickListener(new OnSwipeClickListener() {
                        @Override
                        public void onCompatClick(View v) {
                            if (data.rightTextClickListener != null) {
                                data.rightTextClickListener.onItemClick(v, position, data);
                            }
                        }
                    });
                } else {
                    // Clearing the listener stops a callback attached by an earlier bind of this
                    // holder from firing for this data.
                    mTxtRightDesc.setOnClickListener(null);
                }
            } else {
                // 默认显示灰色
                color = ThemeManager.getColor(R.color.comm_offline_color);
                mTxtRightDesc.setVisibility(View.INVISIBLE);
            }
            mBtnIcon.setColors(color, color);
            // A null title or desc shows as empty text.
            mTxtTitle.setText(data.title);
            mTxtDesc.setText(data.desc);

            // 显示在首页文字设置
            if (data.showHome) {
                mTxtRightDesc.setTextColor(Color.WHITE);
                mTxtRightDesc.setBackgroundResource(R.drawable.cbgw_rect_corner100_stroke_main_color);
            } else {
                mTxtRightDesc.setTextColor(ThemeManager.getColor(R.color.comm_main));
                mTxtRightDesc.setBackgroundResource(R.drawable.cbgw_rect_corner100_stroke_white);
            }

            // 设置点击事件
            if (data.itemClickListener != null) {
                mViewBar.setOnClickListener(new OnSwipeClickListener() {
                    @Override
                    public void onCompatClick(View v) {
                        if (data.itemClickListener != null) {
                            data.itemClickListener.onItemClick(v, position, data);
                        }
                    }
                });
            } else {
                // Cleared for the same reason as the right text: an earlier bind of this holder
                // may have attached a listener to this bar.
                mViewBar.setOnClickListener(null);
            }
        }
    }
}
