/*
 * Builds the settings list for a light group: a title row and a delay slider. The slider reads and
 * writes through McbLightDelayPowerHelper using the gateway serial, the GROUP type and the group
 * id.
 */
package com.galmevo.mcblight.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightGroup;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleProgressData;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合灯设置页
 */
public class McbLightGroupSettingImpl extends DefaultDevSettingImpl {

    private McbLightGroup mGroup;
    private McbGwDev mGwDev;

    private McbLightDelayPowerHelper mDelayHelper;

    public McbLightGroupSettingImpl(@NonNull McbLightGroup lightGroup) {
        mGroup = lightGroup;
        // The master is captured once here; if it is null, provideItemData returns an empty list.
        mGwDev = mGroup.getMaster();
        mDelayHelper = McbLightDelayPowerHelper.getInstance();
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        if (mGwDev == null || mGroup == null) {
            return new ArrayList<>(0);
        }

        List<BaseHolderData> dataList = new ArrayList<>();
        dataList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));

        // 延时开关设置
        dataList.add(buildDelayOnOffItem());

        return dataList;
    }

    private SimpleProgressData buildDelayOnOffItem() {
        // The stored value is converted to a slider position; an unrecognised stored value shows
        // as position 0.
        int delayValue = mDelayHelper.getDelayValue(mGwDev.getSn(),
                McbLightDelayPowerHelper.TYPE.GROUP, mGroup.getGroupId());
        int delayIdx = mDelayHelper.valueToIndex(delayValue);
        SimpleProgressData item = new SimpleProgressData();
        item.title = ThemeManager.getString(R.string.cmlt_power_switch_delay);
        item.minValue = 0;
        // The slider runs over positions 0 to 3 for the four delay sections.
        item.maxValue = mDelayHelper.getMaxDelayLength() - 1;
        item.value = delayIdx;
        item.valueDesc = mDelayHelper.getDelayValueDesc(delayIdx);
        item.mProgressListener = new SimpleProgressData.OnProgressListener() {
            @Override
            public void onProgress(SimpleProgressData data, int value) {
                // The position is checked against the table before saving. The stored value is the
                // mapped section value, not the position; for example, position 3 saves 20. The
                // item is then updated and redrawn.
                if (value >= 0 && value < mDelayHelper.getMaxDelayLength()) {
                    mDelayHelper.saveDelayValue(mGwDev.getSn(),
                            McbLightDelayPowerHelper.TYPE.GROUP, mGroup.getGroupId(), mDelayHelper.indexToValue(value));
                    data.value = value;
                    data.valueDesc = mDelayHelper.getDelayValueDesc(value);
                    data.notifyDataChanged();
                }
            }
        };

        return item;
    }
}
