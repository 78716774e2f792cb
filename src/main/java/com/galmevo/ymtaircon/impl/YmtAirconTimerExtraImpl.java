/*
 * Supplies the device-specific rows of a timer edit page and the wheel dialogs that change them.
 * provideItemData keeps the timer in mYmtAirconTimer and adds an on/off switch for non-periodic
 * timers. When the timer is on, it adds PM2.5 and wind rows for fresh-air units, or mode and
 * temperature rows for other units, each tagged with a TYPE_ constant in extraObj. Tapping a row
 * goes through onItemClick to showSelectDialog, which builds the matching wheel; confirming writes
 * the picked value back into mYmtAirconTimer and refreshes the page. releaseAll clears that
 * reference, after which confirming writes nothing.
 */
package com.galmevo.ymtaircon.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.data.ClibKxmAirconTimer;
import com.galmevo.kxmaircon.ui.util.KxmAirconUtil;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.data.ClibYmtAirconTimer;
import com.galmevo.ymtaircon.dev.YmtAirconDev;
import com.galmevo.ymtaircon.dev.YmtAirconFreshAirDev;
import com.galmevo.ymtaircon.helper.YmtAirconUtil;

import java.util.ArrayList;
import java.util.List;

public class YmtAirconTimerExtraImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {

    /**
     * Step between PM2.5 wheel values, used both to build the list and to turn a wheel index back
     * into a value.
     */
    private static final int PM25_SPACE = 5;
    /**
     * TYPE_ constants are stored in each row's extraObj to tell onItemClick which dialog to open;
     * TYPE_NONE means no dialog.
     */
    private static final int TYPE_NONE = 0; ///< 无类型
    private static final int TYPE_MODE = 1; ///< 模式
    private static final int TYPE_TEMP = 2; ///< 温度
    private static final int TYPE_PM25 = 3; ///< 室内pm2.5
    private static final int TYPE_WIND = 4; ///< 风速
    /**
     * Timer being edited, shared by the row builders and the dialog callbacks; it is null before
     * provideItemData runs and after releaseAll.
     */
    private ClibYmtAirconTimer mYmtAirconTimer = null;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        if (super.initData(fragment)) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty list for timers that are not ClibKxmAirconTimer; otherwise the rows depend
     * on the timer's period and on/off flags and on the current device type.
     */
    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        List<BaseHolderData> items = new ArrayList<>();
        if (timer instanceof ClibKxmAirconTimer) {
            mYmtAirconTimer = (ClibYmtAirconTimer) timer;
            // 非周期设置时添加开关
            if (!mYmtAirconTimer.isPeriod()) {
                SimpleCheckData switchItem = new SimpleCheckData();
                switchItem.title = ThemeManager.getString(R.string.cmtm_edit_switch);
                switchItem.checked = mYmtAirconTimer.isOnoff();
                switchItem.checkListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Falls back to off when the clicked view is not a CheckBox, so in that
                        // case the timer is switched off.
                        boolean isOn = false;
                        if (v instanceof CheckBox) {
                            isOn = ((CheckBox) v).isChecked();
                        }

                        // Only the in-memory timer changes here; nothing is sent to the device
                        // from this listener.
                        mYmtAirconTimer.setOnOff(isOn);
                        if (mBaseFragment != null) {
                            mBaseFragment.refreshPageUi();
                        }
                    }
                };
                items.add(switchItem);
            }

            // 定时开开启时才添加
            if (mYmtAirconTimer.isOnoff()) {
                // The device is looked up by handle on every build, so the row set follows the
                // device type at that moment.
                BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
                // 新风机
                if (baseDev instanceof YmtAirconFreshAirDev) {
                    SimpleNextData pm25Item = new SimpleNextData();
                    ClibYmtAirconStat curStat = ((YmtAirconFreshAirDev) baseDev).getAirconStat();
                    // The PM2.5 row appears only when the unit's current room PM2.5 reading,
                    // checked through YmtAirconUtil, indicates support; a missing stat hides the
                    // row.
                    if (curStat != null && YmtAirconUtil.getXfSupportPm25(curStat.getRoomPm25())) {
                        // 支持pm2.5
                        pm25Item.title = ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_pm25);
                        // Negative stored values are shown as 0, so -1 displays as "0" followed by
                        // the unit.
                        pm25Item.rightDesc = (mYmtAirconTimer.getPM25() < 0 ? 0 : (int) mYmtAirconTimer.getPM25())
                                + ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit);
                        pm25Item.extraObj = TYPE_PM25;
                        pm25Item.mItemClickListener = this;
                        items.add(pm25Item);
                    }

                    SimpleNextData windItem = new SimpleNextData();
                    windItem.title = ThemeManager.getString(R.string.cmac_timer_wind);
                    windItem.rightDesc = YmtAirconUtil.getWindStr(mYmtAirconTimer.getWind());
                    windItem.extraObj = TYPE_WIND;
                    windItem.mItemClickListener = this;
                    items.add(windItem);
                } else {
                    SimpleNextData modeItem = new SimpleNextData();
                    modeItem.title = ThemeManager.getString(R.string.cmac_mode);
                    modeItem.rightDesc = KxmAirconUtil.parseModeDesc(mYmtAirconTimer.getMode());
                    modeItem.extraObj = TYPE_MODE;
                    modeItem.mItemClickListener = this;
                    items.add(modeItem);

                    SimpleNextData tempItem = new SimpleNextData();
                    tempItem.title = ThemeManager.getString(R.string.cmac_temp);
                    tempItem.rightDesc = UiUtils.TempHum.getCentTempDesc(mYmtAirconTimer.getTemp());
                    tempItem.extraObj = TYPE_TEMP;
                    tempItem.mItemClickListener = this;
                    items.add(tempItem);
                }
            }
        }
        return items;
    }

    @Override
    public boolean releaseAll() {
        mYmtAirconTimer = null;
        return super.releaseAll();
    }

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        // Rows whose extraObj is not an Integer, or that are not SimpleNextData, open nothing.
        int type = TYPE_NONE;
        if (data.extraObj instanceof Integer) {
            type = (Integer) data.extraObj;
        }

        if (type == TYPE_NONE || !(data instanceof SimpleNextData)) {
            return;
        }
        showSelectDialog(((SimpleNextData) data).title, type);
    }

    /**
     * 显示滚轮选择器
     * @param title 标题
     * @param type 类型
     */
    private void showSelectDialog(CharSequence title, final int type) {
        // Each builder returns null when there is no timer, and the mode builder also returns null
        // when the device is not a YmtAirconDev; in those cases no dialog is shown.
        WheelDialogFragment.Item item = null;
        switch (type) {
            case TYPE_MODE:
                item = buildModeItem();
                break;
            case TYPE_TEMP:
                item = buildTempItem();
                break;
            case TYPE_PM25:
                item = buildPm25Item();
                break;
            case TYPE_WIND:
                item = buildWindItem();
                break;
            default:
                // do nothing...
                break;
        }
        if (item == null || mBaseFragment == null) {
            return;
        }
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(String.valueOf(title), null);
        dialogFragment.addItems(item);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the same wheel slot number that the builders pass to buildItem; -1 means
                // nothing was selected, and then no value is written.
                int wheelIndex = dialogFragment.getSelectedIndex(2);
                if (wheelIndex != -1 && mYmtAirconTimer != null) {
                    switch (type) {
                        // Mode is matched by the selected text through getModeByDesc rather than
                        // by index, because the list comes from the device's own mode
                        // descriptions.
                        case TYPE_MODE:
                            // 设置模式
                            mYmtAirconTimer.setMode(YmtAirconUtil.getModeByDesc(
                                    dialogFragment.getSelectedValue(2)));
                            break;

                        // The temperature list starts at 5, so index 0 gives 5 and index 30 gives
                        // 35. The index is used rather than the shown text, which may be in
                        // another unit.
                        case TYPE_TEMP:
                            // 设置温度, 最低温度为5度
                            mYmtAirconTimer.setTemp((byte) (wheelIndex + 5));
                            break;

                        // Index times PM25_SPACE recovers the listed value: index 3 gives 15, and
                        // index 51 gives 255.
                        case TYPE_PM25:
                            // 室内pm2.5值
                            mYmtAirconTimer.setTemp((short) (wheelIndex * PM25_SPACE));
                            break;

                        // Wind levels are 1-based: index 0 (low) gives 1, and index 3 (auto, when
                        // offered) gives 4.
                        case TYPE_WIND:
                            // 风速
                            mYmtAirconTimer.setWind((byte) (wheelIndex + 1));
                            break;

                        default:
                            break;
                    }
                }
                // 刷新ui
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
            }
        });
        dialogFragment.show(mBaseFragment);
    }

    /**
     * 创建模式项
     * @return item
     */
    private WheelDialogFragment.Item buildModeItem() {
        if (mYmtAirconTimer != null) {
            BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
            if (baseDev instanceof YmtAirconDev) {
                YmtAirconDev curDev = (YmtAirconDev) baseDev;
                WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
                // Stored modes are 1-based, so mode 1 starts on the first wheel entry.
                item.currentIndex(mYmtAirconTimer.getMode() - 1);
                item.setDataSource(curDev.getModeDescs());
                return item;
            }
        }

        return null;
    }

    /**
     * 创建温度项
     * @return item
     */
    private WheelDialogFragment.Item buildTempItem() {
        if (mYmtAirconTimer != null) {
            WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
            // Selection is by displayed value, so the stored Celsius value goes through
            // getDisplayTemp to match the converted list entries.
            item.currentValue(String.valueOf(UiUtils.TempHum.getDisplayTemp(mYmtAirconTimer.getTemp())));
            item.label(UiUtils.TempHum.getTempUnit());

            List<String> data = new ArrayList<>();
            // Builds 31 entries for 5 to 35 degrees Celsius, each converted for display.
            for (int i = 5; i <= 35; ++i) {
                data.add(String.valueOf(UiUtils.TempHum.getDisplayTemp(i)));
            }
            item.setDataSource(data);
            return item;
        }

        return null;
    }

    /**
     * 创建室内pm2.5项
     * @return item
     */
    private WheelDialogFragment.Item buildPm25Item() {
        if (mYmtAirconTimer != null) {
            WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
            Log.Activity.e("--dev-mYmtAirconTimer.getPM25():" + (int) mYmtAirconTimer.getPM25());
            item.currentValue(String.valueOf(mYmtAirconTimer.getPM25()));
            item.label(ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit));

            List<String> data = new ArrayList<>();
            // Keeps the multiples of PM25_SPACE from 0 to 255 (0, 5, ..., 255), 52 entries in all,
            // so index times the step gives the value.
            for (int i = 0; i <= 0xFF; ++i) {
                if (i % PM25_SPACE == 0) {
                    data.add(String.valueOf(i));
                }
            }
            item.setDataSource(data);
            return item;
        }

        return null;
    }

    /**
     * 创建风速项
     * @return item
     */
    private WheelDialogFragment.Item buildWindItem() {
        if (mYmtAirconTimer != null) {
            WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
            // Starts at wind minus 1; for example, wind 2 selects "middle".
            item.currentIndex(mYmtAirconTimer.getWind() - 1);
            // The fourth entry, auto, is offered only when sppoortAutoWind returns true.
            if (sppoortAutoWind()) {
                // 自动风
                item.addDataSource(
                        ThemeManager.getString(R.string.cmac_wind_low),
                        ThemeManager.getString(R.string.cmac_wind_middle),
                        ThemeManager.getString(R.string.cmac_wind_high),
                        ThemeManager.getString(R.string.cmac_wind_auto)
                );
            } else {
                item.addDataSource(
                        ThemeManager.getString(R.string.cmac_wind_low),
                        ThemeManager.getString(R.string.cmac_wind_middle),
                        ThemeManager.getString(R.string.cmac_wind_high)
                );
            }
            return item;
        }

        return null;
    }

    /**
     * Returns false only for a fresh-air unit whose current stat reports no PM2.5 support; other
     * devices, and a fresh-air unit with no stat yet, get true.
     */
    private boolean sppoortAutoWind() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof YmtAirconFreshAirDev) {
            ClibYmtAirconStat curStat = ((YmtAirconFreshAirDev) baseDev).getAirconStat();
            if (curStat != null) {
                // 支持pm2.5
                return YmtAirconUtil.getXfSupportPm25(curStat.getRoomPm25());
            }
        }

        return true;
    }
}
