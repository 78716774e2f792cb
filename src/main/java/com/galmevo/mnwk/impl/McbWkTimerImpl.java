/*
 * Supplies the extra timer setting rows for a ClibMcbWkTimer and edits that timer through wheel
 * dialogs. provideItemData caches the timer and the slave found from mHandle. It then builds an
 * on/off check row and, for advanced timers, mode and temperature rows whose extraObj holds a
 * TYPE_ constant. onItemClick sends a row click by that constant to showSelectDialog, which builds
 * the matching wheel item and, on confirm, writes the choice back into the cached timer and asks
 * mBaseFragment to refresh. The dialog code reads the cached fields, so provideItemData must run
 * before any click.
 */
package com.galmevo.mnwk.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkTimer;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 : 触屏悟空定时器的扩展设置项
 *
 * @see BaseTimerExtraImpl
 */
public class McbWkTimerImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {
    /**
     * Row kinds stored in extraObj; TYPE_NONE means the row opens no dialog.
     */
    private final static int TYPE_NONE = 0;
    private final static int TYPE_MODE = 1;
    private final static int TYPE_TEMP = 2;

    /**
     * Cached by provideItemData; the check listener and the dialog confirm change this object in
     * place.
     */
    private ClibMcbWkTimer mWukongTimer = null;
    /**
     * Looked up on each provideItemData call; buildModeItem and idxToMode read its auto mode
     * support to map between list index and mode value.
     */
    private McbWukongSlave mWkSlave = null;

    /**
     * Returns null, not an empty list, when the timer is another type or no slave is found for
     * mHandle; the list can still be empty when the timer is neither an on/off timer nor advanced.
     */
    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        // 拿到悟空
        mWkSlave = McbWukongSlave.getMcbWukongSlave(mHandle);
        // 检验当前定时器是否是本模块支持的定时器
        if(!(timer instanceof ClibMcbWkTimer) || mWkSlave == null) {
            return null;
        }

        mWukongTimer = (ClibMcbWkTimer) timer;

        List<BaseHolderData> dataList = new ArrayList<>();
        if (mWukongTimer.isOnoffTimer()) {
            // 构建开关
            SimpleCheckData checkData = new SimpleCheckData();
            checkData.title = ThemeManager.getString(R.string.cmac_timer_onoff);
            // The box starts checked unless the timer is an off type.
            checkData.checked = !mWukongTimer.isTypeOffTimer();
            checkData.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the box state after the click toggled it and stores it as the timer's
                    // on/off.
                    boolean checked = ((CheckBox) v).isChecked();
                    mWukongTimer.setOnOff(checked);
                    if (mBaseFragment != null) {
                        mBaseFragment.refreshPageUi();
                    }
                }
            };
            dataList.add(checkData);
        }

        // 高级定时器可调整模式与温度
        if (mWukongTimer.isAdvance()) {
            SimpleNextData simpleNextData = new SimpleNextData();
            simpleNextData.title = ThemeManager.getString(R.string.cmac_timer_mode);
            simpleNextData.rightDesc = AcUiUtil.parseModeDesc(mWukongTimer.getMode());
            // extraObj tells onItemClick which dialog to open; both rows use this class as their
            // click listener.
            simpleNextData.extraObj = TYPE_MODE;
            simpleNextData.mItemClickListener = this;
            dataList.add(simpleNextData);

            SimpleNextData envTemNext = new SimpleNextData();
            envTemNext.title = ThemeManager.getString(R.string.cmac_timer_temp);
            envTemNext.rightDesc = UiUtils.TempHum.getCentTempDesc(mWukongTimer.getTemp());
            envTemNext.extraObj = TYPE_TEMP;
            envTemNext.mItemClickListener = this;
            dataList.add(envTemNext);

        }

        return dataList;
    }

    /**
     * Rows whose extraObj is not an Integer fall back to TYPE_NONE and are ignored, as are rows
     * that are not SimpleNextData.
     */
    @Override
    public void onItemClick(View view, BaseHolderData data) {
        int pop = TYPE_NONE;
        if (data.extraObj instanceof Integer) {
            pop = (int) data.extraObj;
        }

        // 判断调用哪个显示方法
        if (pop != TYPE_NONE && data instanceof SimpleNextData) {
            SimpleNextData innerData = (SimpleNextData) data;
            // The row title is reused as the dialog title.
            showSelectDialog(innerData.title, pop);
        }
    }

    /** 构建模式选择项 */
    private WheelDialogFragment.Item buildModeItem() {
        if (mWukongTimer == null) {
            return null;
        }
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // 不支持自动模式时，列表中没有自动项，下标需前移一位
        int curIdx = mWkSlave.isSupportAutoMode() ? mWukongTimer.getMode() : mWukongTimer.getMode() - 1;
        // Clamps to 0, so mode 0 without auto support (index -1) selects the first entry.
        item.currentIndex(curIdx < 0 ? 0 : curIdx);

        if (mWkSlave.isSupportAutoMode()) {
            item.addDataSource(ThemeManager.getString(R.string.cmac_mode_auto));
        }
        // Order must match idxToMode: with auto the list runs from mode 0 to 4, without it index 0
        // is mode 1.
        item.addDataSource(ThemeManager.getString(R.string.cmac_mode_cold),
                ThemeManager.getString(R.string.cmac_mode_hum),
                ThemeManager.getString(R.string.cmac_mode_wind),
                ThemeManager.getString(R.string.cmac_mode_hot));
        return item;
    }

    /** 构建温度 */
    private WheelDialogFragment.Item buildTempItem() {
        if (mWukongTimer == null) {
            return null;
        }
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);

        // 计算显示温度
        item.currentValue(String.valueOf(UiUtils.TempHum.getDisplayTemp(mWukongTimer.getTemp())));
        item.label(UiUtils.TempHum.getTempUnit());

        List<String> tempSource = new ArrayList<>();
        // Fifteen entries for 16 to 30 degrees; list index i stands for 16 + i, which the confirm
        // handler relies on.
        for (int i = 16; i <= 30; i++) {
            tempSource.add(String.valueOf(UiUtils.TempHum.getDisplayTemp(i)));
        }
        item.setDataSource(tempSource);
        return item;
    }

    private void showSelectDialog(CharSequence title, final int type) {
        WheelDialogFragment.Item item = null;
        switch (type) {
            case TYPE_MODE:
                item = buildModeItem();
                break;
            case TYPE_TEMP:
                item = buildTempItem();
                break;
        }

        // No dialog opens without a built item and a host fragment; an unknown type leaves item
        // null.
        if (item != null && mBaseFragment != null) {
            final WheelDialogFragment dialogFragment = DialogFactory
                    .buildWheelDialog(String.valueOf(title), null);
            dialogFragment.addItems(item);
            dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
            dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // modify data
                    int modeSelIdx = dialogFragment.getSelectedIndex(2);
                    if (modeSelIdx != -1 && mWukongTimer != null) {
                        switch (type) {
                            case TYPE_MODE:
                                mWukongTimer.setMode(idxToMode(modeSelIdx));
                                break;
                            case TYPE_TEMP:
                                // Turns the index back into degrees, for example index 5 gives 21.
                                mWukongTimer.setTemp((byte) (16 + modeSelIdx));
                                break;
                        }
                    }
                    // refresh ui
                    if (mBaseFragment != null) {
                        // The page refreshes even when the selection was -1.
                        mBaseFragment.refreshPageUi();
                    }
                }
            });
            dialogFragment.show(mBaseFragment);
        }
    }

    /**
     * 悟空支持自动模式时，模式下标即为模式值
     */
    private byte idxToMode(int idx) {
        // Inverse of the index used in buildModeItem: without auto, index 0 maps to mode 1 and
        // index 3 to mode 4.
        return (byte) (mWkSlave.isSupportAutoMode() ? idx : idx + 1);
    }

}
