/*
 * A "next" row with a title, an optional description, right-side text, rich text and an arrow. On
 * bind, each zero or empty field falls back to a theme dimension, a layout colour or hiding its
 * view. Every branch sets both visibility and size, so a recycled holder keeps nothing from the
 * row it showed before.
 */
package com.galmevo.view.recyview.data;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 简单的下一步
 *
 */
public class SimpleNextData extends BaseHolderData {
	/** 标题 */
    public CharSequence title = null;
    /** 描述 */
    public CharSequence desc = null;
    /** 右侧描述 */
    public CharSequence rightDesc = null;
    /** 富文本描述 */
    public SpannableString richDesc = null;
    /** 箭头图标 */
    public @DrawableRes int arrowIconRid = 0;
    /** 箭头颜色 */
    public @ColorRes int arrowColorRid = 0;
    /** 是否显示箭头 */
    public boolean showArrow = true;
    /** 没显示箭头的处理 默认为GONE 可也为INVISIBLE */
    public int arrowNotShow = View.GONE;
    /** 右侧描述颜色 */
    public @ColorInt int rightDescColor = 0;
    /** 标题大小 */
    public int titleSizePx = 0;
    /** 描述大小 */
    public int descSizePx = 0;
    /** 最小高度 */
    public int minHeight = 0;

    public SimpleNextData() {
    }

    protected SimpleNextData(SimpleNextData obj) {
        super(obj);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_next;
    }

    /**
     * Field initializers run after super(itemView) in declaration order. mRightDescColors
     * therefore captures the layout's own right-text colours before any bind changes them.
     * mArrowColorRid holds a theme colour resource id, defaulting to comm_black_20, which is
     * resolved again on each bind.
     */
    public static class SimpleNextHolder extends BaseHolder<SimpleNextData> {
        // 标题
        private TextView mTxtTitle = findViewById(R.id.txt_recv_item_title);
        // 描述
        private TextView mTxtDesc = findViewById(R.id.txt_recv_item_desc);
        // 右侧描述
        private TextView mTxtRightDesc = findViewById(R.id.txt_recv_item_right_desc);
        // 右侧描述默认颜色
        private ColorStateList mRightDescColors = mTxtRightDesc.getTextColors();
        // 富文本描述
        private TextView mTxtRichDesc = findViewById(R.id.txt_recv_item_rich_desc);
        // 图标
        private ImageView mImgvArrow = findViewById(R.id.imgv_recv_item_arrow);
        // 箭头颜色
        private int mArrowColorRid = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_next_icon_tint
                , R.color.comm_black_20);

        public SimpleNextHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(SimpleNextData data, int position) {
            super.onBindView(data, position);
            // Zero or less falls back to the fmwk_dimen_48 dimension.
            if (data.minHeight > 0) {
                itemView.setMinimumHeight(data.minHeight);
            } else {
                itemView.setMinimumHeight(ThemeManager.getDimens(R.dimen.fmwk_dimen_48));
            }
            mTxtTitle.setText(data.title);
            // 设置标题字体大小
            if (data.titleSizePx != 0) {
                mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.titleSizePx);
            } else {
                mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getDimens(R.dimen.bsvw_font_bigger));
            }
            // 判断描述
            if (!TextUtils.isEmpty(data.desc)) {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(data.desc);
                // 设置描述字体大小
                if (data.descSizePx != 0) {
                    mTxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.descSizePx);
                }else {
                    mTxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getDimens(R.dimen.bsvw_font_default));
                }
            } else {
                mTxtDesc.setVisibility(View.GONE);
            }

            // 判断右侧描述
            if (!TextUtils.isEmpty(data.rightDesc)) {
            	 mTxtRightDesc.setVisibility(View.VISIBLE);
            	 // Zero restores the layout's colour, so fully transparent black cannot be requested
            	 // here.
            	 if (data.rightDescColor != 0) {
            		 mTxtRightDesc.setTextColor(data.rightDescColor);
            	 } else {
            		 mTxtRightDesc.setTextColor(mRightDescColors);
            	 }
            	 mTxtRightDesc.setText(data.rightDesc);
            	 // 设置右侧描述字体大小
                 if (data.descSizePx != 0) {
                	 mTxtRightDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.descSizePx);
                 }else {
                	 mTxtRightDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getDimens(R.dimen.bsvw_font_default));
                 }
            } else  {
            	 mTxtRightDesc.setVisibility(View.GONE);
            }
            
            // 判断富文本描述
            if (!TextUtils.isEmpty(data.richDesc)) {
                mTxtRichDesc.setText(data.richDesc);
                mTxtRichDesc.setVisibility(View.VISIBLE);
                // 设置富文本描述字体大小
                if (data.descSizePx != 0) {
                    mTxtRichDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.descSizePx);
                }else {
                    mTxtRichDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getDimens(R.dimen.bsvw_font_default));
                }
            } else {
                mTxtRichDesc.setVisibility(View.GONE);
            }


            // 判断箭头
            if (data.showArrow) {
                mImgvArrow.setVisibility(View.VISIBLE);
                // With zero resource ids, the default arrow drawable and theme tint are used. The
                // arrow colour is a resource id resolved on each bind.
                if (data.arrowIconRid != 0) {
                    mImgvArrow.setImageResource(data.arrowIconRid);
                } else {
                    mImgvArrow.setImageResource(R.drawable.bsvw_comm_arrow);
                }
                if (data.arrowColorRid != 0) {
                    mImgvArrow.setColorFilter(ThemeManager.getColor(data.arrowColorRid), PorterDuff.Mode.SRC_IN);
                } else {
                    mImgvArrow.setColorFilter(ThemeManager.getColor(mArrowColorRid), PorterDuff.Mode.SRC_IN);
                }
            } else {
                // arrowNotShow picks GONE or INVISIBLE. INVISIBLE keeps the arrow's space, so the
                // right-side text stays aligned.
                mImgvArrow.setVisibility(data.arrowNotShow);
            }
        }
    }
}
