/*
 * Keeps the page's title bar state in fields and mirrors it onto views once they exist. Setters
 * and button adders may run before setContainer: each stores its value, and an apply step writes
 * it out only if the views have been found. setContainer looks the views up and replays the title,
 * background, status bar color, both button lists and visibility in one pass. Buttons are BarItem
 * records held in two lists, indexed from 0 on each side, and each record builds its own
 * FrameLayout with a badge dot.
 */
package com.galmevo.base.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ImageViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面标题栏(控制栏)辅助类: 标题、左右按钮、背景和状态栏区域, 以及内容区域的顶部留白。
 * <p>
 * 页面在视图创建前(initField/initDatas)就会设置标题和按钮, 所以这里先保存状态,
 * 在 {@link #setContainer(DrawerLayout)} 找到标题栏控件后再显示。
 * 按钮的 tag 为添加时的图片或文字资源id。
 */
public class ControlBarHelper {

    /** 标题栏按钮的位置 */
    public enum BarGravity {
        LEFT, RIGHT
    }

    /**
     * Used only by the back button, to reach its activity.
     */
    private final BaseFragment mFragment;

    /**
     * Hold the buttons in the order they were added; the lists outlive the views so rebuildButtons
     * can recreate them.
     */
    private final List<BarItem> mLeftItems = new ArrayList<>();
    private final List<BarItem> mRightItems = new ArrayList<>();

    private CharSequence mTitle;
    @ColorInt
    private int mTitleColor = Color.WHITE;
    /**
     * Null means there is no shared image tint; a per-button tint can still apply.
     */
    @ColorInt
    private Integer mImageTintColor;
    /**
     * Starts as the theme color comm_main; null is allowed and clears the background.
     */
    private Drawable mBarBackground;
    @ColorInt
    private int mStatusBarColor = Color.TRANSPARENT;
    /**
     * mVisible hides the bar and also removes the content padding, while mTitleBarVisible hides
     * only the bar.
     */
    private boolean mVisible = true;
    private boolean mTitleBarVisible = true;
    private boolean mImmerseTitle;
    private boolean mForcePaddingTop;

    /**
     * All view fields stay null until setContainer, and every apply step checks for that and does
     * nothing before then.
     */
    private ViewGroup mContainer;
    private View mBarRoot;
    private View mStatusBarView;
    private TextView mTxtTitle;
    private LinearLayout mLlLeft;
    private LinearLayout mLlRight;

    public ControlBarHelper(@NonNull BaseFragment fragment) {
        mFragment = fragment;
        mBarBackground = new ColorDrawable(ThemeManager.getColor(R.color.comm_main));
    }

    /**
     * 标题区域的高度(状态栏加标题栏), 沉浸标题的页面用它给内容留白
     */
    public static int getTitleSpace() {
        // For example, a 24 px status bar and a 48 px bar size give 72 px of top padding; below
        // API 19 only the bar size counts.
        return getStatusBarHeight() + ThemeManager.getDimens(R.dimen.fmwk_control_bar_size);
    }

    /** 透明状态栏时状态栏的高度, 否则为0 */
    private static int getStatusBarHeight() {
        // Returns 0 before API 19, when translucent status bars arrived; otherwise reads the
        // platform dimen status_bar_height, and returns 0 if that dimen is not found.
        if (Build.VERSION.SDK_INT < 19) {
            return 0;
        }
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? system.getDimensionPixelSize(id) : 0;
    }

    /**
     * 绑定页面布局, 显示之前保存的标题栏状态
     */
    public void setContainer(@NonNull DrawerLayout container) {
        // Any id missing from the layout leaves its field null, and the matching apply step skips
        // it.
        mContainer = (ViewGroup) container.findViewById(R.id.fmwk_fl_container);
        mBarRoot = container.findViewById(R.id.fmwk_ll_control_bar);
        mStatusBarView = container.findViewById(R.id.fmwk_view_status_bar);
        mTxtTitle = (TextView) container.findViewById(R.id.fmwk_tv_title);
        mLlLeft = (LinearLayout) container.findViewById(R.id.fmwk_ll_bar_left);
        mLlRight = (LinearLayout) container.findViewById(R.id.fmwk_ll_bar_right);
        if (mStatusBarView != null) {
            // Sizes the status bar spacer to the same height that getTitleSpace counts.
            mStatusBarView.getLayoutParams().height = getStatusBarHeight();
        }
        // rebuildButtons clears each layout first, so buttons added before this call appear
        // exactly once.
        applyTitle();
        applyBackground();
        applyStatusBarColor();
        rebuildButtons(mLlLeft, mLeftItems);
        rebuildButtons(mLlRight, mRightItems);
        applyVisibility();
    }

    private boolean isAttached() {
        // Attachment depends on the bar root alone; other view fields may still be null after
        // setContainer.
        return mBarRoot != null;
    }

    /*********************************** 状态 ***********************************/

    /** 内容是否延伸到标题下面(沉浸), 沉浸时内容不留白 */
    public void setImmerseTitle(boolean immerseTitle) {
        mImmerseTitle = immerseTitle;
        applyVisibility();
    }

    /** 强制内容顶部留出标题区域, 用于被父页面标题覆盖的子页面 */
    public void setForceContainerPaddingTopEnable(boolean enable) {
        mForcePaddingTop = enable;
        applyVisibility();
    }

    /** 是否显示标题栏, 不显示时内容不留白 */
    public void setVisibility(boolean visible) {
        mVisible = visible;
        applyVisibility();
    }

    /** 只显示或隐藏标题栏, 内容的留白不变 */
    public void setTitleBarVisibility(boolean visible) {
        mTitleBarVisible = visible;
        applyVisibility();
    }

    private void applyVisibility() {
        if (!isAttached()) {
            return;
        }
        mBarRoot.setVisibility(mVisible && mTitleBarVisible ? View.VISIBLE : View.GONE);
        if (mContainer != null) {
            // Forced padding always wins; otherwise the content is padded only when the bar is
            // visible and not immersed. Visible and immersed gives 0, hidden but forced gives
            // getTitleSpace(). mTitleBarVisible is not part of this test, so hiding only the bar
            // keeps the gap.
            boolean padTop = mForcePaddingTop || (mVisible && !mImmerseTitle);
            // Only the top padding changes; the other three sides keep their current values.
            mContainer.setPadding(mContainer.getPaddingLeft(), padTop ? getTitleSpace() : 0,
                    mContainer.getPaddingRight(), mContainer.getPaddingBottom());
        }
    }

    /*********************************** 标题 ***********************************/

    public void setTitle(CharSequence title) {
        mTitle = title;
        applyTitle();
    }

    public void setTitle(String title) {
        // The cast makes this call the CharSequence overload instead of calling itself.
        setTitle((CharSequence) title);
    }

    public void setTitleColor(@ColorInt int color) {
        // Text buttons read mTitleColor only when their views are built, so this call does not
        // recolor buttons that already exist.
        mTitleColor = color;
        applyTitle();
    }

    private void applyTitle() {
        if (mTxtTitle != null) {
            mTxtTitle.setText(mTitle);
            mTxtTitle.setTextColor(mTitleColor);
        }
    }

    /*********************************** 背景 ***********************************/

    /** 标题栏背景颜色, 包括状态栏区域 */
    public void setBarBackground(@ColorInt int color) {
        setBarBackground(new ColorDrawable(color));
    }

    public void setBarBackground(@Nullable Drawable drawable) {
        mBarBackground = drawable;
        applyBackground();
    }

    public void setBarBackgroundResource(@DrawableRes int resId) {
        // Resource id 0 clears the background instead of loading a drawable.
        setBarBackground(resId == 0 ? null : ThemeManager.getDrawable(resId));
    }

    /** 状态栏区域叠加的颜色 */
    public void setStatusBarColor(@ColorInt int color) {
        mStatusBarColor = color;
        applyStatusBarColor();
    }

    private void applyBackground() {
        if (isAttached()) {
            ThemeManager.setBackground(mBarRoot, mBarBackground);
        }
    }

    private void applyStatusBarColor() {
        if (mStatusBarView != null) {
            // With the default TRANSPARENT, the spacer gets no visible color of its own.
            mStatusBarView.setBackgroundColor(mStatusBarColor);
        }
    }

    /*********************************** 按钮 ***********************************/

    /** 左侧添加返回按钮, 点击同系统返回键 */
    public void addBackButton() {
        addLeftButton(R.drawable.fmwk_ic_bar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a detached fragment, where getActivity returns null.
                if (mFragment.getActivity() != null) {
                    mFragment.getActivity().onBackPressed();
                }
            }
        });
    }

    public void addLeftButton(@DrawableRes int drawableRes, @Nullable View.OnClickListener listener) {
        // Before setContainer, mLlLeft is null, so addItem only records the item and its view is
        // built later.
        addItem(mLlLeft, mLeftItems, BarItem.image(drawableRes, listener));
    }

    public void addLeftTextButton(@StringRes int textRes, @Nullable View.OnClickListener listener) {
        addItem(mLlLeft, mLeftItems, BarItem.text(textRes, ThemeManager.getString(textRes), listener));
    }

    public void addLeftCustomButton(@NonNull View view, @Nullable View.OnClickListener listener) {
        addItem(mLlLeft, mLeftItems, BarItem.custom(view, listener));
    }

    public void addRightButton(@DrawableRes int drawableRes, @Nullable View.OnClickListener listener) {
        addItem(mLlRight, mRightItems, BarItem.image(drawableRes, listener));
    }

    public void addRightTextButton(@StringRes int textRes, @Nullable View.OnClickListener listener) {
        addItem(mLlRight, mRightItems, BarItem.text(textRes, ThemeManager.getString(textRes), listener));
    }

    public void addRightTextButton(@NonNull String text, @Nullable View.OnClickListener listener) {
        // Resource id 0 means this button gets no tag.
        addItem(mLlRight, mRightItems, BarItem.text(0, text, listener));
    }

    public void addRightCustomButton(@NonNull View view, @Nullable View.OnClickListener listener) {
        addItem(mLlRight, mRightItems, BarItem.custom(view, listener));
    }

    /** 右侧添加"更多"按钮 */
    public void addPopMenuButton(@Nullable View.OnClickListener listener) {
        addRightButton(R.drawable.fmwk_ic_bar_more, listener);
    }

    /** 清除左侧所有按钮, 包括返回按钮 */
    public void clearLeftAdded() {
        // Clears the records as well as the views, so a later setContainer does not bring the
        // buttons back.
        mLeftItems.clear();
        if (mLlLeft != null) {
            mLlLeft.removeAllViews();
        }
    }

    public void clearRightAdded() {
        mRightItems.clear();
        if (mLlRight != null) {
            mLlRight.removeAllViews();
        }
    }

    /**
     * 按钮上的圆点提示
     * @param index 该侧的第几个按钮
     */
    public void setBadgeVisible(@NonNull BarGravity gravity, int index, boolean visible) {
        // An out-of-range index makes getItem return null and the call does nothing; the flag is
        // stored on the item, so it survives a rebuild.
        BarItem item = getItem(gravity == BarGravity.LEFT ? mLeftItems : mRightItems, index);
        if (item != null) {
            item.mBadgeVisible = visible;
            item.applyState(mImageTintColor);
        }
    }

    /** 所有图片按钮的着色 */
    public void setBarImageTintColor(@ColorInt int color) {
        // Stored so later buttons get it too; items with their own mTintColor keep that color,
        // because applyState prefers it.
        mImageTintColor = color;
        for (BarItem item : mLeftItems) {
            item.applyState(mImageTintColor);
        }
        for (BarItem item : mRightItems) {
            item.applyState(mImageTintColor);
        }
    }

    /** 左侧第 index 个按钮的颜色(图片着色或文字颜色) */
    public void setLeftButtonTintColor(int index, @ColorInt int color) {
        setItemTint(mLeftItems, index, color);
    }

    public void setRightButtonTintColor(int index, @ColorInt int color) {
        setItemTint(mRightItems, index, color);
    }

    private void setItemTint(List<BarItem> items, int index, int color) {
        BarItem item = getItem(items, index);
        if (item != null) {
            item.mTintColor = color;
            item.applyState(mImageTintColor);
        }
    }

    @Nullable
    private static BarItem getItem(List<BarItem> items, int index) {
        // Negative or too-large indexes give null instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    private void addItem(LinearLayout parent, List<BarItem> items, BarItem item) {
        // The item is recorded even when no parent layout exists yet.
        items.add(item);
        if (parent != null) {
            parent.addView(item.createView(parent.getContext(), mTitleColor, mImageTintColor));
        }
    }

    private void rebuildButtons(LinearLayout parent, List<BarItem> items) {
        if (parent == null) {
            return;
        }
        parent.removeAllViews();
        for (BarItem item : items) {
            parent.addView(item.createView(parent.getContext(), mTitleColor, mImageTintColor));
        }
    }

    /** 标题栏上的一个按钮 */
    private static final class BarItem {
        /**
         * Decide which kind of view createView builds and how applyState colors it.
         */
        static final int TYPE_IMAGE = 0;
        static final int TYPE_TEXT = 1;
        static final int TYPE_CUSTOM = 2;

        final int mType;
        final int mResId;
        final CharSequence mText;
        final View mCustomView;
        final View.OnClickListener mListener;
        /**
         * Null until set for this button; when set, it wins over the shared image tint.
         */
        Integer mTintColor;
        boolean mBadgeVisible;

        /**
         * Point to the views from the latest createView; before the first build, applyState leaves
         * them untouched.
         */
        private View mContentView;
        private View mBadgeView;

        private BarItem(int type, int resId, CharSequence text, View custom, View.OnClickListener listener) {
            mType = type;
            mResId = resId;
            mText = text;
            mCustomView = custom;
            mListener = listener;
        }

        static BarItem image(int resId, View.OnClickListener listener) {
            return new BarItem(TYPE_IMAGE, resId, null, null, listener);
        }

        static BarItem text(int resId, CharSequence text, View.OnClickListener listener) {
            return new BarItem(TYPE_TEXT, resId, text, null, listener);
        }

        static BarItem custom(View view, View.OnClickListener listener) {
            return new BarItem(TYPE_CUSTOM, 0, null, view, listener);
        }

        View createView(Context context, int textColor, Integer imageTint) {
            int barSize = ThemeManager.getDimens(R.dimen.fmwk_control_bar_size);
            FrameLayout frame = new FrameLayout(context);
            if (mType == TYPE_IMAGE) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(mResId);
                // Image buttons are square, barSize by barSize, with the image centred and not
                // scaled.
                frame.addView(image, new FrameLayout.LayoutParams(barSize, barSize));
                mContentView = image;
            } else if (mType == TYPE_TEXT) {
                TextView text = new TextView(context);
                text.setText(mText);
                text.setTextColor(textColor);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                text.setGravity(Gravity.CENTER);
                // For a 48 px bar this gives 12 px of padding on each side.
                int padding = barSize / 4;
                text.setPadding(padding, 0, padding, 0);
                frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barSize));
                mContentView = text;
            } else {
                // A view can have only one parent, so the custom view is detached first; this also
                // lets rebuildButtons reuse the same view.
                ViewGroup oldParent = (ViewGroup) mCustomView.getParent();
                if (oldParent != null) {
                    oldParent.removeView(mCustomView);
                }
                frame.addView(mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barSize));
                mContentView = mCustomView;
            }
            // 圆点提示, 在按钮右上角
            mBadgeView = new View(context);
            mBadgeView.setBackgroundResource(R.drawable.fmwk_shape_bar_badge);
            // For a 48 px bar the dot is 8 px square, placed 12 px from the top and 8 px from the
            // end edge.
            int badgeSize = barSize / 6;
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(badgeSize, badgeSize,
                    Gravity.TOP | Gravity.END);
            badgeParams.topMargin = barSize / 4;
            badgeParams.rightMargin = barSize / 6;
            frame.addView(mBadgeView, badgeParams);

            // The tag is the image or string resource id; custom buttons and buttons built from a
            // plain String have id 0 and get no tag.
            if (mResId != 0) {
                frame.setTag(mResId);
            }
            frame.setOnClickListener(mListener);
            frame.setClickable(mListener != null);
            frame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barSize));
            // Applies the badge and tint right away, so values set before the view existed take
            // effect.
            applyState(imageTint);
            return frame;
        }

        void applyState(Integer imageTint) {
            if (mBadgeView != null) {
                mBadgeView.setVisibility(mBadgeVisible ? View.VISIBLE : View.GONE);
            }
            // The per-button tint comes first, then the shared one; with neither, only the badge
            // visibility is updated.
            Integer tint = mTintColor != null ? mTintColor : imageTint;
            if (tint == null) {
                return;
            }
            // Any ImageView content, including a custom ImageView, takes either tint; text buttons
            // change color only for their own mTintColor, so the shared image tint never recolors
            // text.
            if (mContentView instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) mContentView, ColorStateList.valueOf(tint));
            } else if (mType == TYPE_TEXT && mContentView instanceof TextView && mTintColor != null) {
                ((TextView) mContentView).setTextColor(mTintColor);
            }
        }
    }
}
