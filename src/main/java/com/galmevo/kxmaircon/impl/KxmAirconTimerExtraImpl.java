/*
 * Adds aircon-specific rows to the timer edit page and handles editing them. provideItemData
 * stores the timer and builds an on/off switch for one-shot timers. When the timer is on, it also
 * builds mode and temperature rows, each tagged with a TYPE_ constant in extraObj and routed to
 * this listener. onItemClick reads the tag and opens a wheel dialog. On confirm, the selected
 * index is converted back into a mode or temperature, written to the stored timer, and the page is
 * refreshed. releaseAll clears the stored timer, after which the dialog builders return null and
 * confirming a dialog changes nothing.
 */
package com.galmevo.kxmaircon.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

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

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class KxmAirconTimerExtraImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {

    /**
     * Shared by the row builders, click handlers and dialogs. Assigned only when provideItemData
     * receives a ClibKxmAirconTimer.
     */
    private ClibKxmAirconTimer mKxmAirconTimer = null;

    /** 无 */
    private static final int TYPE_NONE          = 0;
    /** 工作模式 */
    private static final int TYPE_MODE          = 1;
    /** 设定温度 */
    private static final int TYPE_TEMP          = 2;

    /**
     * Adds no initialisation beyond the parent's.
     */
    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        return super.initData(fragment);
    }

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer clibTimer) {
        List<BaseHolderData> listItem = new ArrayList<>();
        // Any other timer type yields an empty list and leaves the previously stored timer in
        // place.
        if(clibTimer instanceof ClibKxmAirconTimer) {
            mKxmAirconTimer = (ClibKxmAirconTimer) clibTimer;

            /* 单次执行 */
            if (!mKxmAirconTimer.isPeriod()) {
                // The switch row is built only for one-shot timers. Periodic timers skip it and go
                // straight to the on check.
                SimpleCheckData single_exec = new SimpleCheckData();
                single_exec.title = ThemeManager.getString(R.string.cmtm_edit_switch);
                single_exec.checked = mKxmAirconTimer.isOnoff();
                single_exec.checkListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click from any view other than a CheckBox counts as unchecked and
                        // turns the timer off.
                        boolean checked = (v instanceof CheckBox) && ((CheckBox) v).isChecked();
                        mKxmAirconTimer.setOnOff(checked);

                        if(mBaseFragment != null) {
                            mBaseFragment.refreshPageUi();
                        }
                    }
                };
                listItem.add(single_exec);
            }

            // When the timer is off, the mode and temperature rows are omitted.
            if (mKxmAirconTimer.isOnoff()) {
                /* 工作模式 */
                SimpleNextData workMode = new SimpleNextData();
                workMode.title = ThemeManager.getString(R.string.cmac_mode);
                workMode.rightDesc = KxmAirconUtil.parseModeDesc(mKxmAirconTimer.getMode());
                // This tag is the only thing onItemClick uses to decide which dialog to open.
                workMode.extraObj = TYPE_MODE;
                workMode.mItemClickListener = this;
                listItem.add(workMode);
                /* 设定温度 */
                SimpleNextData settingTemp = new SimpleNextData();
                settingTemp.title = ThemeManager.getString(R.string.cmac_temp);
                settingTemp.rightDesc = UiUtils.TempHum.getCentTempDesc(mKxmAirconTimer.getTemp());
                settingTemp.extraObj = TYPE_TEMP;
                settingTemp.mItemClickListener = this;
                listItem.add(settingTemp);
            }
        }

        return listItem;
    }

    @Override
    public boolean releaseAll() {
        // 释放类对象
        mKxmAirconTimer = null;
        return super.releaseAll();
    }

    @Override
    public void onItemClick(View v, BaseHolderData item) {
        // A row without an Integer tag stays TYPE_NONE and is ignored.
        int type = TYPE_NONE;
        if(item.extraObj instanceof Integer) {
            type = (int) item.extraObj;
        }

        if(type == TYPE_NONE || !(item instanceof SimpleNextData)) {
            return;
        }

        showSelectDialog(((SimpleNextData) item).title, type);
    }

    /**
     * 显示选择对话框
     * @param titleStr 标题
     * @param type     选择对话框的类型, 参考 TYPE_XXX 定义
     */
    private void showSelectDialog(final CharSequence titleStr, final int type) {
        WheelDialogFragment.Item item = null;
        // An unknown type leaves item null, so no dialog is shown.
        switch (type) {
            case TYPE_MODE:
                item = buildModeItem();
                break;
            case TYPE_TEMP:
                item = buildTempItem();
                break;
        }

        if (item != null && mBaseFragment != null) {
            final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(String.valueOf(titleStr), null);
            dialogFragment.addItems(item);

            dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);

            // 只考虑确定按钮
            dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads with the same argument 2 that the item builders pass to buildItem. A
                    // result of -1 means no valid selection, and then no value is written.
                    int curIndex = dialogFragment.getSelectedIndex(2);
                    if (curIndex != -1 && mKxmAirconTimer != null) {
                        switch (type) {
                            case TYPE_MODE:
                                // 工作模式
                                mKxmAirconTimer.setMode((byte) (curIndex + 1));
                                break;
                            case TYPE_TEMP:
                                // 设定温度
                                mKxmAirconTimer.setTemp((byte) (curIndex + 5));
                                break;
                        }
                    }

                    // The refresh runs even when nothing was written, for example when the index
                    // was -1.
                    if (mBaseFragment != null) {
                        mBaseFragment.refreshPageUi();
                    }
                }
            });

            dialogFragment.show(mBaseFragment);
        }
    }

    /**
     * 构造工作模式 WheelDialogFragment item
     */
    private WheelDialogFragment.Item buildModeItem() {
        if(mKxmAirconTimer != null) {
            // The wheel index is mode minus 1, so mode 1 selects the first of the four entries.
            // Only modes 1 to 4 have an entry.
            WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
            // 设置当前值
            item.currentIndex(mKxmAirconTimer.getMode() - 1);
            // 设置左边数据源
            item.addDataSource(
                    ThemeManager.getString(R.string.kmac_mode_cold),
                    ThemeManager.getString(R.string.kmac_mode_hot_water),
                    ThemeManager.getString(R.string.kmac_mode_hot_fan),
                    ThemeManager.getString(R.string.kmac_mode_hot_water_fan));

            return item;
        }

        return null;
    }

    /**
     * 构造设定温度 WheelDialogFragment item
     */
    private WheelDialogFragment.Item buildTempItem() {
        if(mKxmAirconTimer != null) {
            // The current position is matched by display string rather than by index, so the
            // stored temperature is first converted the same way the list entries are.
            WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
            // 设置当前值
            item.currentValue(String.valueOf(UiUtils.TempHum.getDisplayTemp(mKxmAirconTimer.getTemp())));
            // 设置左边 label
            item.label(UiUtils.TempHum.getTempUnit());
            // 设置左边数据源, 范围 5~35, 表示 5度~35度
            List<String> dataSource = new ArrayList<>();
            // Produces 31 entries for 5 to 35 inclusive. Entry i sits at index i − 5, which is the
            // offset the confirm handler adds back.
            for (int i = 5; i <= 35; i++) {
                dataSource.add(String.valueOf(UiUtils.TempHum.getDisplayTemp(i)));
            }

            item.setDataSource(dataSource);
            return item;
        }
        return null;
    }
}
