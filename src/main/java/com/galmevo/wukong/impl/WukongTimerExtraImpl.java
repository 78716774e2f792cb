/*
 * Supplies the extra settings rows for editing a timer's work state and lets the user change them
 * through wheel dialogs. provideItemData keeps the timer in mWukongTimer and builds rows from its
 * work state. A row click comes back to onItemClick, which opens a dialog built from that same
 * work state. The dialog's OK button writes the chosen value back and asks mBaseFragment to
 * refresh the page. releaseAll clears the timer, so later callbacks write nothing.
 */
package com.galmevo.wukong.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongTimer;
import com.galmevo.wukong.data.ClibWukongWorkState;

import java.util.ArrayList;
import java.util.List;

public class WukongTimerExtraImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {
    /**
     * Row type tags kept in each row's extraObj and read back in onItemClick. TYPE_NONE means the
     * row opens no dialog.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_MODE = 1;
    private static final int TYPE_TEMP = 2;
    private static final int TYPE_WIND = 3;
    private static final int TYPE_WIND_DIR = 4;

    /**
     * Set by provideItemData and read by every click handler and dialog builder. It is null before
     * the first call and after releaseAll.
     */
    private ClibWukongTimer mWukongTimer = null;

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        // Returns null, not an empty list, when the timer is of another class or has no work
        // state.
        if (!(timer instanceof ClibWukongTimer)) {
            return null;
        }

        mWukongTimer = (ClibWukongTimer) timer;
        ClibWukongWorkState workState = mWukongTimer.getWorkState();
        if (null == workState) {
            return null;
        }

        List<BaseHolderData> dataList = new ArrayList<>();
        // 开关，只有在非周期定时器中显示
        if (!mWukongTimer.isPeriod()) {
            SimpleCheckData checkData = new SimpleCheckData();
            checkData.title = ThemeManager.getString(R.string.cmac_timer_onoff);
            checkData.checked = workState.isOnoff();
            // Writes the check state straight into the timer and then asks the page to refresh. A
            // null fragment skips only the refresh.
            checkData.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof CheckBox && mWukongTimer != null) {
                        mWukongTimer.setOnOff(((CheckBox) v).isChecked());
                        if (mBaseFragment != null) {
                            mBaseFragment.refreshPageUi();
                        }
                    }
                }
            };
            dataList.add(checkData);
        }

        // 如果定时开关打开或周期任务，才显示
        if (mWukongTimer.isPeriod() || workState.isOnoff()) {
            // Only the mode and temperature rows are built, tagged TYPE_MODE and TYPE_TEMP. Clicks
            // on them come back to this instance's onItemClick.
            SimpleNextData modeData = new SimpleNextData();
            modeData.title = ThemeManager.getString(R.string.cmac_timer_mode);
            modeData.rightDesc = AcUiUtil.parseModeDesc(workState.getMode());
            modeData.extraObj = TYPE_MODE;
            modeData.mItemClickListener = this;
            dataList.add(modeData);

            SimpleNextData tempData = new SimpleNextData();
            tempData.title = ThemeManager.getString(R.string.cmac_timer_temp);
            tempData.rightDesc = UiUtils.TempHum.getCentTempDesc(workState.getTemp());
            tempData.extraObj = TYPE_TEMP;
            tempData.mItemClickListener = this;
            dataList.add(tempData);
        }

        return dataList;
    }

    /**
     * After this, a dialog that is still open skips the write on OK, because its handler checks
     * mWukongTimer for null.
     */
    @Override
    public boolean releaseAll() {
        mWukongTimer = null;
        return super.releaseAll();
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // Rows whose extraObj is not an Integer keep TYPE_NONE and are ignored, as are rows that
        // are not SimpleNextData.
        int type = TYPE_NONE;
        if (data.extraObj instanceof Integer) {
            type = (Integer) data.extraObj;
        }

        if (type != TYPE_NONE && data instanceof SimpleNextData) {
            showSelectDialog(((SimpleNextData) data).title, type);
        }
    }

    /**
     * 构造模式的dataSource
     *
     * @return 包含有dataSource的WheelDialogFragment.Item
     */
    private WheelDialogFragment.Item buildModeItem() {
        if (null == mWukongTimer) {
            return null;
        }

        ClibWukongWorkState workState = mWukongTimer.getWorkState();
        if (null == workState) {
            return null;
        }

        // The mode code is used directly as the wheel position. The order auto, cold, hum, wind,
        // hot must therefore match codes 0 to 4, the same order getStateDesc in the history parser
        // uses.
        WheelDialogFragment.Item dialogItem = WheelDialogFragment.buildItem(2);
        dialogItem.currentIndex(workState.getMode());
        dialogItem.addDataSource(
                ThemeManager.getString(R.string.cmac_mode_auto),
                ThemeManager.getString(R.string.cmac_mode_cold),
                ThemeManager.getString(R.string.cmac_mode_hum),
                ThemeManager.getString(R.string.cmac_mode_wind),
                ThemeManager.getString(R.string.cmac_mode_hot));

        return dialogItem;
    }

    /**
     * 构造温度的dataSource
     *
     * @return 包含有dataSource的WheelDialogFragment.Item
     */
    private WheelDialogFragment.Item buildTempItem() {
        if (null == mWukongTimer) {
            return null;
        }

        ClibWukongWorkState workState = mWukongTimer.getWorkState();
        if (null == workState) {
            return null;
        }

        // The current entry is given as the stored temperature converted by the same
        // getDisplayTemp call used for the list entries below.
        WheelDialogFragment.Item dialogItem = WheelDialogFragment.buildItem(2);
        dialogItem.currentValue(String.valueOf(
                UiUtils.TempHum.getDisplayTemp(workState.getTemp())));
        dialogItem.label(UiUtils.TempHum.getTempUnit());

        List<String> dataSource = new ArrayList<>();
        // Fifteen entries hold converted display values for 16 to 30. The OK handler turns the
        // chosen position back into a stored value by adding 16, so this start value and that
        // offset must change together. Example: position 0 stores 16 and position 14 stores 30.
        for (int p = 16; p <= 30; ++p) {
            dataSource.add(String.valueOf(UiUtils.TempHum.getDisplayTemp(p)));
        }
        dialogItem.setDataSource(dataSource);

        return dialogItem;
    }

    /**
     * 构造风速的dataSource
     *
     * @return 包含有dataSource的WheelDialogFragment.Item
     */
    private WheelDialogFragment.Item buildWindItem() {
        if (null == mWukongTimer) {
            return null;
        }

        ClibWukongWorkState workState = mWukongTimer.getWorkState();
        if (null == workState) {
            return null;
        }

        WheelDialogFragment.Item dialogItem = WheelDialogFragment.buildItem(2);
        // The wind code is the wheel position: 0 auto, 1 high, 2 middle, 3 low.
        dialogItem.currentIndex(workState.getWind());
        dialogItem.addDataSource(
                ThemeManager.getString(R.string.cmac_wind_auto),
                ThemeManager.getString(R.string.cmac_wind_high),
                ThemeManager.getString(R.string.cmac_wind_middle),
                ThemeManager.getString(R.string.cmac_wind_low));

        return dialogItem;
    }

    /**
     * 构造风向的dataSource
     *
     * @return 包含有dataSource的WheelDialogFragment.Item
     */
    private WheelDialogFragment.Item buildWindDirItem() {
        if (null == mWukongTimer) {
            return null;
        }

        ClibWukongWorkState workState = mWukongTimer.getWorkState();
        if (null == workState) {
            return null;
        }

        WheelDialogFragment.Item dialogItem = WheelDialogFragment.buildItem(2);
        // The wind direction code is the wheel position: 0 is the auto entry, 1 the other.
        dialogItem.currentIndex(workState.getWindDirection());
        dialogItem.addDataSource(
                ThemeManager.getString(R.string.cmac_wind_dir_auto),
                ThemeManager.getString(R.string.cmac_wind_dir));

        return dialogItem;
    }

    /**
     * 显示模式、温度、风速、风向等的选择器
     *
     * @param itemNameDesc item的名字
     * @param type         item的对应的类型
     */
    private void showSelectDialog(CharSequence itemNameDesc, final int type) {
        // An unknown type leaves dialogItem null. A null builder result or a missing fragment
        // means no dialog is shown.
        WheelDialogFragment.Item dialogItem = null;
        switch (type) {
            case TYPE_MODE:
                dialogItem = buildModeItem();
                break;
            case TYPE_TEMP:
                dialogItem = buildTempItem();
                break;

            case TYPE_WIND:
                dialogItem = buildWindItem();
                break;

            case TYPE_WIND_DIR:
                dialogItem = buildWindDirItem();
                break;

            default:
                break;
        }

        if (null == dialogItem || null == mBaseFragment) {
            return;
        }

        final WheelDialogFragment dialogFragment =
                DialogFactory.buildWheelDialog(String.valueOf(itemNameDesc), null);
        dialogFragment.addItems(dialogItem);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selection with the same column key 2 used by the builders. A result of
                // -1 writes no value, but the page is still refreshed.
                int selIndex = dialogFragment.getSelectedIndex(2);
                if (-1 != selIndex && null != mWukongTimer) {
                    ClibWukongWorkState workState = mWukongTimer.getWorkState();
                    if (null != workState) {
                        switch (type) {
                            case TYPE_MODE:
                                workState.setMode((byte) selIndex);
                                break;

                            case TYPE_TEMP:
                                // 温度列表从16度开始
                                selIndex += 16;
                                workState.setTemp((byte) selIndex);
                                break;

                            case TYPE_WIND:
                                workState.setWind((byte) selIndex);
                                break;

                            case TYPE_WIND_DIR:
                                workState.setWindDirection((byte) selIndex);
                                break;

                            default:
                                break;
                        }
                    }
                }

                if (null != mBaseFragment) {
                    mBaseFragment.refreshPageUi();
                }
            }
        });
        // Shown against the fragment checked above. The OK handler checks the fragment again
        // before refreshing.
        dialogFragment.show(mBaseFragment);
    }
}
