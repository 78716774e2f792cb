/*
 * Holds the display state for one list item built around a CircleDoubleSelectView: a center image
 * and text, an optional top-right toggle button, left and right divider lines and an optional
 * description underneath. The constructor fills in theme-based colors and the default top-right
 * icons, and callers set the other public fields. The nested holder looks up its views once,
 * copies every field onto them in onBindView, and sends center and top-right taps to the listeners
 * stored on whichever data object is bound at that moment.
 */
package com.galmevo.mcbctrlbox.ui.data;

import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.CircleDoubleSelectView;

/**
 * The holder reads these public fields directly on each bind, so a change to a field appears only
 * after the item is bound again.
 */
public class CircleDoubleSelectHolderData extends BaseHolderData {
    public String mCenterText;          // 中间文字
    public String mBottomDesc;          // 底部描述
    @DrawableRes
    public int mCenterBitmapRes;        // 中间图片
    public int mIndex;
    public boolean mIsCenterSelected;   // 中间图片是否选中
    public boolean mIsTopRightSelected; // 右上角按钮是否选中
    public boolean mIsShowTopRight;     // 右上角加号按钮是否显示
    public boolean mIsShowLeftLine;     // 左侧竖线是否显示
    public boolean mIsShowRightLine;    // 右侧竖线是否显示
    @ColorInt
    public int mLineColor;
    @ColorInt
    public int mCenterTextColor;
    @ColorInt
    public int mCenterNormalColor;
    @ColorInt
    public int mCenterSelectedColor;
    @ColorInt
    public int mTopRightNormalColor;
    @ColorInt
    public int mTopRightSelectedColor;

    @DrawableRes
    public int mTopRightNormalImg;
    @DrawableRes
    public int mTopRightSelectedImg;

    /**
     * Called from the holder's center-click callback with the bound data; when it is null, the
     * callback returns false so the view treats the click as unhandled.
     */
    public IItemClickListener<CircleDoubleSelectHolderData> mCenterClickListener; // 点击回调
    /**
     * Same contract as mCenterClickListener, but for taps on the top-right button.
     */
    public IItemClickListener<CircleDoubleSelectHolderData> mTopRightClickListener;

    /**
     * Only colors and top-right icons get defaults here; every other field keeps its Java default
     * (null, false or 0), so the top-right button and both side lines stay hidden until a caller
     * sets their flags. ThemeManager's resources and UiShareData.sThemeManager must be available
     * before any instance is created.
     */
    public CircleDoubleSelectHolderData() {
        Resources resources = ThemeManager.getResources();
        mCenterBitmapRes = 0;
        mCenterTextColor = resources.getColor(R.color.comm_white);
        mCenterNormalColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_bg_select,
                855638016);
        mCenterSelectedColor = resources.getColor(R.color.comm_main);
        mLineColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line,
                855638016);
        mTopRightNormalColor = resources.getColor(R.color.comm_green);
        mTopRightSelectedColor = resources.getColor(R.color.comm_red);
        mTopRightNormalImg = R.drawable.cbox_ic_add;
        mTopRightSelectedImg = R.drawable.cbox_ic_delete;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cbox_item_circle_double_select;
    }

    public static class CircleDoubleSelectHolder extends BaseHolder<CircleDoubleSelectHolderData> {
        private View mVLeftLine;
        private View mVRightLine;
        private CircleDoubleSelectView mCircleDoubleSelectView;
        private TextView mTvBottomDesc;

        public CircleDoubleSelectHolder(View itemView) {
            super(itemView);
            mVLeftLine = findViewById(R.id.left_line);
            mVRightLine = findViewById(R.id.right_line);
            mCircleDoubleSelectView = findViewById(R.id.circle_double_select_view);
            mTvBottomDesc = findViewById(R.id.bottom_desc);

            // Installed once per holder rather than on every bind, so each click reads the current
            // data through getBindData; a recycled holder therefore reports clicks for its current
            // item, not an earlier one.
            mCircleDoubleSelectView.setOnDoubleSelectClickListener(new CircleDoubleSelectView.OnDoubleSelectClickListener() {
                @Override
                public boolean onCenterClick(View v) {
                    CircleDoubleSelectHolderData bindData = getBindData();
                    // Returns true only when both the bound data and its listener exist; otherwise
                    // false tells the view nobody handled the click.
                    if (bindData != null && bindData.mCenterClickListener != null) {
                        bindData.mCenterClickListener.onItemClick(mCircleDoubleSelectView, bindData);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onTopRightClick(View v) {
                    CircleDoubleSelectHolderData bindData = getBindData();
                    if (bindData != null && bindData.mTopRightClickListener != null) {
                        bindData.mTopRightClickListener.onItemClick(mCircleDoubleSelectView, bindData);
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onBindView(CircleDoubleSelectHolderData bindData, int position) {
            super.onBindView(bindData, position);
            // INVISIBLE keeps the hidden line's layout space, unlike the GONE used for the
            // description below.
            mVLeftLine.setVisibility(bindData.mIsShowLeftLine ? View.VISIBLE : View.INVISIBLE);
            mVRightLine.setVisibility(bindData.mIsShowRightLine ? View.VISIBLE : View.INVISIBLE);
            mVLeftLine.setBackgroundColor(bindData.mLineColor);
            mVRightLine.setBackgroundColor(bindData.mLineColor);

            mCircleDoubleSelectView.setCenterBitmapRes(bindData.mCenterBitmapRes);
            // The same mLineColor is used for the two side lines and for the line inside the
            // circle view.
            mCircleDoubleSelectView.setLineColor(bindData.mLineColor);
            mCircleDoubleSelectView.setTopRightVisible(bindData.mIsShowTopRight);
            mCircleDoubleSelectView.setCenterSelected(bindData.mIsCenterSelected);
            mCircleDoubleSelectView.setTopRightSelected(bindData.mIsTopRightSelected);

            mCircleDoubleSelectView.setCenterTextColor(bindData.mCenterTextColor);
            mCircleDoubleSelectView.setCenterNormalColor(bindData.mCenterNormalColor);
            mCircleDoubleSelectView.setCenterSelectedColor(bindData.mCenterSelectedColor);

            mCircleDoubleSelectView.setTopRightNormalColor(bindData.mTopRightNormalColor);
            mCircleDoubleSelectView.setTopRightSelectedColor(bindData.mTopRightSelectedColor);
            mCircleDoubleSelectView.setTopRightNormalImg(bindData.mTopRightNormalImg);
            mCircleDoubleSelectView.setTopRightSelectedImg(bindData.mTopRightSelectedImg);

            // With a null or empty mCenterText, the view's center text is cleared.
            if (!TextUtils.isEmpty(bindData.mCenterText)) {
                mCircleDoubleSelectView.setCenterText(bindData.mCenterText);
            } else {
                mCircleDoubleSelectView.setCenterText("");
            }
            // An empty description hides the text view with GONE so it takes no space; setText is
            // skipped in that case.
            if (!TextUtils.isEmpty(bindData.mBottomDesc)) {
                mTvBottomDesc.setText(bindData.mBottomDesc);
                mTvBottomDesc.setVisibility(View.VISIBLE);
            } else {
                mTvBottomDesc.setVisibility(View.GONE);
            }
        }
    }
}
