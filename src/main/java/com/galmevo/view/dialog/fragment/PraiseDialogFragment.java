/*
 * Shows a centered rating prompt with three buttons and reports which one was pressed as an
 * integer code. In getContentView, one shared View.OnClickListener is attached to all three
 * buttons. It maps the clicked view id to INDEX_NEXT, INDEX_COMPLAINTS or INDEX_ENCOURAGE and
 * forwards that code to the OnItemClickListener set through setOnItemClickListener.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.R;

/**
 * 好评弹窗样式。
 */
public final class PraiseDialogFragment extends BaseDialogFragment {
    /**
     * The three codes are 1, 2 and 3, one per button.
     */
    public interface OnItemClickListener {
        /** 马上好评 */
        int INDEX_NEXT = 1;
        /** 我有抱怨 */
        int INDEX_COMPLAINTS = 2;
        /** 残忍拒绝 */
        int INDEX_ENCOURAGE = 3;

        /**
         * 单项选择时事件回调
         *
         * @param btn 不同的{@link #INDEX_NEXT},{@link #INDEX_COMPLAINTS},{@link #INDEX_ENCOURAGE}
         */
        void onItemClick(int btn);
    }

    private OnItemClickListener mOnItemClickListener = null;
    /**
     * The outer listener is read at click time, so it may be set before or after the view is
     * built. If none is set, clicks are ignored, and a view with any other id falls through every
     * branch and does nothing.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.bsvw_btn_dialog_next) {
                // 好评
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(OnItemClickListener.INDEX_NEXT);
                }
            } else if (viewId == R.id.bsvw_btn_dialog_complaints) {
                // 抱怨
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(OnItemClickListener.INDEX_COMPLAINTS);
                }
            } else if (viewId == R.id.bsvw_btn_dialog_encourage) {
                // 拒绝
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(OnItemClickListener.INDEX_ENCOURAGE);
                }
            }
        }
    };

    /**
     * Creates the fragment without an arguments Bundle.
     */
    static PraiseDialogFragment newInstance() {
        return new PraiseDialogFragment();
    }

    /**
     * Defaults are centered content, automatic layout and padding from the base class, and touches
     * that do not cancel the dialog.
     */
    public PraiseDialogFragment() {
        super();
        // 设置默认配置
        setContentGravity(Gravity.CENTER);
        // 自动处理布局
        setAutoHandleLayout(true);
        // 设置自动内边距
        setAutoPadding(true);
        // 默认禁止触屏取消弹窗
        setTouchCancelEnable(false);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // All three buttons share mItemClickListener, which tells them apart by view id.
        View view = inflater.inflate(R.layout.bsvw_dialog_fragment_praise, container, false);

        view.findViewById(R.id.bsvw_btn_dialog_next).setOnClickListener(mItemClickListener);
        view.findViewById(R.id.bsvw_btn_dialog_complaints).setOnClickListener(mItemClickListener);
        view.findViewById(R.id.bsvw_btn_dialog_encourage).setOnClickListener(mItemClickListener);
        return view;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        return true;
    }

    /**
     * 设置单项选择时事件回调
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        // Can be replaced at any time; the next click uses whichever listener is set then.
        mOnItemClickListener = l;
    }
}
