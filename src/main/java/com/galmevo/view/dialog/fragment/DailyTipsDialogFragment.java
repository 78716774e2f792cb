/*
 * Shows a dialog with a message, two action buttons and a cancel button. The message can be set
 * before or after the view exists: setMessage stores it and pushes it to mTvMsg only once that
 * view is bound, and getContentView applies the stored value again. Each action button runs its
 * optional callback and then dismisses, while cancel only dismisses.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.R;

/**
 *  每日一语
 */
public class DailyTipsDialogFragment extends BaseDialogFragment implements View.OnClickListener{
    private View mRoot;
    private TextView mTvMsg;
    private Button mBtnPriv, mBtnNegat;
    private String mMsg;
    private View.OnClickListener mPrivClick, mNegatvClick;

    /**
     * An empty bundle is enough, since initArguments reads nothing from it.
     */
    static DailyTipsDialogFragment newInstance(){
        DailyTipsDialogFragment dialogFragment = new DailyTipsDialogFragment();
        dialogFragment.setArguments(new Bundle());
        return dialogFragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so container only provides layout params and the base class
        // places the view.
        mRoot = inflater.inflate(R.layout.bsvw_dialog_fragment_tips, container, false);
        mTvMsg = mRoot.findViewById(R.id.tv_msg);
        mBtnPriv = mRoot.findViewById(R.id.btn_priv);
        mBtnNegat = mRoot.findViewById(R.id.btn_negat);
        mRoot.findViewById(R.id.btn_cancel)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBtnNegat.setOnClickListener(this);
        mBtnPriv.setOnClickListener(this);
        setMsg();
        return mRoot;
    }

    private void setMsg() {
        if(mTvMsg != null){
            // A null message shows as empty text rather than clearing nothing.
            mTvMsg.setText(mMsg == null ? "" : mMsg);
        }
    }

    public void setMessage(String message) {
        mMsg = message;
        setMsg() ;
    }

    public void setPositvClick(View.OnClickListener clck){
        mPrivClick = clck;
    }

    public void setNegatvClick(View.OnClickListener clck){
        mNegatvClick = clck;
    }

    @Override
    public void onClick(View v) {
        if(v == mBtnPriv){
            if(mPrivClick != null)mPrivClick.onClick(v);
        }else if(v == mBtnNegat){
            if(mNegatvClick != null)mNegatvClick.onClick(v);
        }
        // Dismissal follows the callback for both buttons. Callbacks are looked up at click time,
        // so ones set after the dialog is shown still apply.
        dismiss();
    }

    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        // Always accepts, because the dialog has no required arguments.
        return true;
    }
}
