/*
 * Supplies the items of the device settings page for this alarm device. initData accepts only an
 * alarm-slave device. provideItemData builds a title row, an alarm-setting row and the shared
 * device-info rows. releaseAll drops the slave reference before the base release. The
 * alarm-setting row opens the alarm settings fragment for the current handle.
 */
package com.galmevo.acoustoopticalarm.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.acoustoopticalarm.ui.AcoustoopticAlarmSettingFragment;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.ArrayList;
import java.util.List;

public class AcoustoopticDevSettingImpl extends DefaultDevSettingImpl {

    private AcoustoopticAlarmSlave mSlave;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        // mBaseDev is checked only after the base initialization. A null device or one of another
        // type makes initData return false and leaves mSlave unset.
        super.initData(fragment);
        if (mBaseDev != null && mBaseDev instanceof AcoustoopticAlarmSlave) {
            mSlave = (AcoustoopticAlarmSlave) mBaseDev;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        // Row order is fixed: device-control title, alarm setting, then the common info rows.
        // mSlave is passed on unchecked, so this relies on initData having returned true.
        List<BaseHolderData> datas = new ArrayList<>();

        // 设备配置栏
        datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // 报警设置
        datas.add(buildAlarmConfigItem());
        // 添加通用数据
        datas.addAll(buildCommDevInfoItems(mSlave));
        return datas;
    }

    @Override
    public boolean releaseAll() {
        mSlave = null;
        return super.releaseAll();
    }

    private SimpleNextData buildAlarmConfigItem() {
        return buildNextItem(ThemeManager.getString(R.string.atal_alarm_setting), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getContext and mHandle are read when the row is clicked, not when it is built.
                AcoustoopticAlarmSettingFragment.showThisPage(getContext(), mHandle);
            }
        });
    }

}
