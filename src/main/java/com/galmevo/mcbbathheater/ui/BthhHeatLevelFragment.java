/*
 * Shows a bottom-anchored dialog for picking one of three heat levels, stored as two flags: off is
 * both false, weak is only the first true, strong is both true. showThisDialog sets the listener
 * and the starting flags before showing, because getContentView reads them through setStatus when
 * it builds the views. Tapping a level only changes the local flags and highlights. The listener
 * hears the pair only when the confirm view is tapped, and any other registered view closes the
 * dialog without a callback.
 */
package com.galmevo.mcbbathheater.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbbathheater.R;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;

public class BthhHeatLevelFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The level taps only set mHeat2 to true together with mHeat1; setCurrentMode can store any
     * pair.
     */
    private boolean mHeat1;
    private boolean mHeat2;
    private TextView mOffText;
    private TextView mWeakText;
    private TextView mStrongText;
    private TextView btnCancle;
    private TextView btnSure;
    private OnHeadModeListener mOnClickListener = null;

    /**
     * The second argument receives mHeat2, which is true after a strong tap.
     */
    public interface OnHeadModeListener {
        void onClick(boolean heat1, boolean isStrong);
    }

    /**
     * 显示dialog
     *
     * @param parent Fragment宿主
     */
    public static void showThisDialog(@NonNull BaseFragment parent,boolean heat1,boolean heat2,OnHeadModeListener onClickListener) {
        BthhHeatLevelFragment heatModeFragment = new BthhHeatLevelFragment();
        heatModeFragment.setOnClickListener(onClickListener);
        heatModeFragment.setCurrentMode(heat1,heat2);
        heatModeFragment.setContentGravity(Gravity.BOTTOM);
        heatModeFragment.setAutoPadding(false);
        heatModeFragment.show(parent);
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        // No bundle arguments are read; the state comes from setCurrentMode and setOnClickListener
        // instead.
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout window = (LinearLayout) inflater.inflate(R.layout.bthh_heat_mode_dialog, null);
        window.setClickable(true);
        mOffText = (TextView) window.findViewById(R.id.bthh_select_heat_mode_off);
        mWeakText = (TextView) window.findViewById(R.id.bthh_select_heat_mode_weak);
        mStrongText = (TextView) window.findViewById(R.id.bthh_select_heat_mode_strong);
        btnCancle = (TextView) window.findViewById(R.id.bthh_select_heat_mode_cancle);
        btnSure = (TextView) window.findViewById(R.id.bthh_select_heat_mode_sure);
        mOffText.setOnClickListener(this);
        mWeakText.setOnClickListener(this);
        mStrongText.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        // Runs after all five views are found, since setStatus dereferences the three level views.
        setStatus();
        return window;
    }

    @Override
    public void onClick(View view) {
        if (view == btnSure) {
            if (mOnClickListener != null) {
                // Reports the current flags even if the user changed nothing.
                mOnClickListener.onClick(mHeat1,mHeat2);
            }
            dismiss();
        } else if (view == mOffText) {
            mHeat1 = false;
            mHeat2 = false;
            setStatus();
        } else if (view == mWeakText) {
            mHeat1 = true;
            mHeat2 = false;
            setStatus();
        } else if(view == mStrongText){
            mHeat1 = true;
            mHeat2 = true;
            setStatus();
        } else {
            // Among the registered views only the cancel view reaches here, so cancel closes
            // without calling the listener.
            dismiss();
        }
    }

    /**
     * Exactly one of the three level views ends up selected. The else branch also catches
     * heat1=false with heat2=true, so setCurrentMode(false, true) highlights the weak view.
     */
    private void setStatus() {
        if(mHeat1 && mHeat2) {
            mOffText.setSelected(false);
            mWeakText.setSelected(false);
            mStrongText.setSelected(true);
        } else if(!mHeat1 && !mHeat2) {
            mOffText.setSelected(true);
            mWeakText.setSelected(false);
            mStrongText.setSelected(false);
        } else {
            mOffText.setSelected(false);
            mWeakText.setSelected(true);
            mStrongText.setSelected(false);
        }
    }
    public void setOnClickListener(OnHeadModeListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * Only stores the flags; the views refresh when getContentView runs or a level is tapped, so
     * calling this on a shown dialog does not change its highlights.
     */
    public void setCurrentMode(boolean heat1,boolean heat2) {
        mHeat1 = heat1;
        mHeat2 = heat2;
    }
}
