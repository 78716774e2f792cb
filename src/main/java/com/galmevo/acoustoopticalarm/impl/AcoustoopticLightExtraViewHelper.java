/*
 * Drives the extra mode buttons of the light control view. bindLightView fills the view with three
 * mode names. A click sends the mode value at that position through the white/cold interface, then
 * plays a sound and refreshes the fragment. refresh highlights the button whose value equals the
 * current mode. updateWcInterface must be called before any click or refresh, since both read
 * mWcImpl.
 */
package com.galmevo.acoustoopticalarm.impl;

import android.support.annotation.NonNull;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.ui.light.AcoustoopticLightControlFragment;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.view.custom.light.LightControlView;

import java.util.ArrayList;
import java.util.List;

public class AcoustoopticLightExtraViewHelper implements LightControlView.ExtraViewClickListener {

    private static final int INVALID_IDX = -1;

    private LightWcInterface mWcImpl;
    private AcoustoopticLightControlFragment mBaseFragment;
    /**
     * Parallel to mExtraItems: the name at index i goes with the value at index i, so position 1
     * sends mode 10.
     */
    private List<Byte> mValueItems;     // 模式对应的值列表
    private String[] mExtraItems;       // 模式显示列表

    public AcoustoopticLightExtraViewHelper(@NonNull AcoustoopticLightControlFragment baseFragment) {
        mBaseFragment = baseFragment;
        mValueItems = new ArrayList<>();
        // 模式名称
        mExtraItems = new String[]{
                ThemeManager.getString(R.string.atal_light_white),
                ThemeManager.getString(R.string.atal_light_nature),
                ThemeManager.getString(R.string.atal_light_warm)
        };
        // 模式值
        mValueItems = new ArrayList<>();
        mValueItems.add((byte) 9);
        mValueItems.add((byte) 10);
        mValueItems.add((byte) 11);
    }

    @Override
    public void onClickItem(int position, String text) {
        // An out-of-range position sends nothing, but the sound, the command notice and the page
        // refresh still run.
        if (position >= 0 && position < mValueItems.size()) {
            mWcImpl.setModeId(mValueItems.get(position));
        }
        CommSoundHelper.getInstance().playSound(7);
        mBaseFragment.onCmdHappened();
        mBaseFragment.refreshPageUi();
    }

    public void updateWcInterface(@NonNull LightWcInterface lightWcInterface) {
        mWcImpl = lightWcInterface;
    }

    public void refresh(@NonNull LightControlView lightControlView) {
        lightControlView.setExtraViewSelectedById(getExtraViewId());
    }

    public void bindLightView(@NonNull LightControlView lightControlView) {
        lightControlView.initExtraView(mExtraItems, this);
    }

    /**
     * Returns INVALID_IDX unless cold light is 100 and cold is 0, 100 or 50. In that case indexOf
     * gives the button position, or -1 when the mode is not 9, 10 or 11. For example, cold light
     * 100, cold 50 and mode 10 give 1.
     */
    private int getExtraViewId() {
        int id = INVALID_IDX;
        // 仅当亮度为100且色温为0/100/50时，才进行模式匹配
        if (mWcImpl.getColdLight() == 100) {
            byte cold = mWcImpl.getCold();
            if (cold == 0 || cold == 100 || cold == 50) {
                id = mValueItems.indexOf(mWcImpl.getModeId());
            }
        }
        return id;
    }

}
