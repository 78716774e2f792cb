/*
 * A guide screen that reuses the orientation layout, with a mode passed in its Bundle. Mode 0
 * shows the adjustment guide text; modes 1 and 2 share the retry text. The button opens
 * McbWkAutoAdjustFragment with flag 1 for modes 0 and 2, or 0 for mode 1, and then closes this
 * page. The guide icon is replaced when the device's adjust data reports mIrOneWay.
 */
package com.galmevo.mnwk.ui.adjust;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongSlave;

/**
 * 移动或者放置调整引导界面
 * @see McbWkOrientationFragment
 */
public class McbWkPositionAdjustFragment extends BaseFragment {
    /*** 调节操作引导   */
    public static final int SF_OPERA_ADJUST = 0;
    /*** 开关调节失败  */
    public static final int SF_ONOFF_ADJUST_FAILED = 1;
    /*** 自动调节失败   */
    public static final int SF_AUTO_ADJUST_FAILED = 2;

    /**
     * Bundle key for the mode, written by showThisPage and read in initField.
     */
    private static final String SF_KEY_STAT = "pos.adjust.stat";

    private TextView mTvStatus;
    private ImageView mIvGuideIc;
    private ImageView mIvCenter;
    private ImageView mIvCenterAnim;
    private Button mBtnClick;

    private int mStat;
    private McbWukongSlave mSlave;
    private ClibMcbWkAdjust mAdjust;

    /**
     * The device handle goes under "bf.k.handle" in the same Bundle as the mode.
     */
    public static void showThisPage(Context context, int devHandle, int stat) {
        Bundle b = new Bundle();
        b.putInt("bf.k.handle", devHandle);
        b.putInt(SF_KEY_STAT, stat);
        SimpleActivity.startFragment(context, McbWkPositionAdjustFragment.class, b);
    }

    @Override
    protected void initField() {
        // Falls back to SF_OPERA_ADJUST when no mode was passed.
        mStat = mExtra.getInt(SF_KEY_STAT, SF_OPERA_ADJUST);
    }

    @Override
    protected boolean initDatas() {
        // Returns true only for a McbWukongSlave with non-null adjust data. initView reads
        // mAdjust.mIrOneWay without a null check.
        BaseDev baseDev = getBaseDev();
        if (!(baseDev instanceof McbWukongSlave)) {
            return false;
        }

        mSlave = (McbWukongSlave) baseDev;
        ClibMcbWkAdjust wkAdjust = mSlave.getWkAdjust();
        if (wkAdjust != null) {
            mAdjust = wkAdjust;
        }
        return wkAdjust != null;
    }

    @Override
    protected void setContent() {
        this.setContentView(R.layout.mnwk_fragment_orientation);
    }

    @Override
    protected void initView() {
        // Both failure modes share one title. Only SF_OPERA_ADJUST gets the other title.
        if (mStat == SF_OPERA_ADJUST) {
            setTitle(getStringSafely(R.string.mnwk_ope_adjust));
        }else {
            setTitle(getStringSafely(R.string.mnwk_opt_adjust));
        }

        mTvStatus = (TextView) findViewById(R.id.tv_rf_wukong_status);
        mIvGuideIc = (ImageView) findViewById(R.id.imgv_rf_wukong_orien_guide);
        mIvCenter = (ImageView) findViewById(R.id.imgv_rf_wukong_sign);
        mIvCenterAnim = (ImageView) findViewById(R.id.imgv_rf_wukong_sign_anim);
        mBtnClick = (Button) findViewById(R.id.btn_rf_wukong_click);

        mBtnClick.setBackgroundDrawable(UiUtils.View.buildColorBackgroundDrawable(
                0, 0,
                getColor(R.color.comm_white_40),
                getColor(R.color.comm_white_10)));

        setOnClickListener(mBtnClick);
        //默认显示引导界面
        mBtnClick.setVisibility(View.VISIBLE);
        mIvGuideIc.setVisibility(View.VISIBLE);
        mIvCenter.setVisibility(View.GONE);
        // The animation view is hidden and never started, so this page shows no pulse.
        mIvCenterAnim.setVisibility(View.GONE);
        // The icon is only replaced when the flag is true. Otherwise the layout's icon stays.
        if (mAdjust.mIrOneWay) {
            mIvGuideIc.setImageResource(R.drawable.mnwk_orientation_indicate_single_irt);
        }
        if (mStat == SF_OPERA_ADJUST) {
            mTvStatus.setText(R.string.mnwk_adjust_to_perf);
            mBtnClick.setText(R.string.mnwk_btn_auto_ad);
        } else {
            mTvStatus.setText(R.string.mnwk_auto_adjust_failed);
            mBtnClick.setText(R.string.mnwk_try_adjust_again);
        }

        // Applies the same mode-based title, status text and button label again.
        initPageUi();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_rf_wukong_click) {
            // Mode 0 or 2 opens the next page with flag 1, and mode 1 with flag 0. This page then
            // finishes in either case.
            if (isAutoCheck()) {
                McbWkAutoAdjustFragment.showThisPage(
                        getContext(),
                        mHandle,
                        1);
            } else {
                McbWkAutoAdjustFragment.showThisPage(
                        getContext(),
                        mHandle,
                        0);
            }
            this.finish();
        }
    }

    private void initPageUi( ) {
        if(mStat == SF_OPERA_ADJUST) {
            setTitle(R.string.mnwk_ope_adjust);
            mTvStatus.setText(R.string.mnwk_adjust_to_perf);
            mBtnClick.setText(R.string.mnwk_btn_auto_ad);
        } else {
            setTitle(R.string.mnwk_opt_adjust);
            mTvStatus.setText(R.string.mnwk_auto_adjust_failed);
            mBtnClick.setText(R.string.mnwk_try_adjust_again);
        }
    }

    /**
     * True for modes 0 and 2. False for mode 1 and any other value.
     */
    private boolean isAutoCheck() {
        return mStat == SF_OPERA_ADJUST
                || mStat == SF_AUTO_ADJUST_FAILED;
    }

}
