/*
 * Builds a bottom-anchored dialog whose content is a vertical column: an optional title, a list of
 * single-line clickable text rows, an optional cancel row, and a transparent spacer. Callers fill
 * a Builder. Its build() packs the title, texts and colors into the argument Bundle through
 * newInstance, then applies the title color, cancel text, cancel color and listener through
 * setters. initArguments copies the Bundle back into fields only where they are still empty.
 * getContentView adds the rows in the order title, items, cancel, spacer, choosing corner flags
 * per row so the rows form rounded groups. Show and hide slide the view vertically by its own
 * height over 300 ms.
 */
package com.galmevo.view.dialog.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个条形区域弹出窗口用于展示一组选项。
 * <p>顶部为标题，底部为取消按钮。</p>
 *
 */
public class StripDialogFragment extends BaseDialogFragment {
    /**
     * Bundle keys for the title, item texts and item colors. newInstance writes them and
     * initArguments reads them back, so both sides must use the same key.
     */
    private static final String KEY_TITLE = "key.sdf.title";
    private static final String KEY_ITEMS = "key.sdf.items";
    private static final String KEY_COLORS = "key.sdf.colors";

    /**
     * 条形区域
     */
    private LinearLayout mLlCItems = null;
    /**
     * true展示取消按钮 false不展示
     */
    private boolean mShowCancel = true;
    /**
     * 条目文字数组
     */
    private String[] mItems = null;
    /**
     * 条目文字颜色数据
     */
    private int[] mItemColors = null;
    /**
     * 条目默认的文字颜色。当{@link #mItems}不为null而{@link #mItemColors}
     * 为null时使用该颜色
     */
    private int mTextColor = 0;
    /**
     * 标题文字颜色
     */
    private int mTitleColor = 0;
    /**
     * 文字大小
     */
    private int mTextSize = 18;
    /**
     * 标题文字内容
     */
    private String mTextTitle = null;
    /**
     * 条目高度
     */
    private int mItemHeight = 0;
    /**
     * 条目点击监听器
     */
    private OnItemClickListener mItemClickListener = null;
    /**
     * 取消文字颜色
     */
    private int mCancelColor = 0;
    /**
     * 取消按钮的文字
     */
    private String mTextCancel = null;
    /**
     * 未按下状态背景颜色
     */
    private int mColorNormal = 0;
    /**
     * 按下状态背景颜色
     */
    private int mColorPress = 0;

    /**
     * Seeds theme defaults: the item text color, the row height, the localized cancel label, and a
     * cancel color that falls back to 0x33000000 when the theme lookup has no value. It also
     * anchors the content to the bottom with auto padding of the fmwk_dimen_10 size.
     */
    public StripDialogFragment() {
        mTextColor = ThemeManager.getColor(R.color.bsvw_strip_text);
        mItemHeight = ThemeManager.getDimens(R.dimen.fmwk_dimen_48);

        mTextCancel = ThemeManager.getString(R.string.common_cancel);
        mCancelColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_dialog_title, 0x33000000);

        setContentGravity(Gravity.BOTTOM);
        setAutoPadding(true);
        setAutoPaddingPx(ThemeManager.getDimens(R.dimen.fmwk_dimen_10));
    }


    /**
     * DialogFragment 实例化方法。
     * <p>该方法不允许在外部调用。外部使用{@link Builder#build()}方法来实例化</p>
     *
     * @param title 标题
     * @param items 条目文字
     * @param itemColors 条目文字颜色
     * @return 实例化的DialogFragment对象
     */
    static StripDialogFragment newInstance(String title, String[] items, int[] itemColors) {
        StripDialogFragment dialog = new StripDialogFragment();
        Bundle args = new Bundle();
        // Null or empty values are left out of the Bundle, so initArguments reads null for them
        // and the title row or item rows are simply not built.
        if (!TextUtils.isEmpty(title)) {
            args.putString(KEY_TITLE, title);
        }
        if (items != null && items.length > 0) {
            args.putStringArray(KEY_ITEMS, items);
        }
        if (itemColors != null && itemColors.length > 0) {
            args.putIntArray(KEY_COLORS, itemColors);
        }
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();

        // The title color, normal background and pressed background come from the theme, with
        // fallbacks 0x99000000, white and 0x99ffffff. Every row background built in getContentView
        // uses these values.
        mTitleColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_dialog_title, 0x99000000);
        mColorNormal = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_dialog_background, Color.WHITE);
        mColorPress = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_state_press, 0x99ffffff);
    }

    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        // Fields take Bundle values only while they are still null or empty, so a value already
        // set on the instance wins over the argument.
        if (mItems == null || mItems.length == 0) {
            mItems = args.getStringArray(KEY_ITEMS);
        }
        if (mItemColors == null || mItemColors.length == 0) {
            mItemColors = args.getIntArray(KEY_COLORS);
        }
        // 设置了标题,则不从外部获取
        if (TextUtils.isEmpty(mTextTitle)) {
            mTextTitle = args.getString(KEY_TITLE);
        }
        return true;
    }

    @Override
    protected Animation getShowAnimation() {
        // Moves from one full own height below (a Y start of 1.0 relative to self) to the resting
        // position. setFillAfter keeps the end position once the 300 ms run finishes.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        return animation;
    }

    @Override
    protected Animation getHideAnimation() {
        // Mirror of the show animation: it moves from rest down by the view's own height, and
        // fill-after keeps it there when the 300 ms slide ends.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        return animation;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // The container is created anew on each call and stored in mLlCItems, which the prepareTo
        // methods append to. Their call order fixes the vertical order of the rows.
        mLlCItems = new LinearLayout(getContext());
        mLlCItems.setOrientation(LinearLayout.VERTICAL);

        prepareToTitle();

        prepareToItems();

        prepareToCancel();

        // 在底部添加空白区域
        View space = new View(getContext());
        // The spacer is a transparent strip of fmwk_dimen_5 height added after every other row.
        space.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, ThemeManager.getDimens(R.dimen.fmwk_dimen_5));
        mLlCItems.addView(space, spaceParams);

        return mLlCItems;
    }

    /**
     * 创建一个具有默认样式的TextView
     * @return 创建的TextView
     */
    private TextView createDefaultTextView() {
        // Shared row template: one line, ellipsized at the end, centered text. It is made
        // clickable, which lets the background selector show its pressed state. It uses the
        // application context from ShareData rather than the fragment's context.
        TextView textView = new TextView(ShareData.sAppContext);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setClickable(true);
        return textView;
    }

    /**
     * 准备条目数据
     */
    private void prepareToItems() {
        // No item rows are added when the list is null or empty; the title and cancel rows are
        // still built.
        if (mItems == null || mItems.length <= 0) {
            return;
        }

        for (int i=0; i<mItems.length; ++i) {
            TextView tvItem = createDefaultTextView();
            tvItem.setText(mItems[i]);
            // 设置颜色
            if (mItemColors == null || i >= mItemColors.length) {
                tvItem.setTextColor(mTextColor);
            } else {
                tvItem.setTextColor(mItemColors[i]);
            }
            tvItem.setTextSize(mTextSize);

            // 设置背景选择器
            if (TextUtils.isEmpty(mTextTitle) && mItems.length == 1) {
                tvItem.setBackgroundDrawable(UiUtils.View.createNormalSelector(mColorNormal, mColorPress, true, true, true, true));

            } else if (TextUtils.isEmpty(mTextTitle) && i == 0) {
                tvItem.setBackgroundDrawable(UiUtils.View.createNormalSelector(mColorNormal, mColorPress, true, true, false, false));

            } else if (i == mItems.length-1) { // 最后一行
                tvItem.setBackgroundDrawable(UiUtils.View.createNormalSelector(mColorNormal, mColorPress, false, false, true, true));

            } else {
                tvItem.setBackgroundDrawable(UiUtils.View.createNormalSelector(mColorNormal, mColorPress, false, false, false, false));
            }

            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
            mLlCItems.addView(tvItem, itemParams);

            // Separators go only between item rows. The last item is followed directly by the
            // cancel row and its top margin.
            if (i != mItems.length-1) { // 不是最后一行
                addSepLineToView(mLlCItems);
            }

            // The listener is read while the view is being built, so setItemClickListener must run
            // before getContentView for the rows to respond. A click reports the row's displayed
            // text rather than its index and then dismisses, so two rows with the same text look
            // the same to the listener.
            if (mItemClickListener != null) {
                tvItem.setClickable(true);
                tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView tvItem = (TextView)v;
                        mItemClickListener.onItemClick(tvItem.getText().toString());
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * 准备底部 取消按钮
     */
    private void prepareToCancel() {
        // The cancel row stands on its own with all four corner flags set and a top margin of
        // fmwk_dimen_5. It only dismisses the dialog and never calls mItemClickListener.
        if (mShowCancel) {
            TextView tvCancel = createDefaultTextView();
            tvCancel.setText(mTextCancel);

            tvCancel.setBackgroundDrawable(UiUtils.View.createNormalSelector(mColorNormal, mColorPress, true, true, true, true));

            tvCancel.setTextSize(mTextSize);
            tvCancel.setTextColor(mCancelColor);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
            cancelParams.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_5);
            mLlCItems.addView(tvCancel, cancelParams);
        }
    }

    /**
     * 准备标题数据
     */
    private void prepareToTitle() {
        // The title row has a plain drawable with no pressed state. With no items it is the whole
        // group and gets all four corner flags. With items it takes the first pair of flags plus a
        // separator, and the last item closes the group.
        if (!TextUtils.isEmpty(mTextTitle)) {
            TextView tvSTitle = createDefaultTextView();
            tvSTitle.setText(mTextTitle);
            tvSTitle.setTextColor(mTitleColor);
            tvSTitle.setTextSize(mTextSize);

            if (mItems == null || mItems.length == 0) {
                // 没有条目的时候,标题圆角
                tvSTitle.setBackgroundDrawable(UiUtils.View.createRectDrawable(mColorNormal, true, true, true, true));
                LinearLayout.LayoutParams stitleParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
                mLlCItems.addView(tvSTitle, stitleParams);
            } else {
                // 有条目的时候
                tvSTitle.setBackgroundDrawable(UiUtils.View.createRectDrawable(mColorNormal, true, true, false, false));
                LinearLayout.LayoutParams stitleParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
                mLlCItems.addView(tvSTitle, stitleParams);
                addSepLineToView(mLlCItems);
            }
        }
    }


    /**
     * 设置是否显示取消按钮
     * @param show true显示 false不显示,默认显示
     */
    public void setShowCancel(boolean show) {
        mShowCancel = show;
    }

    /**
     * 设置条目点击监听器
     * @param listener 监听器
     */
    public void setItemClickListener(@NonNull OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * 设置取消文字内容
     * @param text 文字内容
     */
    public void setTextCancel(String text) {
        // Null or empty text is ignored, so the themed cancel label from the constructor stays.
        // build() relies on this when setCancel was never called.
        if (!TextUtils.isEmpty(text)) {
            mTextCancel = text;
        }
    }

    /**
     * 设置取消文字颜色
     * @param color 文字颜色
     */
    public void setColorCancel(@ColorInt int color) {
        // Zero is ignored, so the Builder's unset cancel color of 0 keeps the constructor default.
        // A color value of exactly 0 cannot be chosen this way.
        if (color != 0) {
            mCancelColor = color;
        }
    }

    /**
     * 设置文字大小
     * @param size 文字大小
     */
    public void setTextSize(int size) {
        mTextSize = size;
    }

    /**
     * 设置标题内容
     * @param text 标题内容
     */
    public void setTextTitle(String text) {
        // Null or empty text is ignored, keeping any title already held.
        if (!TextUtils.isEmpty(text)) {
            mTextTitle = text;
        }
    }

    /**
     * 设置标题颜色
     * @param color 颜色值
     */
    public void setColorTitle(@ColorInt int color) {
        // Unlike the cancel color, a zero value is stored as given.
        mTitleColor = color;
    }

    /**
     * 设置默认的文字颜色。仅在设置条目文字内容情况下生效
     * @param color 默认文字颜色
     */
    public void setColorDefault(@ColorInt int color) {
        // This color is used only for rows whose index has no entry in the item color array.
        mTextColor = color;
    }

    /**
     * 条目点击监听器
     */
    public interface OnItemClickListener {
        /**
         * 条目被点击
         * @param item 被点击的条目文字内容
         */
        void onItemClick(String item);
    }

    /**
     * 文字条形框简便构造器
     */
    public static class Builder {
        /**
         * Texts and colors are kept as parallel lists with one color per text, so build produces
         * arrays of equal length.
         */
        List<String> mItemTexts = new ArrayList<>();
        List<Integer> mItemColors = new ArrayList<>();
        OnItemClickListener mClickListener;
        /**
         * The color used by addItem(String), read from the theme when the Builder is created.
         */
        int mDefColor = ThemeManager.getColor(R.color.bsvw_strip_text);
        String mTitle;
        String mCancel;
        int mTitleColor;
        int mCancelColor;

        /**
         * 设置标题文字
         * @param title 标题文字, 如果为null,则不显示标题
         * @return 构造器引用
         */
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * 设置标题文字的颜色
         * @param color 标题文字颜色
         * @return 构造器引用
         */
        public Builder setTitleColor(@ColorInt int color) {
            mTitleColor = color;
            return this;
        }

        /**
         * 设置取消文字
         * @param cancel 取消文字,如果为null则使用默认文字
         * @return 构造器引用
         */
        public Builder setCancel(String cancel) {
            mCancel = cancel;
            return this;
        }

        /**
         * 设置取消文字颜色
         * @param color 取消文字颜色
         * @return 构造器引用
         */
        public Builder setCancelColor(@ColorInt int color) {
            mCancelColor = color;
            return this;
        }

        /**
         * 添加条目的文字内容, 使用默认文字颜色
         * @param itemText 需要显示的条目文字内容
         * @return 构造器引用
         */
        public Builder addItem(String itemText) {
            // A null text is dropped without adding a color, which keeps both lists aligned.
            if (itemText == null) {
                return this;
            }
            addItem(itemText, mDefColor);
            return this;
        }

        /**
         * 添加条目的文字内容和条目的文字颜色
         * @param itemText 需要显示的条目文字内容
         * @param itemColor 条目的文字颜色
         * @return 构造器引用
         */
        public Builder addItem(String itemText, @ColorInt int itemColor) {
            if (itemText == null) {
                return this;
            }
            mItemTexts.add(itemText);
            mItemColors.add(itemColor);
            return this;
        }

        /**
         * 设置条目点击监听器
         * @param listener 监听器
         * @return 构造器引用
         */
        public Builder setItemClickListener(@NonNull OnItemClickListener listener) {
            mClickListener = listener;
            return this;
        }

        /**
         * 使用当前参数构造一个文字条形框实例
         * @return 文字条形框实例
         */
        public StripDialogFragment build() {
            // The lists become arrays for newInstance, which stores each array only when it is
            // non-empty.
            String[] items = SysUtils.Arrays.toArray(mItemTexts);
            int[] colors = SysUtils.Arrays.toArray(mItemColors, int[].class);

            StripDialogFragment dialog = StripDialogFragment.newInstance(mTitle, items, colors);
            // These four values go straight into fields rather than the Bundle.
            dialog.setColorTitle(mTitleColor);
            dialog.setTextCancel(mCancel);
            dialog.setColorCancel(mCancelColor);
            dialog.setItemClickListener(mClickListener);
            return dialog;
        }
    }
}
