/*
 * A single tab cell that inflates its own layout into this FrameLayout and keeps handles to the
 * content group, background image, line view, tinted icon and label. Instances come only from
 * build, since the constructor is private. build applies icon, text, visibility and background in
 * one call. The icon id and text string are stored beside the views so that isTabText and
 * isThisTab can compare tabs by content.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * tab选项布局
 *
 */
public final class TabItemLayout extends FrameLayout {

    private ViewGroup mTabContent;
    private FreeTintImageView mIcon;
    private TextView mText;
    private ImageView mIvBg;
    private View mViewLine;
    /**
     * Last icon id applied through setIcon; 0 until one is set.
     */
    private int mIconRes;
    /**
     * Last non-null text applied; it stays null if no text was ever set, and the comparison
     * methods rely on that.
     */
    private String mTextStr;
    /**
     * Position assigned through setIndex; 0 until then.
     */
    private int mIndex;

    private TabItemLayout(Context context) {
        super(context);
        // Inflates with this as root, so the layout's children become children of this frame and
        // the lookups below find them.
        inflate(getContext(), R.layout.fmwk_layout_tab_item, this);
        mTabContent = (ViewGroup) findViewById(R.id.fmwk_tab_content);
        mIvBg = (ImageView) findViewById(R.id.fmwk_tab_item_bg);
        mViewLine = findViewById(R.id.fmwk_tab_line);
        mIcon = (FreeTintImageView) findViewById(android.R.id.icon);
        mText = (TextView) findViewById(android.R.id.text1);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is forwarded to the content group so its selected-state resources react. super
        // is not called, so this frame's own selected flag is not changed here.
        mTabContent.setSelected(selected);
    }

    /**
     * 设置Tab的图标
     *
     * @param resId
     *            为0时不做改变
     */
    public void setIcon(@DrawableRes int resId) {
        // A 0 id is ignored, so the previous icon and mIconRes stay as they were.
        if (resId == 0) {
            return;
        }
        mIcon.setImageResource(resId);
        mIconRes = resId;
    }

    /**
     * 设置Tab的文字
     *
     * @param text
     *            为NULL时不做改变
     */
    public void setText(@Nullable String text) {
        // Null keeps the current text, while an empty string is accepted and stored.
        if (text == null) {
            return;
        }
        mText.setText(text);
        mTextStr = text;
    }

    /**
     * 设置文字是否可见
     */
    public void setTextVisible(boolean visible) {
        mText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置图标是否可见
     */
    public void setIconVisible(boolean visible) {
        mIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 获得Tab的图标
     *
     * @return 此Tab的图标
     */
    public int getIconRes() {
        return mIconRes;
    }

    /**
     * 获得Tab的文字
     *
     * @return NULL or text
     */
    public String getText() {
        return mTextStr;
    }

    /**
     * 判断字符串是否是本Tab的文字
     *
     * @param textId
     *            tab文字对应的ID
     * @return TRUE OR FALSE
     */
    public boolean isTabText(@StringRes int textId) {
        // Id 0 matches only a tab that never had text; any other id is resolved and compared with
        // the stored text.
        if (textId == 0) {
            return getText() == null;
        }
        return ThemeManager.getString(textId).equals(getText());
    }

    /**
     * 判断另一个Tab是否和自己是一样的
     *
     * @param others
     *            另一个Tab
     * @return TRUE OR FALSE
     */
    public boolean isThisTab(@NonNull TabItemLayout others) {
        // Tabs match when their icon ids are equal and their texts are equal and non-null; two
        // tabs without text never match, even with the same icon.
        return mIconRes == others.getIconRes() && getText() != null
                && getText().equals(others.getText());
    }

    /**
     * 设置Tab的脚标
     *
     * @param badgeText
     *            NULL代表不显示
     */
    public void setBadgeText(String badgeText) {
        mIcon.setBadgeText(badgeText);
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Package-level, so only code in this package assigns positions.
     */
    void setIndex(int index) {
        mIndex = index;
    }

    /**
     * 设置Tab的颜色
     *
     * @param colors
     *            颜色
     */
    public void setColorStateList(@NonNull ColorStateList colors) {
        // One list drives both icon tint and text color, so both follow the same states.
        mIcon.setTintColor(colors);
        mText.setTextColor(colors);
    }

    public void setLineColor(@ColorInt int color) {
        mViewLine.setBackgroundColor(color);
    }

    public void setImageBackground(@DrawableRes int resId) {
        // 0 leaves the background from the layout unchanged.
        if (resId == 0) {
            return;
        }
        mIvBg.setImageResource(resId);
    }

    /**
     * 创建一个Tab View
     *
     * @param context
     *            context
     * @param iconRes
     *            图标，为0时不设置，设置后将自动Visible
     * @param textRes
     *            文字，为0时不设置
     * @param textVisible
     *            TRUE or FALSE
     * @param bgRes
     *            背景
     */
    public static TabItemLayout build(@NonNull Context context, @DrawableRes int iconRes,
            @StringRes int textRes, boolean textVisible, @DrawableRes int bgRes) {
        TabItemLayout item = new TabItemLayout(context);
        // Icon visibility is always set explicitly: shown for a non-zero id, hidden otherwise.
        if (iconRes != 0) {
            item.setIcon(iconRes);
            item.setIconVisible(true);
        } else {
            item.setIconVisible(false);
        }
        if (textRes != 0) {
            // With textRes 0 the text stays null, so isTabText(0) returns true for this tab.
            item.setText(ThemeManager.getString(textRes));
        }
        // Text visibility follows textVisible whether or not any text was set.
        item.setTextVisible(textVisible);
        if (bgRes != 0) {
            item.setImageBackground(bgRes);
        }
        return item;
    }

}
