/*
 * Builds a bottom-anchored dialog with an optional title, an optional top line and one row of icon
 * buttons, each with an optional caption, inside a horizontal scroll view. Icons, texts and the
 * title come from the bundle made by newInstance, which initArguments copies into fields. Colors
 * and sizes come from the setters or from initSelfStyle's theme defaults. All of these are only
 * stored until getContentView builds the views, so they must be set before then. getContentView
 * runs initGridView to find the child views and then initGridData to fill them and add one button
 * per icon. A click reports the button's caption and index to OnItemClickListener and can then
 * dismiss the dialog.
 */
package com.galmevo.view.dialog.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * desc   : 网格对话框
 *
 */

public class GridDialogFragment extends BaseDialogFragment {
    /** 剩余可用宽度划分的间隔数*/
    private static final int GAPS_IN_PAGE_WIDTH = 8;
    /** 默认的一排数量*/
    private static final int SIZE_OF_ONE_PAGE = 4;
    /** 缩放显示效果*/
    private final static float ZOOM_SCALE = 0.95f;
    /** 绑定数据key*/
    private static final String KEY_TITLE = "key.gdf.title";
    /** 绑定数据key*/
    private static final String KEY_TEXTS = "key_gdf.text";
    /** 绑定数据key*/
    private static final String KEY_ICONS = "key_gdf.icons";
    /** 网格标题文字，为空则不显示*/
    private String mTitle = null;
    /** 网格图标显示图像的资源ID，必须有*/
    private int[] mIcons = null;
    /** 网格图标下面显示的文字，如果为空则不显示*/
    private String[] mTexts = null;
    /** 标题的控件的引用*/
    private TextView mTxtTitle = null;
    /** 顶部分割线*/
    private View mLineTop = null;
    /** 是否显示顶部分割线的开关*/
    private boolean mShowTopLine = true;
    /** 网格布局的存储容器，用于动态添加viewItem*/
    private LinearLayout mLlContainer = null;
    /** 根布局的引用*/
    private LinearLayout mLlRooView = null;
    /** 网格标题颜色*/
    private @ColorInt
    int mTitleColor = 0;
    /** 顶部分割线颜色*/
    private @ColorInt
    int mTopLineColor = 0;
    /** 网格按钮文字颜色*/
    private @ColorInt
    int mTextColor = 0;
    /** 网格按钮文字大小*/
    private int mTextSize = 16;
    /** 标题文字大小*/
    private int mTitleSize = 16;
    /** 网格按钮图标颜色*/
    private @ColorInt
    int mIconColor = 0;
    /** 分割线颜色*/
    private @ColorInt
    int mSeparatorColor = 0;
    /** 网格布局的点击回调接句柄*/
    private OnItemClickListener itemClickListener = null;
    /** 是否显示网格布局之间的分割线*/
    private boolean mShowSeparator = true;
    /** 条目背景颜色*/
    private int mColorItem = 0;
    /** 条目背景按下色*/
    private int mColorItemPress = 0;

    /** 内容布局置于底部，不自动处理排版和padding*/
    public GridDialogFragment() {
        setContentGravity(Gravity.BOTTOM);
        setAutoHandleLayout(false);
        setAutoPadding(false);
    }

    /** 工厂方法，构造本类的对象，每次新建一个对象*/
    static GridDialogFragment newInstance(String title, int[] resIds, String[] itmTxtList) {
        GridDialogFragment fragment = new GridDialogFragment();

        // A title or array that is empty is left out of the bundle, so initArguments reads null
        // for it. A missing title is then hidden, and missing icons mean no buttons are built.
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            args.putString(KEY_TITLE, title);
        }
        if (resIds != null && resIds.length > 0) {
            args.putIntArray(KEY_ICONS, resIds);
        }
        if (itmTxtList != null && itmTxtList.length > 0) {
            args.putStringArray(KEY_TEXTS, itmTxtList);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // The root is kept in a field because both helpers look up children through it.
        // initGridView must run first, since initGridData uses the title, top line and container
        // references it sets.
        mLlRooView = (LinearLayout) inflater.inflate(R.layout.bsvw_dialog_fragment_grid, container, false);
        initGridView();
        initGridData(inflater);
        return mLlRooView;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();
        // The item background and pressed values come from getThemeResId with comm_white as
        // fallback, and every button's selector is built from them.
        mColorItem = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_dialog_background, R.color.comm_white);
        mColorItemPress = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_dialog_btn_press, R.color.comm_white);
        // 标签颜色 - 默认
        if (mTitleColor == 0) {
            // Title, text and icon colors are filled from the theme only while they are still 0,
            // so a nonzero value set earlier through a setter wins. A color of 0 can't be chosen,
            // because it always falls back to the theme color.
            mTitleColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_dialog_title, 0x99000000);
        }
        // 按钮的文字颜色
        if (mTextColor == 0) {
            mTextColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_title, 0xD9000000);
        }
        // 按钮上图标的着色颜色
        if (mIconColor == 0) {
            mIconColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_title, 0xD9000000);
        }
    }

    /**
     * 填充网格数据
     *
     * @return false表示没有图标数据，未创建按钮
     */
    private boolean initGridData(LayoutInflater inflater) {
        // rooView背景色设置
        mLlRooView.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
        // 对话框标题
        if (!TextUtils.isEmpty(mTitle)) {
            // Title color and size are applied only when there is a title; otherwise the view is
            // set to GONE.
            mTxtTitle.setText(mTitle);
            mTxtTitle.setTextColor(mTitleColor);
            mTxtTitle.setTextSize(mTitleSize);
            mTxtTitle.setVisibility(View.VISIBLE);
        } else {
            mTxtTitle.setVisibility(View.GONE);
        }
        // 顶部分割线
        if (mShowTopLine) {
            // A top line color of 0 means unset, and the line then uses the base class's
            // mColorLineRid theme color.
            mLineTop.setBackgroundColor(mTopLineColor == 0 ? ThemeManager.getColor(mColorLineRid) : mTopLineColor);
            mLineTop.setVisibility(View.VISIBLE);
        } else {
            mLineTop.setVisibility(View.GONE);
        }

        // 没有图标则不创建按钮
        if (mIcons == null || mIcons.length == 0) {
            // This returns after the title and top line are already set up, so without icons the
            // dialog still shows them with an empty row.
            return false;
        }

        // 获取item设计高度
        final int itemHeight = ThemeManager.getDimens(R.dimen.bsvw_setting_item_height);
        // The usable row width is the screen width minus a fmwk_dimen_10 margin on each side.
        // itemHeight also serves as the minimum width of every button.
        final int gridMaxWidth = SysUtils.Screen.getScreenWidth() - ThemeManager.getDimens(R.dimen.fmwk_dimen_10) * 2;
        // 主要用于控制按钮宽度
        LinearLayout.LayoutParams params;
        for (int index = 0; index < mIcons.length; ++index) {
            // The item is inflated against the container so its layout params resolve, but it is
            // not attached. It is added at the end of the loop with the computed width.
            LinearLayout btnItem = (LinearLayout) inflater.inflate(R.layout.bsvw_dialog_fragment_grid_item, mLlContainer, false);
            // A width of 0 is only a placeholder until the width step below replaces it.
            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

            // 按钮显示图标
            ImageView imgVIcon = (ImageView) btnItem.findViewById(R.id.bsvw_imgv_dialog_icon);
            // 按钮显示图标下文字
            TextView txtTxt = (TextView) btnItem.findViewById(R.id.bsvw_txt_dialog_grid);
            // 每个item右侧的分割线，用于区分item
            View lineRight = btnItem.findViewById(R.id.bsvw_view_dialog_line_right);
            // item响应点击的设置
            btnItem.setClickable(true);
            btnItem.setBackgroundDrawable(UiUtils.View.createNormalSelector(mColorItem, mColorItemPress, false, false, false, false));
            // 每个按钮显示的图标
            imgVIcon.setImageResource(mIcons[index]);
            // SRC_IN paints every opaque pixel of the icon in mIconColor, so the icon keeps its
            // shape but loses its own colors.
            imgVIcon.setColorFilter(mIconColor, PorterDuff.Mode.SRC_IN);
            // 每个按钮显示的文字
            if (checkTextIndexValid(index)) {
                txtTxt.setText(mTexts[index]);
                txtTxt.setTextColor(mTextColor);
                txtTxt.setTextSize(mTextSize);
                txtTxt.setVisibility(View.VISIBLE);
            } else {
                txtTxt.setVisibility(View.GONE);
            }

            // 分割线控制，如果是最后一个按钮，则不显示其右边分割线
            if (mShowSeparator && index < mIcons.length - 1) {
                lineRight.setBackgroundColor(mSeparatorColor == 0 ? ThemeManager.getColor(mColorLineRid) : mSeparatorColor);
                lineRight.setVisibility(View.VISIBLE);
            } else {
                // The last button uses INVISIBLE rather than GONE, so it keeps the same room for
                // its line as the others.
                lineRight.setVisibility(View.INVISIBLE);
            }

            // 设置按钮点击响应
            if (itemClickListener != null) {
                final int itemIndex = index;
                btnItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback gets "" when the button has no caption. Dismissal happens
                        // after the callback, and only if isAutoDismiss() is true.
                        itemClickListener.onItemClick(checkTextIndexValid(itemIndex) ? mTexts[itemIndex] : "", itemIndex);
                        if (isAutoDismiss()) {
                            dismiss();
                        }
                    }
                });
            }

            // 设置按钮宽度
            if (mIcons.length < SIZE_OF_ONE_PAGE) {
                // 平分gridMaxWidth宽度给每个按钮
                params.width = (gridMaxWidth - itemHeight * mIcons.length) / mIcons.length
                        + itemHeight;
            } else {
                // 按钮数量较多时缩小宽度，给横向滚动留出空间
                final int divider = GAPS_IN_PAGE_WIDTH + 1;
                params.width = (int) (((gridMaxWidth - itemHeight * SIZE_OF_ONE_PAGE) / divider) * ZOOM_SCALE)
                        * 2 + itemHeight;
            }

            // The width computed above is used here; for example, with gridMaxWidth 1060 and
            // itemHeight 150: with 3 icons it is (1060 - 450) / 3 + 150 = 353, filling the row.
            // With 4 or more it is (int)((1060 - 600) / 9 * 0.95) * 2 + 150 = (int)(51 * 0.95) * 2
            // + 150 = 48 * 2 + 150 = 246, the same for any count, and the row then scrolls.
            mLlContainer.addView(btnItem, params);
        }
        return true;
    }

    private boolean checkTextIndexValid(int index) {
        // A null mTexts counts as length -1, so every index is invalid and no caption or click
        // text is taken from it.
        int textLength = mTexts == null ? -1 : mTexts.length;
        if (index >= 0 && index < textLength) {
            return true;
        }
        return false;
    }

    /**
     * 初始化对话框网格按钮布局
     */
    private void initGridView() {
        // 点击消费处理
        mLlRooView.setClickable(true);
        // 横向滚动条超出滚动区域消除
        HorizontalScrollView scrollCont = (HorizontalScrollView) mLlRooView.findViewById(R.id.bsvw_hsv_dialog_item_container);
        // This turns off the over-scroll glow and stretch at the row's ends.
        scrollCont.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 标题显示
        mTxtTitle = (TextView) mLlRooView.findViewById(R.id.bsvw_txt_dialog_grid_title);
        // 获得动态添加个按钮的容器
        mLlContainer = (LinearLayout) mLlRooView.findViewById(R.id.bsvw_ll_dialog_grid);
        // 分割线
        mLineTop = mLlRooView.findViewById(R.id.bsvw_view_dialog_line_top);
    }

    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        // Each field is filled from the bundle only while it is still null or empty, so a value
        // assigned before this call is kept.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = args.getString(KEY_TITLE);
        }
        if (mIcons == null || mIcons.length == 0) {
            mIcons = args.getIntArray(KEY_ICONS);
        }
        if (mTexts == null || mTexts.length == 0) {
            mTexts = args.getStringArray(KEY_TEXTS);
        }
        return true;
    }

    /**
     * 设置点击回调接口，必须有
     *
     * @param listener 回调句柄，不能为空
     */
    public void setOnItemClickListener(@NonNull OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** 是否显示顶部分割线*/
    public void setShowTopLine(boolean show) {
        // Like every setter below, this only stores a value. It affects the dialog only if it is
        // called before getContentView builds the views.
        this.mShowTopLine = show;
    }

    /** 是否显示分割线*/
    public void setShowSeparator(boolean show) {
        this.mShowSeparator = show;
    }

    /** 分割线颜色*/
    public void setSeparatorColor(@ColorInt int color) {
        this.mSeparatorColor = color;
    }

    /** 按钮文字颜色*/
    public void setTextColor(@ColorInt int color) {
        this.mTextColor = color;
    }

    /** 图标颜色*/
    public void setIconColor(@ColorInt int color) {
        this.mIconColor = color;
    }

    /** 顶部分割线颜色*/
    public void setTopLineColor(@ColorInt int color) {
        this.mTopLineColor = color;
    }

    /** 标题颜色*/
    public void setTitleColor(@ColorInt int color) {
        this.mTitleColor = color;
    }

    /** 文字大小*/
    public void setTextSize(int size) {
        this.mTextSize = size;
    }

    /** 标题显示字体大小*/
    public void setTitleSize(int size) {
        this.mTitleSize = size;
    }

    /**
     * 网格点击回调接口
     */
    public interface OnItemClickListener {
        /**
         * itemTxt is the button's caption, or "" when it has none. position is the button's index
         * in the icon array.
         */
        void onItemClick(String itemTxt, int position);
    }
}
