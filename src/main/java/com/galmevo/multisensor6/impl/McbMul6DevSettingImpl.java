/*
 * Builds the rows of the multi-sensor 6 settings page and turns user actions into control calls on
 * the slave device. initData must succeed first, because it binds mMcbMul6Slave, which every
 * builder and doCmdAction read. provideItemData lays out two titled sections: LED mode,
 * body-sensor period, threshold pages and alarm switches. Gas and noise rows appear only when
 * isTypeSupport reports the matching type. Click handlers check ADMIN permission, request a
 * refresh on denial, and otherwise pass a CTRL_KEY_* constant and value to mCmdHandler.onHappened.
 * doCmdAction maps those same keys to slave control calls.
 */
package com.galmevo.multisensor6.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.multisensor6.R;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.multisensor6.ui.McbMul6SettingFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class McbMul6DevSettingImpl extends DefaultDevSettingImpl {

    /**
     * Command keys shared by the click handlers (through mCmdHandler.onHappened) and the switch in
     * doCmdAction.
     */
    private static final int CTRL_KEY_LED = 1;
    private static final int CTRL_KEY_BODY_SENSOR_FREQ = 2;
    private static final int CTRL_KEY_INDUCTION = 3;
    private static final int CTRL_KEY_ALARM_WATER = 4;
    private static final int CTRL_KEY_ALARM_VIBRATE = 5;
    private static final int CTRL_KEY_ALARM_NOISE = 6;


    private McbMul6Slave mMcbMul6Slave;
    /**
     * Keeps the LED group's expanded state between rebuilds, since provideItemData creates a new
     * expand item on every call.
     */
    private boolean mLightExpand = false;
    /**
     * Period choices in seconds, in wheel order, so a wheel index maps straight into this array.
     * For example, index 6 gives 180, shown as "3" plus the minutes string.
     */
    private int[] mBodySensorFreqTime = {5, 10, 30, 45, 60, 120, 180, 300, 600, 900};


    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        // Fails when base init fails or when the device is not an McbMul6Slave; mMcbMul6Slave then
        // stays unset.
        if (!super.initData(baseFragment) || !(mBaseDev instanceof McbMul6Slave)) {
            return false;
        }

        mMcbMul6Slave = (McbMul6Slave) mBaseDev;

        return true;
    }

    @Override
    public boolean doCmdAction(int key, Object value) {
        // Starts at -1, so a value of the wrong boxed type skips the slave call and the method
        // returns false.
        int result = -1;

        switch (key) {
            case CTRL_KEY_LED:
                // The instanceof checks need the exact boxed type. For example, an Integer sent
                // with CTRL_KEY_LED is rejected, which is why the LED handler casts to byte.
                if (value instanceof Byte) {
                    result = mMcbMul6Slave.ctrlLightLedMode((byte) value);
                    Log.Tools.i("control mul6 sensor led state, result : " + result);
                }
                break;
            case CTRL_KEY_BODY_SENSOR_FREQ:
                if (value instanceof Integer) {
                    result = mMcbMul6Slave.ctrlBodySensorFreq((int) value);
                    Log.Tools.i("control mul6 sensor body sensor freq, result : " + result);
                }
                break;
            case CTRL_KEY_INDUCTION:
                if (value instanceof Boolean) {
                    result = mMcbMul6Slave.ctrlBodyAlarmEnable((boolean) value);
                    Log.Tools.i("control mul6 sensor body alarm enable, result : " + result);
                }
                break;
            case CTRL_KEY_ALARM_VIBRATE:
                if (value instanceof Boolean) {
                    result = mMcbMul6Slave.ctrlShockAlarmEnable((boolean) value);
                    Log.Tools.i("control mul6 sensor shock alarm enable, result : " + result);
                }
                break;
            case CTRL_KEY_ALARM_NOISE:
                if (value instanceof Boolean) {
                    result = mMcbMul6Slave.ctrlNoiseAlarmEnable((boolean) value);
                    Log.Tools.i("control mul6 sensor noise alarm enable, result : " + result);
                }
                break;
            // Keys not handled here go to the parent, and its result is returned unchanged.
            default:
                return super.doCmdAction(key, value);
        }

        // Only a zero result from the slave control call counts as success.
        return result == 0;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void data) {
        // Rows are shown in the order they are added, so the title rows split the list into device
        // settings and then alarm settings.
        List<BaseHolderData> mainItemList = new ArrayList<>();

        // 设备设置标题
        BaseHolderData itemTitle1 = buildTitleItem(ThemeManager.getString(R.string.bsvw_tab_device_setting), null, null);
        mainItemList.add(itemTitle1);


        //LED模式
        SimpleExpandData modeItem = buildLightModeItem();
        // Builders return null when the device lacks the feature, so their rows are simply left
        // out.
        if (modeItem != null) {
            mainItemList.add(modeItem);
            // Child rows are added as flat entries right after their parent so the list can show
            // them under the group.
            mainItemList.addAll(modeItem.takeAllChildItems());
        }

        SimpleNextData freqItem = buildBodySensorFreq();
        if (freqItem != null) {
            mainItemList.add(freqItem);
        }

        SimpleNextData harmfulItem = buildHarmfulItem();
        if (harmfulItem != null) {
            mainItemList.add(harmfulItem);
        }

        SimpleNextData noiseItem = buildNoiseItem();
        if (noiseItem != null) {
            mainItemList.add(noiseItem);
        }

        // 布防设置标题
        BaseHolderData itemTitle2 = buildTitleItem(ThemeManager.getString(R.string.mul6_alarm_setting), null, null);
        mainItemList.add(itemTitle2);

        SimpleCheckData shockItem = buildShockCheckItem();
        if (shockItem != null) {
            mainItemList.add(shockItem);
        }

        SimpleCheckData noiseCheckItem = buildNoiseCheckItem();
        if (noiseCheckItem != null) {
            mainItemList.add(noiseCheckItem);
        }

        // 人体感应功能
        SimpleCheckData bodySensorItem = buildBodySensorCheckItem();
        if (bodySensorItem != null) {
            mainItemList.add(bodySensorItem);
        }

        SimpleNextData dangerousAlarmItem = buildDangerousCheckItem();
        if (dangerousAlarmItem != null) {
            mainItemList.add(dangerousAlarmItem);
        }

        SimpleNextData harmfulAlarmItem = buildHarmfulCheckItem();
        if (harmfulAlarmItem != null) {
            mainItemList.add(harmfulAlarmItem);
        }

        // 设备信息页
        mainItemList.addAll(buildCommDevInfoItems(mMcbMul6Slave));

        return mainItemList;
    }

    /** 有害气体报警*/
    private SimpleNextData buildHarmfulCheckItem() {
        // The row appears if any of types 0 to 3 is supported, the same test buildHarmfulItem
        // uses.
        if (mMcbMul6Slave.isTypeSupport(0)
                || mMcbMul6Slave.isTypeSupport(1)
                || mMcbMul6Slave.isTypeSupport(2)
                || mMcbMul6Slave.isTypeSupport(3)) {

            return buildNextItem(ThemeManager.getString(R.string.mul6_setting_harmful_gas_alarm), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trailing number tells the settings fragment which page to show. The four
                    // navigation rows pass 1 to 4, each a different value.
                    McbMul6SettingFragment.showThisPage(mBaseFragment, mHandle, ThemeManager.getString(R.string.mul6_setting_harmful_gas_alarm), 2);
                }
            });
        }
        return null;
    }

    /** 危险气体报警*/
    private SimpleNextData buildDangerousCheckItem() {
        // Shown only when type 5 is supported.
        if (mMcbMul6Slave.isTypeSupport(5)) {
            return buildNextItem(ThemeManager.getString(R.string.mul6_setting_dangerous_gas_alarm), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    McbMul6SettingFragment.showThisPage(mBaseFragment, mHandle, ThemeManager.getString(R.string.mul6_setting_dangerous_gas_alarm), 1);
                }
            });
        }
        return null;
    }

    /** 构建人体感应选择框 */
    private SimpleCheckData buildBodySensorCheckItem() {
        return buildCheckItem(ThemeManager.getString(R.string.mul6_setting_induction), null, mMcbMul6Slave.isBodySensorEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-admin tap sends no command and requests a refresh instead.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }

                // Reads the checkbox after it toggled. A click from a view that is not a CheckBox
                // sends false.
                boolean isOpen = (v instanceof CheckBox) && ((CheckBox)v).isChecked();
                mCmdHandler.onHappened(CTRL_KEY_INDUCTION, isOpen);
            }
        });
    }

    /** 构建声音报警启用*/
    private SimpleCheckData buildNoiseCheckItem() {
        // Depends on type 4, like the noise threshold row, so both noise rows appear or disappear
        // together.
        if (mMcbMul6Slave.isTypeSupport(4)) {
            return buildCheckItem(ThemeManager.getString(R.string.mul6_setting_noise_alarm), null, mMcbMul6Slave.isNoiseEnable(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        mCmdHandler.doRefreshNow();
                        return;
                    }

                    boolean isOpen = (v instanceof CheckBox) && ((CheckBox)v).isChecked();
                    mCmdHandler.onHappened(CTRL_KEY_ALARM_NOISE, isOpen);
                }
            });
        }
        return null;
    }

    /** 构建震动报警启用*/
    private SimpleCheckData buildShockCheckItem() {
        return buildCheckItem(ThemeManager.getString(R.string.mul6_setting_vibrate_alarm), null, mMcbMul6Slave.isShockEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }

                boolean isOpen = (v instanceof CheckBox) && ((CheckBox)v).isChecked();
                mCmdHandler.onHappened(CTRL_KEY_ALARM_VIBRATE, isOpen);
            }
        });
    }

    /** 噪音阈值设置阈值*/
    private SimpleNextData buildNoiseItem() {
        if (mMcbMul6Slave.isTypeSupport(4)) {
            return buildNextItem(ThemeManager.getString(R.string.mul6_setting_noise_valve), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    McbMul6SettingFragment.showThisPage(mBaseFragment, mHandle, ThemeManager.getString(R.string.mul6_setting_noise_valve), 4);
                }
            });
        }
        return null;
    }

    /** 有害气体设置阈值*/
    private SimpleNextData buildHarmfulItem() {
        if (mMcbMul6Slave.isTypeSupport(0)
                || mMcbMul6Slave.isTypeSupport(1)
                || mMcbMul6Slave.isTypeSupport(2)
                || mMcbMul6Slave.isTypeSupport(3)) {
            return buildNextItem(ThemeManager.getString(R.string.mul6_setting_harmful_alarm_valve), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    McbMul6SettingFragment.showThisPage(mBaseFragment, mHandle, ThemeManager.getString(R.string.mul6_setting_harmful_alarm_valve), 3);
                }
            });
        }
        return null;
    }

    /** 构建人体感应周期*/
    private SimpleNextData buildBodySensorFreq() {
        int freq = mMcbMul6Slave.getBodySensorFreq();
        // Values under 60 are shown in seconds; otherwise whole minutes by integer division, so 90
        // shows as "1" plus the minutes string.
        String freqStr = freq < 60 ? freq + ThemeManager.getString(R.string.fmwk_timeformat_seconds) :
                (freq / 60) + ThemeManager.getString(R.string.fmwk_timeformat_mins);
        return buildNextItem(ThemeManager.getString(R.string.mul6_setting_induction_freq), freqStr, bodyFreqListener);
    }

    /**
     * One listener per instance, reused each time the period row is rebuilt.
     */
    private View.OnClickListener bodyFreqListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Non-admins get a refresh and no dialog.
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                mCmdHandler.doRefreshNow();
                return;
            }

            showBodySensorFreqDialog();
        }
    };

    /**
     * Fills a one-column wheel with labels from mBodySensorFreqTime, selects the current period,
     * and on OK sends the chosen period and updates the cached one.
     */
    private void showBodySensorFreqDialog() {
        int curFreq = mMcbMul6Slave.getBodySensorFreq();
        List<String> freqts = new ArrayList<>(mBodySensorFreqTime.length);
        // Stays 0 when the device's period is not in the table, so the wheel then starts at 5
        // seconds.
        int selectIndex = 0;
        for (int i=0; i<mBodySensorFreqTime.length; i++) {
            // Same seconds-or-minutes formatting as buildBodySensorFreq, so wheel labels match the
            // row text.
            if(mBodySensorFreqTime[i] < 60) {
                freqts.add(mBodySensorFreqTime[i] + ThemeManager.getString(R.string.fmwk_timeformat_seconds));
            } else {
                freqts.add((mBodySensorFreqTime[i] / 60) + ThemeManager.getString(R.string.fmwk_timeformat_mins));
            }
            if(mBodySensorFreqTime[i] == curFreq) {
                selectIndex = i;
            }
        }

        // The column is built with key 2, the same key getSelectedIndex reads on OK.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(freqts)
                .currentIndex(selectIndex);

        final WheelDialogFragment wdf = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.mul6_setting_induction_freq), null);
        wdf.addItems(item);
        wdf.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fresIndex = wdf.getSelectedIndex(2);
                // Sends nothing unless the selected index lies inside the period table.
                if (fresIndex >= 0 && fresIndex < mBodySensorFreqTime.length) {
                    mCmdHandler.onHappened(CTRL_KEY_BODY_SENSOR_FREQ, mBodySensorFreqTime[fresIndex]);
                    // Sets the cached period right after passing the command on, so
                    // refreshThisDataUi redraws the row with the chosen value.
                    mMcbMul6Slave.setBodySensorFreq(mBodySensorFreqTime[fresIndex]);
                    refreshThisDataUi();
                }
            }
        });
        wdf.setNegativeMsg(R.string.bsvw_comm_cancel);
        wdf.show(mBaseFragment);
    }

    /** 构建光控选项*/
    private SimpleExpandData buildLightModeItem() {
        byte lightMode = mMcbMul6Slave.getLightMode();
        // Children are in mode order 0, 1, 2, and the one matching lightMode is checked. These
        // values equal the contr values the child click sends.
        SimpleExpChildData[] modeChildData = new SimpleExpChildData[]{
                buildExpChildItem(ThemeManager.getString(R.string.mul6_light_smart), ThemeManager.getString(R.string.mul6_light_smart_desc), lightMode == 0),
                buildExpChildItem(ThemeManager.getString(R.string.mul6_light_on), ThemeManager.getString(R.string.mul6_light_on_desc), lightMode == 1),
                buildExpChildItem(ThemeManager.getString(R.string.mul6_light_off), ThemeManager.getString(R.string.mul6_light_off_desc), lightMode == 2),
        };
        SimpleExpandData eData = buildExpandItem(ThemeManager.getString(R.string.mul6_light), mLightExpand, new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                if (null == mBaseFragment || !(data instanceof SimpleExpandData)) {
                    return;
                }

                // Stores the new expand state before refreshing the page, so the rebuilt item
                // opens or closes the same way.
                mLightExpand = ((SimpleExpandData) data).isExpand;
                mBaseFragment.refreshPageUi();
            }
        }, new IItemClickListener<SimpleExpChildData>() {
            @Override
            public void onItemClick(View v, SimpleExpChildData data) {

                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }

                // Picks the mode by comparing the child title with the localized strings. A title
                // that matches none sends 0.
                int contr = 0;
                if (ThemeManager.getString(R.string.mul6_light_smart).equals(data.title)){
                    contr = 0;
                } else if (ThemeManager.getString(R.string.mul6_light_on).equals(data.title)){
                    contr = 1;
                } else if (ThemeManager.getString(R.string.mul6_light_off).equals(data.title)){
                    contr = 2;
                }

                // The byte cast is needed because doCmdAction accepts only a Byte for
                // CTRL_KEY_LED.
                mCmdHandler.onHappened(CTRL_KEY_LED, (byte) contr);
            }
        }, modeChildData);
        eData.clickAutoCollapse = true;
        return eData;
    }

}
