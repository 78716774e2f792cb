/*
 * Holds one row of a detection report (title, optional description, spinner flag, child flag) and
 * binds it into the row layout through its nested holder. On each bind the holder sets the title,
 * hides the description view when the description is empty, and shows the progress bar only when
 * mShowPgb is set. For child rows it draws its own divider, indented from the row's left edge by a
 * theme dimension. Top-level rows, or a holder with no bound data, fall back to the base
 * decoration.
 */
package com.galmevo.aprivate.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevo.aprivate.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 检测报告数据实体以及对应的视图持有者
 */
public class DetectItemData extends BaseHolderData {

    /** 项目文本 */
    public String mText;
    /** 描述信息 */
    public String mDesc;
    /** 是否显示加载动画 */
    public boolean mShowPgb;
    /** 是否为子项目, 用于决定分割线是否缩进 */
    public boolean mChildItem;

    /**
     * Leaves every field at its default: null text and description, no progress bar, not a child.
     */
    public DetectItemData() {
    }

    /**
     * No progress bar, so ("A", "B") gives text A, description B and a hidden spinner.
     */
    public DetectItemData(String text, String desc) {
        this(text, desc, false);
    }

    /**
     * Leaves the description null, so the holder hides the description view for this row.
     */
    public DetectItemData(String text, boolean showPgb) {
        this(text, null, showPgb);
    }

    /**
     * Same argument types as the (String, String, boolean) overload in a different order; here the
     * boolean marks a child row and the spinner stays off.
     */
    public DetectItemData(String text, boolean childItem, String desc) {
        this(text, desc, false);
        this.mChildItem = childItem;
    }

    /**
     * The other constructors with arguments delegate here; it never sets mChildItem, so that stays
     * false unless the child overload sets it afterwards.
     */
    public DetectItemData(String text, String desc, boolean showPgb) {
        mText = text;
        mDesc = desc;
        mShowPgb = showPgb;
    }

    @Override
    public int getLayoutId() {
        return R.layout.priv_item_detect_item;
    }

    public static final class DetectItemHolder extends BaseHolder<DetectItemData> {

        private TextView mTxtTitle;
        private TextView mTxtDesc;
        private ProgressBar mPgbProgress;

        public DetectItemHolder(View itemView) {
            super(itemView);
            mTxtTitle = findViewById(R.id.txt_item_title);
            mTxtDesc = findViewById(R.id.txt_item_desc);
            mPgbProgress = findViewById(R.id.pgb_item_progress);
        }

        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int childIndex, Paint paint) {
            // With no bound data, or for a top-level row, the base class decides the divider.
            DetectItemData data = getBindData();
            if (data == null || !data.mChildItem) {
                return super.drawDecoration(c, parent, childIndex, paint);
            }

            final View child = parent.getChildAt(childIndex);

            // The left end is shifted right by the theme dimension so child dividers look
            // indented, while the right end stays at the row's right edge.
            float dividerLeft = child.getLeft() + ThemeManager.getDimens(R.dimen.fmwk_dimen_20);
            int dividerRight = child.getRight();
            int dividerTop = child.getBottom();
            // Adding half the stroke width puts the whole line below the row: a bottom of 100 with
            // a 2-pixel stroke gives y 101, so the line covers 100 to 102.
            final float dividerY = dividerTop + paint.getStrokeWidth() / 2;

            c.drawLine(dividerLeft, dividerY, dividerRight, dividerY, paint);
            return true;
        }

        @Override
        public void onBindView(DetectItemData data, int position) {
            super.onBindView(data, position);

            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.mText));
            // An empty description removes the view from the layout (GONE) rather than leaving a
            // blank line.
            if (SysUtils.Text.isEmpty(data.mDesc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(data.mDesc);
            }

            // Visibility is set in both branches because holders are reused, so a spinner shown
            // for an earlier row would otherwise stay visible.
            if (data.mShowPgb) {
                mPgbProgress.setVisibility(View.VISIBLE);
            } else {
                mPgbProgress.setVisibility(View.GONE);
            }
        }
    }
}
