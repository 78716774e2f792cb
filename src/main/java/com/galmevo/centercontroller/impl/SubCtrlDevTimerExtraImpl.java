/*
 * Supplies the extra rows shown when editing an air-conditioner controller timer, and writes the
 * user's choices back into that timer. initData looks up the device from the handle and must
 * return true before provideItemData runs. provideItemData caches the timer in mTimer and builds
 * an on/off check row for non-period timers. It adds mode and temperature rows when the timer is
 * periodic or open. Tapping one of those rows goes through onItemClick to showSelectDialog, which
 * opens a wheel on the current value; confirming writes the choice into mTimer and asks the
 * fragment to refresh its page.
 */
package com.galmevo.centercontroller.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.data.ClibAcCtrlTimer;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.help.AcCtrlUtilHelper;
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
 * 用于定时的扩展动作和描述
 */
public class SubCtrlDevTimerExtraImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {

    /**
     * Timer being edited, set by provideItemData and cleared by releaseAll, so the listeners check
     * it for null before writing to it.
     */
    private ClibAcCtrlTimer mTimer = null;
    /**
     * Device found in initData; provideItemData and the dialog builders read its brand code with
     * no null check, so they rely on initData having returned true.
     */
    private AbsAcCtrlDev mAcCtrlDev = null;

    /**
     * Tags stored in each row's extraObj so onItemClick can tell which dialog to open; TYPE_NONE
     * opens none.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_MODE = 1;
    private static final int TYPE_TEMP = 2;

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        super.initData(baseFragment);
        // A zero handle, or a device of another type, leaves mAcDevs null, so initData returns
        // false.
        if (mHandle != 0) {
            BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
            if (baseDev instanceof AbsAcCtrlDev) {
                mAcCtrlDev = (AbsAcCtrlDev) baseDev;
            }
        }

        return mAcCtrlDev != null;
    }

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer clibTimer) {
        // Any other timer type returns null rather than an empty list, and mTimer keeps its
        // previous value.
        if (!(clibTimer instanceof ClibAcCtrlTimer)) {
            return null;
        }
        mTimer = (ClibAcCtrlTimer) clibTimer;

        if (mTimer != null) {
            List<BaseHolderData> datas = new ArrayList<>();

            //开关控制
            if (!mTimer.isPeriod()) {
                SimpleCheckData timerOnOffData = new SimpleCheckData();
                timerOnOffData.title = ThemeManager.getString(R.string.cmac_timer_onoff);
                timerOnOffData.checked = mTimer.isOpen();
                // Toggling changes only mType and then refreshes the page; the parser in this
                // package describes type 2 as power off.
                timerOnOffData.checkListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof CheckBox && mTimer != null) {
                            if (((CheckBox) v).isChecked()) {
                                mTimer.mType = 5;
                            } else {
                                mTimer.mType = 2;
                            }

                            if (mBaseFragment != null) {
                                mBaseFragment.refreshPageUi();
                            }
                        }
                    }
                };
                datas.add(timerOnOffData);
            }

            // Mode and temperature are offered only when the timer is periodic or open, so a
            // closed one-shot timer shows just the on/off row.
            if (mTimer.isPeriod() || mTimer.isOpen()) {
                //模式选择
                SimpleNextData selectModeData = new SimpleNextData();
                selectModeData.title = ThemeManager.getString(R.string.cmac_timer_mode);
                selectModeData.rightDesc = ClibAcCtrlDev.parseModeDesc(mTimer.mMode);
                selectModeData.extraObj = TYPE_MODE;
                selectModeData.mItemClickListener = this;
                datas.add(selectModeData);

                //温度选择
                SimpleNextData selectTempData = new SimpleNextData();
                selectTempData.title = ThemeManager.getString(R.string.cmac_timer_temp);
                // The stored temperature is converted to the local unit for the brand, and the
                // text shows one decimal only for a fractional value, e.g. 25.5 keeps one decimal
                // while 26.0 shows none.
                float tempToLocal = AcCtrlUtilHelper.tempToLocal(mTimer.mTemp, mAcCtrlDev.getAcCtrlStat().mBrandCode);
                selectTempData.rightDesc = UiUtils.TempHum.getCentTempDesc(
                        tempToLocal, tempToLocal % 1 == 0 ? 0 : 1);
                selectTempData.extraObj = TYPE_TEMP;
                selectTempData.mItemClickListener = this;
                datas.add(selectTempData);
            }

            return datas;
        }
        return null;
    }


    @Override
    public boolean releaseAll() {
        // Clearing mTimer makes a dialog confirmed after release skip its write.
        mTimer = null;
        return super.releaseAll();
    }

    @Override
    public void onItemClick(View v, BaseHolderData baseHolderData) {
        // A row without an Integer tag falls back to TYPE_NONE and is ignored.
        int type = baseHolderData.extraObj instanceof Integer ? (Integer) baseHolderData.extraObj : 0;
        if (type != TYPE_NONE) {
            if (baseHolderData instanceof SimpleNextData) {
                showSelectDialog(((SimpleNextData) baseHolderData).title, type);
            }
        }
    }


    /**
     * 生成模式项数据
     */
    private WheelDialogFragment.Item buildModeItem(){
        if (mTimer == null) {
            return null;
        }

        // The wheel is built with key 2, and the confirm handler reads it back with
        // getSelectedIndex(2) and getSelectedValue(2).
        WheelDialogFragment.Item modeItem = WheelDialogFragment.buildItem(2);
        List<String> modeList = AcCtrlUtilHelper.getModeList(mAcCtrlDev.getAcCtrlStat().mBrandCode);
        // Modes are stored starting at 1 and wheel indexes start at 0, so mode 1 selects index 0;
        // the confirm handler adds 1 back.
        modeItem.currentIndex(mTimer.getMode() - 1);
        modeItem.setDataSource(modeList);

        return modeItem;
    }

    /**
     * 生成温度项数据
     */
    private WheelDialogFragment.Item buildTempItem(){
        if (mTimer == null) {
            return null;
        }

        WheelDialogFragment.Item tempItem = WheelDialogFragment.buildItem(2);
        tempItem.label(UiUtils.TempHum.getTempUnit());
        List<String> tempList = AcCtrlUtilHelper.getTempList(mAcCtrlDev.getAcCtrlStat().mBrandCode);
        tempItem.setDataSource(tempList);
        int index;
        // The start index comes from the local temperature. For the DONGZHI brand it counts steps
        // of 0.5 from 18, e.g. 25.5 gives (25.5 - 18) / 0.5 = 15. Otherwise it counts whole steps
        // from 16, e.g. 26 gives 10. The index lands on the current value only if getTempList
        // starts at that base with that step.
        if (mAcCtrlDev.getAcCtrlStat().getBrandCode() == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
            index = (int)((AcCtrlUtilHelper.tempToLocal(mTimer.getTemp(), mAcCtrlDev.getAcCtrlStat().getBrandCode()) - 18) / 0.5f);
        } else {
            // The cast happens before the division by 1, so a fractional value is truncated, e.g.
            // 26.5 gives 10.
            index = (int) (AcCtrlUtilHelper.tempToLocal(mTimer.getTemp(), mAcCtrlDev.getAcCtrlStat().getBrandCode()) - 16) / 1;
        }
        tempItem.currentIndex(index);
        return tempItem;
    }

    /**
     * 显示Dialog供用户选择
     *
     * @param title 标题
     * @param dataType 传入对应的数据类型，用于目前区分要添加哪个选项
     */
    private void showSelectDialog(CharSequence title, final int dataType) {
        WheelDialogFragment.Item item = null;
        switch (dataType) {
            case TYPE_MODE: //模式
                item = buildModeItem();
                break;
            case TYPE_TEMP: //温度
                item = buildTempItem();
                break;
            default:
                break;
        }
        // An unknown type or a missing fragment shows no dialog.
        if (item == null || mBaseFragment == null) {
            return;
        }

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(String.valueOf(title), null);
        dialogFragment.addItems(item);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An index of -1 writes nothing, but the page is still refreshed.
                int index = dialogFragment.getSelectedIndex(2);
                if (index != -1 && mTimer != null) {
                    switch (dataType) {
                        case TYPE_MODE: //模式
                            mTimer.setMode((byte) (index + 1));
                            break;
                        case TYPE_TEMP: //温度
                            // The selected label is parsed as a float and converted back from
                            // local units for the brand, so every label in the temperature list
                            // must be numeric or parseFloat throws.
                            mTimer.setTemp(AcCtrlUtilHelper.localToTemp(
                                    Float.parseFloat(dialogFragment.getSelectedValue(2)),
                                    mAcCtrlDev.getAcCtrlStat().getBrandCode()));
                            break;
                        default:
                            break;
                    }
                }
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
            }
        });
        dialogFragment.show(mBaseFragment);
    }
}
