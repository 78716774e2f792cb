/*
 * Lets the user pick a colour stored as one packed int. The low 24 bits hold the panel's RGB and
 * the top byte holds the progress. The value is read into the view on start and written back into
 * the shared array on save.
 */
package com.galmevo.lnkg.ui.module.data.uitype.fragment;

import android.os.Bundle;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.view.LinkageLightColorView;
import com.galmevo.view.custom.light.LightPanelView;

/**
 * 选择颜色
 */
public class CmtyTpColorPickFragment extends CmtyTpBaseFragment {

    private LinkageLightColorView mLightColorView;

    private static final int MIN_DATA_LENGTH = 1;

    public static void showThisPage(BaseFragment fragment, int[] data, int reqCode) {
        Bundle args = new Bundle();
        args.putIntArray(CmtyTpBaseFragment.KEY_TP_DATA, data);
        SimpleActivity.startFragmentForResult(fragment,
                CmtyTpColorPickFragment.class,
                args, reqCode);
    }

    @Override
    protected boolean checkData() {
        int panelColor = mLightColorView.getPanelValue();
        int progress = mLightColorView.getProgress();

        // For example, panel 0xFF3366CC with progress 100 (0x64) gives 0x643366CC, and the panel's
        // own top byte is dropped.
        setDataById(0, (panelColor & 0xffffff) | (progress << 24));
        return true;
    }

    @Override
    protected void setContent() {
        mLightColorView = new LinkageLightColorView(getContext());
        mLightColorView.setPanelStyle(LightPanelView.IDX_RGB);
        setContentView(mLightColorView);
    }

    @Override
    protected void initView() {
        super.initView();

        int valueByIdx = getDataById(0);
        // The panel gets the value with its top byte forced to 0xff, while that same byte, shifted
        // down, becomes the progress.
        mLightColorView.setPanelValue(0xff000000 | valueByIdx);
        mLightColorView.setProgress(valueByIdx >> 24);

        setTitle(R.string.lnkg_modl_set_color_pick);
    }

    @Override
    protected int getCorrectDataLength() {
        return MIN_DATA_LENGTH;
    }
}
