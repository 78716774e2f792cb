/*
 * Shows a list row with an icon, a title, a description and a check image driven by a three-valued
 * CheckState, and implements ICheckStateSet so other code can set and read that state. The holder
 * takes the icon from a path through BitmapUtil or else from a resource id, applies an optional
 * tint and a circle background built from two colours, and sets the check image's level from the
 * state. Taps on the check image, and on the row when the data has no item click listener, go to
 * onCheckClick. When a check listener exists, onCheckClick hands the tap to it; otherwise it flips
 * the state itself and calls notifyDataChanged. A shared comparator sorts rows by title.
 */
package com.galmevo.view.recyview.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.bitmap.BitmapUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimpleCheckStateData extends BaseHolderData implements ICheckStateSet {
    /**
     * Holds no state of its own, so one instance is shared by every call to sort.
     */
    private static SimpleCheckStateDataComparator sInstance = new SimpleCheckStateDataComparator();
    /**
     * Default checked and unchecked circle colours that buildIconBg uses.
     */
    private static final int DEF_CHECKED_COLOR = 0xffeda011;
    private static final int DEF_UNCHECKED_COLOR = 0xfff4c670;

    public String mIconPath;
    /**
     * Used only when mIconPath is null. With 0 as well, the icon keeps whatever image it already
     * had.
     */
    public int mIconRes;
    public String mTitle;
    public String mDesc;
    public int mCheckedColor = DEF_CHECKED_COLOR;
    public int mUncheckedColor = DEF_UNCHECKED_COLOR;
    /**
     * A value of 0 clears any colour filter on bind instead of tinting.
     */
    public int mIconTintColor = Color.WHITE;
    /**
     * The circle is built only when the icon view has no background yet. A reused view therefore
     * keeps the circle, and its colours, from the first item bound to it.
     */
    public boolean mShowCircleBg = true;

    /**
     * Package-private and starts unchecked. isChecked is true only for ALL_CHECKED, so HAS_CHECKED
     * counts as not checked.
     */
    CheckState mChecked = CheckState.ALL_UNCHECKED;
    public ICheckListener mCheckListener;

    @Override
    public void setChecked(@NonNull CheckState cs) {
        mChecked = cs;
    }

    @NonNull
    @Override
    public CheckState getChecked() {
        return mChecked;
    }

    public boolean isChecked() {
        return getChecked() == CheckState.ALL_CHECKED;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        mCheckListener = listener;
    }

    @Override
    public int getLayoutId() {
        // A non-zero layout id from the base class takes precedence; 0 selects this row's default
        // layout.
        int layoutId = super.getLayoutId();
        if (layoutId == 0) {
            layoutId = R.layout.bsvw_recv_item_simple_check_state;
        }
        return layoutId;
    }

    /**
     * Sorts the given list in place by title, so the list must be modifiable.
     */
    public static void sort(@NonNull List<SimpleCheckStateData> dataList) {
        Collections.sort(dataList, sInstance);
    }

    public static class SimpleCheckStateHolder extends BaseHolder<SimpleCheckStateData> {
        private ImageView mIvIcon;
        private TextView mTvTitle;
        private TextView mTvDesc;
        private ImageView mIvCheck;

        public SimpleCheckStateHolder(View itemView) {
            super(itemView);
            mIvIcon = (ImageView) findViewById(R.id.bsvw_iv_check_list_icon);
            mTvTitle = (TextView) findViewById(R.id.bsvw_tv_check_list_title);
            mTvDesc = (TextView) findViewById(R.id.bsvw_tv_check_list_desc);
            mIvCheck = (ImageView) findViewById(R.id.bsvw_iv_check_list_check);
            // The layout may omit the check image, so its click handler is attached only when the
            // view exists.
            if (mIvCheck != null) {
                mIvCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCheckClick();
                    }
                });
            }
        }

        @Override
        public void onBindView(SimpleCheckStateData data, int position) {
            super.onBindView(data, position);
            if (mIvIcon != null) {
                if (data.mShowCircleBg && mIvIcon.getBackground() == null) {
                    mIvIcon.setBackgroundDrawable(buildIconBg(data.mCheckedColor, data.mUncheckedColor));
                }
                if (data.mIconPath != null) {
                    BitmapUtil.getInstance(getContext()).display(mIvIcon, data.mIconPath);
                } else if (data.mIconRes != 0) {
                    mIvIcon.setImageResource(data.mIconRes);
                }
                if (data.mIconTintColor != 0) {
                    mIvIcon.setColorFilter(data.mIconTintColor);
                } else {
                    mIvIcon.clearColorFilter();
                }
                // Marks the icon view selected only for ALL_CHECKED, which the state-list
                // background from buildIconBg can react to.
                mIvIcon.setSelected(data.mChecked == CheckState.ALL_CHECKED);
            }
            if (mIvCheck != null) {
                // The check image shows the state through its drawable level, taken from
                // CheckState.getLevel.
                mIvCheck.setImageLevel(data.mChecked.getLevel());
            }
            if (mTvTitle != null) {
                mTvTitle.setText(data.mTitle);
            }
            if (mTvDesc != null) {
                mTvDesc.setText(data.mDesc);
            }
            // The row-tap toggle is installed only when the data carries no item click listener of
            // its own.
            if (data.mItemClickListener == null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCheckClick();
                    }
                });
            }
        }

        /**
         * With a check listener, the state is not changed here and the listener decides. Without
         * one, ALL_CHECKED becomes ALL_UNCHECKED and both other states become ALL_CHECKED; for
         * example, HAS_CHECKED becomes ALL_CHECKED.
         */
        private void onCheckClick() {
            SimpleCheckStateData data = getBindData();
            if (data != null) {
                if (data.mCheckListener != null) {
                    data.mCheckListener.onChecked(data);
                } else {
                    data.setChecked(data.getChecked() == CheckState.ALL_CHECKED
                            ? CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED);
                    data.notifyDataChanged();
                }
            }
        }

        /**
         * Makes two circles whose stroke and fill share one colour with a stroke width of 1. It
         * combines them with UiUtils into one state-list drawable for the icon background.
         */
        private Drawable buildIconBg(int checkedColor, int uncheckedColor) {
            Drawable checkedBg = UiUtils.View.buildShapeStrokeCircleDrawable(checkedColor, checkedColor, 1);
            Drawable uncheckedBg = UiUtils.View.buildShapeStrokeCircleDrawable(uncheckedColor, uncheckedColor, 1);
            return UiUtils.View.buildStateListDrawable(null, checkedBg, null, uncheckedBg);
        }
    }

    public static class SimpleCheckStateDataComparator implements Comparator<SimpleCheckStateData> {
        @Override
        public int compare(SimpleCheckStateData o1, SimpleCheckStateData o2) {
            // Compares titles only; null titles are handled as SysUtils.Text.compareTo handles
            // them.
            return SysUtils.Text.compareTo(o1.mTitle, o2.mTitle);
        }
    }
}
