/*
 * Builds the settings list for a remote button: a title row and a delay slider. The slider's value
 * is stored under the REMOTER key, which depends only on the remote id.
 */
package com.galmevo.mcblight.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleProgressData;

import java.util.ArrayList;
import java.util.List;

/**
 * 遥控按键设置页
 *
 */
public class McbLightRmtSettingImpl extends DefaultDevSettingImpl {

    private McbLightRmtDev mRmtDev;

    private McbLightDelayPowerHelper mDelayHelper;
    public McbLightRmtSettingImpl(@NonNull McbLightRmtDev rmtDev) {
        // The remote device is kept for later reads of its remote id in the slider's get and save
        // calls.
        mRmtDev = rmtDev;

        mDelayHelper = McbLightDelayPowerHelper.getInstance();
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> dataList = new ArrayList<>();
        dataList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));

        // 延时开关设置
        dataList.add(buildDelayOnOffItem());

        return dataList;
    }

    private SimpleProgressData buildDelayOnOffItem() {
        // The serial is passed, but the REMOTER key ignores it, so only getRemoteId decides which
        // value is read.
        int delayValue = mDelayHelper.getDelayValue(mRmtDev.getSn(),
                McbLightDelayPowerHelper.TYPE.REMOTER, mRmtDev.getRemoteId());
        int delayIdx = mDelayHelper.valueToIndex(delayValue);
        SimpleProgressData item = new SimpleProgressData();
        item.title = ThemeManager.getString(R.string.cmlt_power_switch_delay);
        item.minValue = 0;
        // The range is 0 to 3, one position per delay section.
        item.maxValue = mDelayHelper.getMaxDelayLength() - 1;
        item.value = delayIdx;
        item.valueDesc = mDelayHelper.getDelayValueDesc(delayIdx);
        item.mProgressListener = new SimpleProgressData.OnProgressListener() {
            @Override
            public void onProgress(SimpleProgressData data, int value) {
                // Invalid positions are ignored. Valid ones save the section value (position 1
                // saves 8), then refresh the item's text and notify the list.
                if (value >= 0 && value < mDelayHelper.getMaxDelayLength()) {
                    mDelayHelper.saveDelayValue(mRmtDev.getSn(),
                            McbLightDelayPowerHelper.TYPE.REMOTER, mRmtDev.getRemoteId(), mDelayHelper.indexToValue(value));
                    data.value = value;
                    data.valueDesc = mDelayHelper.getDelayValueDesc(value);
                    data.notifyDataChanged();
                }
            }
        };

        return item;
    }
}
