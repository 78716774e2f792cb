/*
 * Shows a dialog with a title, a message and three buttons, and reports which button was pressed.
 * The setters only store the title, message and button text ids in fields. getContentView reads
 * those fields once, when it inflates the layout, and also gives the root a themed background.
 * Values set after the view is built therefore do not change what is shown. Each button click goes
 * through onClick to the single TripleItemClickListener, along with the button's index 0, 1 or 2.
 */
package com.galmevo.mnwk.ui.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mnwk.R;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;

/**
 * 三个item的dialog
 *
 */
public class TripleItemDialog extends BaseDialogFragment implements View
        .OnClickListener {

    /**
     * These indexes are passed as the second argument of itemClickListener, one per button in the
     * order btn0, btn1, btn2.
     */
    public static final int SF_ITEM_IDX0 = 0;
    public static final int SF_ITEM_IDX1 = 1;
    public static final int SF_ITEM_IDX2 = 2;


    /**
     * Defaults to empty strings so that getContentView can call setText even when no title or
     * message was set.
     */
    private String mTitle = "";
    private String mMsg = "";

    private TextView mTvTitle;
    private TextView mTvMsg;
    private Button mBtnItem0;
    private Button mBtnItem1;
    private Button mBtnItem2;
    /**
     * Holds three string resource ids for the buttons, or null to keep the layout's own button
     * text; setItemText only ever stores an array of length exactly 3.
     */
    private int[] mBtnItemStrs;

    /**
     * When this is null, onClick returns without doing anything, so clicks are dropped.
     */
    private TripleItemClickListener mItemClickListener;

    /** 创建一个三个item的对话框 */
    public static TripleItemDialog buildItemDialog() {
        return new TripleItemDialog();
    }

    /**
     * Returns true without reading the bundle; all content comes from the setters instead.
     */
    @Override
    protected boolean initArguments(@NonNull Bundle arguments) {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.mnwk_dialog_simple_triple_action, container, false);

        mTvTitle = (TextView) root.findViewById(R.id.dialog_tv_title);
        mTvMsg = (TextView) root.findViewById(R.id.dialog_tv_msg);

        mBtnItem0 = (Button) root.findViewById(R.id.dialog_item_btn0);
        mBtnItem1 = (Button) root.findViewById(R.id.dialog_item_btn1);
        mBtnItem2 = (Button) root.findViewById(R.id.dialog_item_btn2);
        mBtnItem0.setOnClickListener(this);
        mBtnItem1.setOnClickListener(this);
        mBtnItem2.setOnClickListener(this);

        // 如果mBtnItemStrs不为空，代表有预设值，需要设置下
        if (null != mBtnItemStrs){
            // Indexes 0 to 2 cannot go out of range, because a non-null array always has length 3.
            mBtnItem0.setText(mBtnItemStrs[0]);
            mBtnItem1.setText(mBtnItemStrs[1]);
            mBtnItem2.setText(mBtnItemStrs[2]);
        }

        mTvTitle.setText(mTitle);
        mTvMsg.setText(mMsg);

        // Looks up the dialog background color from the theme, with -1 as the fallback. That color
        // is passed twice, together with 0 and the fmwk_dimen_8 dimension, to build the root's
        // background drawable.
        int changeColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_dialog_background, -1);
        root.setBackgroundDrawable(UiUtils.View.buildShapeStrokeDrawable(changeColor,
                changeColor, 0, ThemeManager.getDimens(R.dimen.fmwk_dimen_8)));
        return root;
    }

    /**
     * 设置对话框每个item的点击监听
     *
     * @param l item的点击监听
     */
    public void setItemClickListener(TripleItemClickListener l) {
        mItemClickListener = l;
    }

    @Override
    public void setTitle(@NonNull String title) {
        // Only stores the text; it reaches mTvTitle when getContentView runs.
        this.mTitle = title;
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // Resolves the resource to a string right away, through ThemeManager.
        this.mTitle = ThemeManager.getString(titleId);
    }

    /**
     * 设置消息正文
     *
     * @param msg
     */
    public void setMsg(@NonNull String msg) {
        this.mMsg = msg;
    }

    /**
     * 设置消息正文
     *
     * @param msgId
     */
    public void setMsg(@StringRes int msgId) {
        this.mMsg = ThemeManager.getString(msgId);
    }

    /**
     * Any call with other than exactly three ids is ignored and leaves the earlier value in place.
     * For example, setItemText(a, b), or a call with no arguments (an empty array), changes
     * nothing.
     */
    public void setItemText(@StringRes int... strIds){
        if (null == strIds || strIds.length != 3) return;

        mBtnItemStrs = strIds;
    }

    @Override
    public void onClick(View v) {
        // The null check comes after reading the id, so a missing listener discards every click.
        int id = v.getId();
        if (mItemClickListener == null)
            return;

        // A click from a view whose id is not one of the three buttons falls through and is
        // ignored.
        if (id == R.id.dialog_item_btn0) {
            mItemClickListener.itemClickListener(this, SF_ITEM_IDX0);
        } else if (id == R.id.dialog_item_btn1) {
            mItemClickListener.itemClickListener(this, SF_ITEM_IDX1);
        } else if (id == R.id.dialog_item_btn2) {
            mItemClickListener.itemClickListener(this, SF_ITEM_IDX2);
        }
    }

    // ========================================== 内部类 start =======================================

    /**
     * 对话框每个item的点击回调
     */
    public interface TripleItemClickListener {
        /**
         * 点击回调
         *
         * @param dialog
         * @param which
         */
        void itemClickListener(TripleItemDialog dialog, int which);
    }

    // =========================================== 内部类 end =======================================
}
