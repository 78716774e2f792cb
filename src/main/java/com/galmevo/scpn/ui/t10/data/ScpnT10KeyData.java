package com.galmevo.scpn.ui.t10.data;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.scpn.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

/**
 * One key of the T10 control and edit grids: icon on a round background and the key name. The
 * cell fills the list's height split by mVerSpanCount rows, or its width by mHorSpanCount columns.
 */
public class ScpnT10KeyData extends BaseHolderData {
    /* 按键ID, 从1开始 */
    public byte mKeyId;
    /* 显示的按键名(自定义名或默认名) */
    public String mDesc;
    /* 自定义按键名, 空为未命名 */
    public String mRealKeyName;
    /* 绑定的规则ID列表 */
    public ArrayList<Integer> mBindRuleIds;
    /* 绑定规则类型 */
    public int mBindRuleType;
    /* 按键图标 */
    public @DrawableRes int mIconResId;
    /* 图标颜色 */
    public @ColorInt int mIconColor;
    /* 图标背景 */
    public Drawable mIconBgDrawable;
    /* 名称颜色 */
    public ColorStateList mDescColorStateList;
    /* 所在列表, 用于计算格子大小 */
    public RecyclerView mRecyclerView;
    /* 竖向排列时的行数, 0为不按行计算 */
    public int mVerSpanCount;
    /* 横向排列时的列数, 0为不按列计算 */
    public int mHorSpanCount;

    public ScpnT10KeyData(byte keyId) {
        mKeyId = keyId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.scpn_t10_item_key_icon;
    }

    public static class ScpnT10KeyHolder extends BaseHolder<ScpnT10KeyData> {
        private ImageView mIvIcon;
        private TextView mTxtDesc;

        public ScpnT10KeyHolder(View itemView) {
            super(itemView);
            mIvIcon = (ImageView) findViewById(R.id.imgv_item_icon);
            mTxtDesc = (TextView) findViewById(R.id.txt_item_desc);
        }

        @Override
        public void onBindView(ScpnT10KeyData data, int position) {
            super.onBindView(data, position);
            // Sizes come from the list's measured size, 0 before it is laid out.
            if (data.mRecyclerView != null) {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                if (lp != null) {
                    if (data.mVerSpanCount > 0) {
                        lp.height = data.mRecyclerView.getHeight() / data.mVerSpanCount;
                    }
                    if (data.mHorSpanCount > 0) {
                        lp.width = data.mRecyclerView.getWidth() / data.mHorSpanCount;
                    }
                    itemView.setLayoutParams(lp);
                }
            }
            if (data.mIconResId != 0) {
                mIvIcon.setImageResource(data.mIconResId);
            }
            mIvIcon.setColorFilter(data.mIconColor);
            mIvIcon.setBackground(data.mIconBgDrawable);
            mTxtDesc.setText(SysUtils.Text.stringNotNull(data.mDesc));
            if (data.mDescColorStateList != null) {
                mTxtDesc.setTextColor(data.mDescColorStateList);
            }
        }
    }
}
