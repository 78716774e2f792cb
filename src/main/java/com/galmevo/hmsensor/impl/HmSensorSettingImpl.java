/*
 * Drives the settings page for an HmSensorSlave device. At init it checks that the device is the
 * right type. It then builds a list with a device-control title, an optional ring item and the
 * shared device info items. The hardware volume keys adjust the notification and music streams.
 */
package com.galmevo.hmsensor.impl;

import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hmsensor.R;
import com.galmevo.hmsensor.dev.HmSensorSlave;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SeekBarChoseData;

import java.util.ArrayList;
import java.util.List;

public class HmSensorSettingImpl extends DefaultDevSettingImpl {
    private HmSensorSlave mSensorSlave;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // Returns false when mBaseDev is null or is not an HmSensorSlave, which leaves
        // mSensorSlave unset. The cast below is reached only on the true path.
        if (null == mBaseDev
                || !(mBaseDev instanceof HmSensorSlave)) {
            return false;
        }
        mSensorSlave = (HmSensorSlave) mBaseDev;
        return true;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> list = new ArrayList<>();

        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control),
                null, null));
        // The ring row is added only when buildCommRingItem returns one, so the list may hold just
        // the title and the info items.
        SeekBarChoseData ring = buildCommRingItem();
        if (null != ring) {
            list.add(ring);
        }

        list.addAll(buildCommDevInfoItems(mSensorSlave));

        return list;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each volume key moves both the notification and music streams by one step and refreshes
        // the page. It returns true to consume the key. Other keys go to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                CommRingHelper.getInstance().addVolume(AudioManager.STREAM_NOTIFICATION, 1);
                CommRingHelper.getInstance().addVolume(AudioManager.STREAM_MUSIC, 1);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CommRingHelper.getInstance().subVolume(AudioManager.STREAM_NOTIFICATION, 1);
                CommRingHelper.getInstance().subVolume(AudioManager.STREAM_MUSIC, 1);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean releaseAll() {
        // Drops the device reference and releases the ring helper's media player before the base
        // release runs.
        mSensorSlave = null;
        CommRingHelper.getInstance().releaseMediaPlay();
        return super.releaseAll();
    }
}
