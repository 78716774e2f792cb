/*
 * Builds a bottom-anchored dialog that shows a horizontal row of equal-width items, one item per
 * icon, or one text-only button per text when no icons are given. buildInstance packs icons, texts
 * and the selected index into the arguments, and initArguments unpacks them into mIcons, mTexts
 * and mSelectIndex. initChildViews reads the lengths of both arrays directly, so it depends on
 * initArguments having already replaced any missing array with an empty one. Colors come from the
 * setters, or from theme defaults that initSelfStyle fills in wherever a color is still 0. A click
 * on a different item recolors the old and new items, moves mSelectIndex and notifies the
 * listener.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.button.BaseButton;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 新UI定义的底部对话框
 *
 */
public class BottomDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Argument keys shared by buildInstance (writer) and initArguments (reader).
     */
    private static final String KEY_ICONS = "key_bdf.icons";
    private static final String KEY_TEXTS = "key_bdf.text";
    private static final String KEY_SELECT_INDEX = "key_bdf.select_index";

    // 主View
    private LinearLayout mRootView = null;
    // 图标资源id
    private int[] mIcons = null;
    // 文字说明
    private String[] mTexts = null;
    // 选中图标下标
    private int mSelectIndex = 0;
    // 单项点击监听器
    private OnItemClickListener mItemClickListener = null;
    // 文字说明颜色
    private @ColorInt int mColorText = 0;
    // ICON选中颜色
    private @ColorInt int mColorSelected = 0;
    // ICON未选中颜色
    private @ColorInt int mColorUnselected = 0;
    // icon的颜色
    private @ColorInt int mColorIcon = 0;
    // 是否只需要显示文本说明
    private boolean mOnlyText = false;

    /**
     * Only the selected color gets a default here; the text and unselected colors stay 0 so
     * initSelfStyle can tell they were never set.
     */
    public BottomDialogFragment() {
        setContentGravity(Gravity.BOTTOM);
        setAutoHandleLayout(true);
        setAutoPadding(false);
        mColorSelected = ThemeManager.getColor(R.color.comm_main);
    }

    /**
     * Null or empty arrays are left out of the bundle, and initArguments turns them into empty
     * arrays. selectIndex is stored unchecked, so an index outside the item range leaves every
     * item in the unselected color.
     */
    static BottomDialogFragment buildInstance(int[] icons, String []texts, int selectIndex) {
        BottomDialogFragment fragment = new BottomDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SELECT_INDEX, selectIndex);
        if (icons!=null && icons.length > 0)
            bundle.putIntArray(KEY_ICONS, icons);
        if (texts!=null && texts.length > 0)
            bundle.putStringArray(KEY_TEXTS, texts);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // 新建根布局
        mRootView = new LinearLayout(getContext());
        // Full width and a horizontal orientation let the weighted items below share the screen
        // width.
        LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRootView.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.setLayoutParams(rootLp);
        int verticalPad = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
        mRootView.setPadding(verticalPad, verticalPad, verticalPad, verticalPad);
        mRootView.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
        // 初始化子View
        initChildViews(inflater);

        return mRootView;
    }
    
    /**
     * 初始化子View
     * @param inflater 视图填充器
     */
    private void initChildViews(LayoutInflater inflater) {
        // Zero width with weight 1 gives every item the same share of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        lp.gravity = Gravity.CENTER;

        // item的内边距
        int horizonPad = ThemeManager.getDimens(R.dimen.fmwk_dimen_5);
        // 没有图标而有文本说明时只显示文本
        mOnlyText = (mIcons.length == 0 && mTexts.length > 0);

        // 图标button的最大宽度，等于屏幕宽度除以button的数目再减去内边距
        float maxIconBtnW = 0;
        // Text-only mode has one item per text, otherwise one per icon, and any extra texts are
        // ignored. Example: screen width 1080, 4 items, horizonPad 10 gives 1080/4 - 20 - 10 =
        // 240. With no icons and no texts, count is 0, the float division yields infinity and no
        // items are added.
        int count = 0;
        if (mOnlyText) {
            count = mTexts.length;
            maxIconBtnW = (1.0f * SysUtils.Screen.getScreenWidth()) / count - horizonPad * 2 - horizonPad;
        } else {
            count = mIcons.length;
            maxIconBtnW = (1.0f * SysUtils.Screen.getScreenWidth()) / count - horizonPad * 2 - horizonPad;
        }

        for (int i=0; i<count; i++) {
            // 创建子View
            LinearLayout item = (LinearLayout)inflater.inflate(R.layout.bsvw_dialog_fragment_bottom_item, null);
            // The item is inflated without a parent, so its layout params must be set here before
            // it is added to the row.
            item.setLayoutParams(lp);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(horizonPad, horizonPad, horizonPad, horizonPad);
            item.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));

            // 初始化icon button
            BaseButton iconBtn = item.findViewById(R.id.bsvw_btn_icon);
            LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) iconBtn.getLayoutParams();
            // The button is shrunk to a square of maxIconBtnW only when its layout width is larger
            // than that. Negative sizes such as MATCH_PARENT or WRAP_CONTENT are never shrunk.
            if (iconLayoutParams.width > maxIconBtnW) {
                iconLayoutParams.width = iconLayoutParams.height = (int) maxIconBtnW;// 更新按钮高宽
                iconBtn.setLayoutParams(iconLayoutParams);
            }
            TextView title = item.findViewById(R.id.bsvw_txt_dialog_title);
            iconBtn.setShape(3);
            iconBtn.setClickable(false);
            // The initial color depends on position only; later changes go through
            // setChildViewIconEnable.
            if (mSelectIndex == i) {
                iconBtn.setColor(mColorSelected);
            } else {
                iconBtn.setColor(mColorUnselected);
            }
            // In text mode the caption view is hidden and the text is drawn on the button itself.
            // In icon mode captions line up with icons by index. An icon with no matching text
            // gets an INVISIBLE caption, which keeps its space so all items stay the same height.
            if (mOnlyText) {
                title.setVisibility(View.GONE);
                iconBtn.setStyle(1);
                iconBtn.setText(mTexts[i]);
                iconBtn.setTextColor(mColorText);
            } else {
                iconBtn.setStyle(2);
                iconBtn.setImageRid(mIcons[i]);
                // A color of 0 means no filter, so a fully transparent filter color cannot be
                // requested.
                if (mColorIcon != 0) {
                    iconBtn.setImgFiltColor(mColorIcon);
                }
                if (i < mTexts.length) {
                    title.setVisibility(View.VISIBLE);
                    title.setText(mTexts[i]);
                    title.setTextColor(mColorText);
                } else {
                    title.setVisibility(View.INVISIBLE);
                }
            }

            // 把icon button作为View的tag存起来
            item.setTag(iconBtn);

            // 设置监听
            item.setOnClickListener(this);

            // Items are added in index order, so a child's index in mRootView equals its item
            // index, and onClick depends on this.
            mRootView.addView(item);
        }
    }

    /**
     * A value of 0 means unset, so a caller that sets 0 explicitly gets the theme color or the
     * fallback 0xd9000000 instead.
     */
    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();

        // 初始化文本颜色
        if (mColorText == 0)
            mColorText = UiShareData.sThemeManager
                    .getColor(R.styleable.CustomTheme_color_theme_title, 0xd9000000);
        
        // 初始化图标无效时代表的颜色
        if (mColorUnselected == 0)
            mColorUnselected = UiShareData.sThemeManager
                    .getColor(R.styleable.CustomTheme_color_theme_desc, 0xd9000000);
    }

    /**
     * Clicking the item that is already selected does nothing and does not call the listener.
     * getChildAt returns null for an out-of-range mSelectIndex, and the null check covers that
     * case.
     */
    @Override
    public void onClick(View v) {
        // 获取点击的View下标
        int clickIndex = mRootView.indexOfChild(v);
        // 设置选中其他icon
        if (mSelectIndex != clickIndex) {
            // 使之前选中的icon无效
            View lastSelectedView = mRootView.getChildAt(mSelectIndex);
            if (lastSelectedView != null) {
                setChildViewIconEnable(lastSelectedView, false);
            }
            // 当前使得当前选中的icon有效
            setChildViewIconEnable(v, true);
            // 更新选中位置
            mSelectIndex = clickIndex;
            // 通知点击事件
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(mSelectIndex);
            }
        }
    }
    
    /**
     * 设置指定子View的Icon按钮是否有效
     * @param child 子View指向
     * @param enable true表示有效反之无效
     */
    private void setChildViewIconEnable(View child, boolean enable) {
        // 从子View的tag中获取封装的按钮
        Object tag = child.getTag();
        // The tag is the button stored in initChildViews. Both colors are set to the same value,
        // and in text mode the text color is reapplied after each recolor.
        if (tag instanceof BaseButton) {
            BaseButton iconBtn = (BaseButton) tag;
            int color = enable ? mColorSelected : mColorUnselected;
            iconBtn.setColors(color, color);
            if (mOnlyText) {
                iconBtn.setTextColor(mColorText);
            }
        }
    }

    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        // Arrays already held by the fragment are kept, and only missing ones are read from args.
        // The empty-array fallbacks guarantee the length reads in initChildViews never meet null.
        // mSelectIndex is reread on every call and defaults to 0 when the key is absent.
        if (mIcons == null || mIcons.length == 0) {
            mIcons = args.getIntArray(KEY_ICONS);
        }
        if (mIcons == null) {
            mIcons = new int[0];
        }
        if (mTexts == null || mTexts.length == 0) {
            mTexts = args.getStringArray(KEY_TEXTS);
        }
        if (mTexts == null) {
            mTexts = new String[0];
        }
        mSelectIndex = args.getInt(KEY_SELECT_INDEX);
        return true;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /** 设置选中的color颜色 */
    public void setColorSelected(@ColorInt int color){
        // The color setters only store values. Changes made after the row is built show up only
        // through later recolors in onClick, which read mColorSelected and mColorUnselected.
        mColorSelected = color;
    }

    /** 设置未选中时的颜色 */
    public void setColorUnselected(@ColorInt int color){
        mColorUnselected = color;
    }
    /** 设置文本颜色 */
    public void setColorText(@ColorInt int color){
        mColorText = color;
    }

    /** 设置icon颜色 */
    public void setColorIcon(@ColorInt int color){
        mColorIcon = color;
    }
    
    public int getSelectedIndex() {
        return mSelectIndex;
    }

    /**
     * 选项点击监听器
     *
     */
    public interface OnItemClickListener {
        
        /**
         * position is the zero-based item index, reported only when the selection changes.
         */
        void onItemClick(int position);
        
    }

}
