/*
 * Builds the extra settings rows shown on a timer page for an LK air conditioner timer, and lets
 * the user edit that timer in place through wheel dialogs. provideItemData stores the timer it
 * receives in mLkTimer. The on/off checkbox, the row click handler and all four dialogs then read
 * and write that same object. After each change they call mBaseFragment.refreshPageUi(). Rows are
 * routed to their dialog by comparing the displayed title text, so provideItemData must run before
 * any click is handled.
 */
package com.galmevo.lkaircon.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lkaircon.R;
import com.galmevo.lkaircon.data.ClibLkAirconTimer;
import com.galmevo.lkaircon.ui.util.LkAirconUtil;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class LkAirconTimerExtImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {
    /**
     * Set only by provideItemData. Every listener and dialog dereferences it, so a
     * ClibLkAirconTimer must have been provided before any row is clicked.
     */
    private ClibLkAirconTimer mLkTimer = null;

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        // Returns null for any other timer class. Otherwise it rebuilds the whole list from the
        // timer's current values on each call.
        if (timer instanceof ClibLkAirconTimer) {
            mLkTimer = (ClibLkAirconTimer) timer;
            // Capacity 5 matches the largest list: the on/off row plus the four setting rows.
            List<BaseHolderData> itemDatas = new ArrayList<BaseHolderData>(5);
            // 添加开关选项
            if (mLkTimer.getType() == 2 ||
                    mLkTimer.getType() == 5) {
                // The switch row appears only for timer types 2 and 5. For other types the open
                // state is shown nowhere and cannot be changed here.
                SimpleCheckData onOffData = new SimpleCheckData();
                onOffData.title = ThemeManager.getString(R.string.cmac_timer_onoff);
                onOffData.checked = mLkTimer.isOpen();
                onOffData.checkListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stays false when the clicked view is not a CheckBox, so such a click
                        // sets the timer to closed.
                        boolean isChecked = false;
                        if (v instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) v;
                            isChecked = checkBox.isChecked();
                        }
                        // The open state decides whether the setting rows below exist at all,
                        // which is why the page is refreshed after it changes.
                        mLkTimer.setOpen(isChecked);
                        if (mBaseFragment!= null) {
                            mBaseFragment.refreshPageUi();
                        }
                    }
                };
                itemDatas.add(onOffData);
            }

            // A closed timer gets none of the temperature, wind, mode or scene rows. For example,
            // a closed type-2 timer yields a one-item list, and a closed timer of any other type
            // yields an empty list.
            if (mLkTimer.isOpen()) {
                // 送风模式下不显示温度
                if (mLkTimer.getRunMode() != 2){
                    SimpleNextData tempData = new SimpleNextData();
                    tempData.title = ThemeManager.getString(R.string.cmac_timer_temp);
                    // The temperature is formatted with one decimal place by the centigrade
                    // helper, matching the half-degree steps offered in showTempDialog.
                    tempData.rightDesc = UiUtils.TempHum.getCentTempDesc(mLkTimer.getTemp(), 1);
                    // This class is the click target for all four setting rows, and onItemClick
                    // tells them apart by title.
                    tempData.mItemClickListener = this;
                    itemDatas.add(tempData);
                }

                SimpleNextData windData = new SimpleNextData();
                windData.title = ThemeManager.getString(R.string.cmac_timer_wind);
                windData.rightDesc = LkAirconUtil.parseWindSpeed(mLkTimer.getWindSpeed());
                windData.mItemClickListener = this;
                itemDatas.add(windData);

                SimpleNextData modeData = new SimpleNextData();
                modeData.title = ThemeManager.getString(R.string.cmac_timer_mode);
                modeData.rightDesc = LkAirconUtil.parseRunMode(mLkTimer.getRunMode());
                modeData.mItemClickListener = this;
                itemDatas.add(modeData);

                SimpleNextData sceneData = new SimpleNextData();
                sceneData.title = ThemeManager.getString(R.string.cmac_timer_scene);
                sceneData.rightDesc = LkAirconUtil.parseWorkMode(mLkTimer.getSceneMode());
                sceneData.mItemClickListener = this;
                itemDatas.add(sceneData);
            }
            return itemDatas;
        }
        return null;
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // Only SimpleNextData rows open dialogs. The on/off row reacts through its own
        // checkListener instead.
        if (data instanceof SimpleNextData) {
            // 项目点击事件
            String title = String.valueOf(((SimpleNextData)data).title);
            // Each title is compared against a freshly loaded resource string, so these must be
            // the same resources used to set the titles in provideItemData. A title that matches
            // none of them does nothing.
            if (ThemeManager.getString(R.string.cmac_timer_temp).equals(title)) {
                // 有效温度点击事件
                showTempDialog(title);

            } else if (ThemeManager.getString(R.string.cmac_timer_mode).equals(title)) {
                // 运行模式项目点击事件
                showModeDialog(title);

            } else if (ThemeManager.getString(R.string.cmac_timer_wind).equals(title)){
                // 风速项目点击事件
                showWindDialog(title);
            } else if (ThemeManager.getString(R.string.cmac_timer_scene).equals(title)){
                // 场景模式项目点击事件
                showSceneDialog(title);
            }
        }
    }

    /**
     * The wheel index is the run-mode value itself: 0, 1 and 2 follow the order of the three
     * strings. The selected index is stored back as a byte.
     */
    private void showModeDialog(String title){
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        // The item is registered under id 2, the same id that getSelectedIndex(2) uses later to
        // read the choice. The two must stay equal.
        WheelDialogFragment.Item modeItem = WheelDialogFragment.buildItem(2);
        modeItem.currentIndex(mLkTimer.getRunMode());
        modeItem.addDataSource(ThemeManager.getString(R.string.cmac_mode_hot),
                ThemeManager.getString(R.string.cmac_mode_cold),
                ThemeManager.getString(R.string.cmac_mode_aeration));
        dialogFragment.addItems(modeItem);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = dialogFragment.getSelectedIndex(2);
                mLkTimer.setRunMode((byte) mode);
                if (mBaseFragment!= null) {
                    mBaseFragment.refreshPageUi();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * Wind-speed values 0 to 2 index the low, mid and high entries directly, both when
     * preselecting and when storing the choice.
     */
    private void showWindDialog(String title){
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        WheelDialogFragment.Item windItem = WheelDialogFragment.buildItem(2);
        windItem.currentIndex(mLkTimer.getWindSpeed());
        windItem.addDataSource(
                ThemeManager.getString(R.string.lkac_wind_low),
                ThemeManager.getString(R.string.lkac_wind_mid),
                ThemeManager.getString(R.string.lkac_wind_high));
        dialogFragment.addItems(windItem);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int speed = dialogFragment.getSelectedIndex(2);
                mLkTimer.setWindSpeed((byte) speed);
                if (mBaseFragment!= null) {
                    mBaseFragment.refreshPageUi();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * Scene values 0 to 2 map to the constant-temperature, low-consumption and leave-home entries
     * in that order.
     */
    private void showSceneDialog(String title){
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        WheelDialogFragment.Item tempItem = WheelDialogFragment.buildItem(2);
        tempItem.currentIndex(mLkTimer.getSceneMode());
        tempItem.addDataSource(ThemeManager.getString(R.string.lkac_const_temp),
                ThemeManager.getString(R.string.lkac_low_consumption),
                ThemeManager.getString(R.string.lkac_leave_home));
        dialogFragment.addItems(tempItem);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int scene = dialogFragment.getSelectedIndex(2);
                mLkTimer.setSceneMode((byte) scene);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    private void showTempDialog(String title){
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        WheelDialogFragment.Item tempItem = WheelDialogFragment.buildItem(2);
        // The index is the offset from 5 degrees counted in half-degree steps. For example, 26.5
        // gives (26.5 - 5) / 0.5 = 43. The int cast drops any fraction, so a value between steps
        // preselects the lower step.
        tempItem.currentIndex((int)((mLkTimer.getTemp()-5) / 0.5f));
        tempItem.label(UiUtils.TempHum.getTempUnit());
        // 设置数据源
        tempItem.setDataSource(UiUtils.TempHum.getCentTempList(5f, 35f, 0.5f, 1));
        dialogFragment.addItems(tempItem);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selected label text rather than the index and parses it back to a
                // float. The stored temperature therefore comes from the list entry itself, not
                // from reversing the index formula.
                String tempStr = dialogFragment.getSelectedValue(2);
                float temp = SysUtils.Format.formatFloat(tempStr);
                mLkTimer.setTemp(temp);
                if (mBaseFragment!= null) {
                    mBaseFragment.refreshPageUi();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }
}
