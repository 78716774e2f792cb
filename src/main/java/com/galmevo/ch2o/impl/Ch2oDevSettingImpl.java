/*
 * Builds the settings list for a formaldehyde detector: three exclusive standard rows (China, EU,
 * custom), an alarm period row, then the shared device rows. initData must succeed first, because
 * the builders and click handlers read mCh2oStat and the cast device. Each click checks for admin
 * permission, passes a command id and argument to mCmdHandler, updates mCh2oStat at once and
 * refreshes, so ticks and right-hand texts follow the new choice. doCmdAction turns those ids into
 * device calls and shows a toast when one returns false.
 */
package com.galmevo.ch2o.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.dev.McbCh2oSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 甲醛检测.
 *
 */
public class Ch2oDevSettingImpl extends DefaultDevSettingImpl {
    /** 中国标准. */
    private static final byte CMD_CN_STD = 1;
    /** 欧美标准. */
    private static final byte CMD_EU_STD = 2;
    /** 自定义标准. */
    private static final byte CMD_CUSTOM_STD = 3;
    /** 报警周期. */
    private static final byte CMD_ALARM_PERIOD = 4;

    /**
     * Step and start of the custom-standard wheel in mg/m³; prepareCustomStds adds 20 values, 0.01
     * up to 0.20.
     */
    private static final float CUSTOM_STD_STEP = 0.01f;
    private static final float CUSTOM_STD_MIN = 0.01f;
    private static final float CUSTOM_STD_MAX = 0.2f;

    /** 甲醛检测仪. */
    private McbCh2oSlave mCh2oDev;
    /** 甲醛检测状态. */
    private ClibCh2oStat mCh2oStat;
    // 自定义标准数据
    private ArrayList<String> mCustomStds;
    /**
     * Created once and reused; each rebuild only refreshes its right-hand text and tick.
     */
    private SimpleNextData mCustomStdItem;

    // 报警周期
    private SimpleNextData mAlarmPeiodItem;
    /**
     * Wheel labels, index-aligned with mAlarmValues, which holds the same periods in minutes.
     */
    private ArrayList<String> mAlarmShowItems;
    // 设备端实值
    private ArrayList<Integer> mAlarmValues;
    /**
     * Index into both alarm lists; stays 0 until a known device period or a dialog choice sets it.
     */
    private int mSelPeriod;

    /**
     * Returns false for any non-formaldehyde device. A null status keeps the one read earlier, so
     * the result is false only when no status was ever obtained.
     */
    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        super.initData(baseFragment);
        if (!(mBaseDev instanceof McbCh2oSlave)) {
            return false;
        }

        this.mCh2oDev = (McbCh2oSlave) mBaseDev;
        ClibCh2oStat ch2oStat = mCh2oDev.getCh2oStat();
        // 取不到新状态时保留原有状态
        if (ch2oStat != null) {
            mCh2oStat = ch2oStat;
        }

        return mCh2oStat != null;
    }

    /**
     * Row order: section title, three standard rows, a blank title as spacer, the alarm period
     * row, then common device rows. Rebuilt on each refresh, which is how new tick states appear.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> itemDatas = new ArrayList<>();
        // 甲醛标准
        itemDatas.add(buildTitleItem(ThemeManager.getString(R.string.ch2o_standard_desc), null, null));
        itemDatas.add(buildCnStdItem());
        itemDatas.add(buildEuStdItem());
        itemDatas.add(buildCustomStdItem());

        itemDatas.add(buildTitleItem(" ", null, null));
        // 设置危险告警周期
        itemDatas.add(buildAlarmPeriodItem());

        // 添加通用item
        itemDatas.addAll(super.buildCommDevInfoItems(mBaseDev));
        return itemDatas;
    }

    /**
     * China standard row, ticked when the status reports it; a click sends CMD_CN_STD and marks
     * the status locally before the refresh.
     */
    private BaseHolderData buildCnStdItem() {
        SimpleNextData nextData = buildNextItem(ThemeManager.getString(R.string.ch2o_standard_cn_tip),
                ThemeManager.getString(R.string.ch2o_standard_cn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;
                        mCmdHandler.onHappened(CMD_CN_STD, null);
                        mCh2oStat.setToCnStd();
                        refreshThisDataUi();
                    }
                });
        nextData.showArrow = mCh2oStat != null && mCh2oStat.isCnStd();
        nextData.arrowIconRid = R.drawable.bsvw_comm_hook;
        nextData.arrowColorRid = R.color.comm_main;
        // View.INVISIBLE hides the hook of an unselected row but keeps its space, so the standard
        // rows stay aligned.
        nextData.arrowNotShow = View.INVISIBLE;
        return nextData;
    }

    /**
     * Same as the China row, for the EU standard and CMD_EU_STD.
     */
    private BaseHolderData buildEuStdItem() {
        SimpleNextData nextData = buildNextItem(ThemeManager.getString(R.string.ch2o_standard_eu_tip),
                ThemeManager.getString(R.string.ch2o_standard_eu),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;
                        mCmdHandler.onHappened(CMD_EU_STD, null);
                        mCh2oStat.setToEuStd();
                        refreshThisDataUi();
                    }
                });
        nextData.showArrow = mCh2oStat != null && mCh2oStat.isEuStd();
        nextData.arrowIconRid = R.drawable.bsvw_comm_hook;
        nextData.arrowColorRid = R.color.comm_main;
        nextData.arrowNotShow = View.INVISIBLE;
        return nextData;
    }

    /**
     * Right text shows the stored custom value, e.g. "0.05mg/m³"; the tick shows when the custom
     * standard is active. The wheel list is prepared first so the dialog has data.
     */
    private BaseHolderData buildCustomStdItem() {
        prepareCustomStds();
        String mgPerStere = mCh2oStat.getCusStdMgPerStere();
        if (mCustomStdItem == null) {
            mCustomStdItem = buildNextItem(ThemeManager.getString(R.string.ch2o_standard_custom),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCustomStdDialog();
                        }
                    });
            mCustomStdItem.arrowIconRid = R.drawable.bsvw_comm_hook;
            mCustomStdItem.arrowColorRid = R.color.comm_main;
            mCustomStdItem.arrowNotShow = View.INVISIBLE;
        }
        mCustomStdItem.rightDesc = SysUtils.Text.format("%smg/m³", mgPerStere);
        mCustomStdItem.showArrow = mCh2oStat != null && mCh2oStat.isCustomStd();
        return mCustomStdItem;
    }

    /**
     * Fills the values once as two-decimal strings; "%.2f" rounds away the small float drift of
     * repeated addition.
     */
    private void prepareCustomStds() {
        if (SysUtils.Arrays.isEmpty(mCustomStds)) {
            mCustomStds = new ArrayList<>();
            float item = CUSTOM_STD_MIN;
            for (int i = 0; i < 20; i++) {
                mCustomStds.add(SysUtils.Text.format("%.2f", item));
                item += CUSTOM_STD_STEP;
            }
        }
    }

    /**
     * The positive button parses the chosen string and scales it by 1000, e.g. "0.05" becomes 50,
     * which is sent with CMD_CUSTOM_STD and stored in the status.
     */
    private void showCustomStdDialog() {
        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.ch2o_custom_standard_dialog_title),
                null);

        // getSelectedValue(2) reads the choice back with this same 2.
        WheelDialogFragment.Item stdItem = WheelDialogFragment.buildItem(2);
        stdItem.setDataSource(mCustomStds);
        stdItem.currentValue(mCh2oStat.getCusStdMgPerStere());
        dialog.addItems(stdItem);

        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;
                String std = dialog.getSelectedValue(2);
                float culStd = SysUtils.Format.formatFloat(std);
                short ppb = (short) (culStd * 1000);
                mCmdHandler.onHappened(CMD_CUSTOM_STD, ppb);
                mCh2oStat.setToCustomStd(ppb);
                refreshThisDataUi();
            }
        });
        dialog.show(mBaseFragment);
    }

    /**
     * A positive status period selects its index in mAlarmValues, e.g. 30 gives index 2 and the
     * 30-minute label; a period not in the list falls back to 0, and a non-positive one leaves
     * mSelPeriod unchanged.
     */
    private BaseHolderData buildAlarmPeriodItem() {
        // 准备报警周期数据
        prepareAlarmPeriodItems();

        if (mCh2oStat != null && mCh2oStat.mPeriod > 0) {
            mSelPeriod = mAlarmValues.indexOf(mCh2oStat.mPeriod);
            if (mSelPeriod == -1) {
                mSelPeriod = 0;
            }
        }

        if (mAlarmPeiodItem == null) {
            mAlarmPeiodItem = buildNextItem(ThemeManager.getString(R.string.bsvw_dev_setting_alarm_ring_space),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAlarmPeriodDialog();
                        }
                    });
        }
        mAlarmPeiodItem.rightDesc = mAlarmShowItems.get(mSelPeriod);
        return mAlarmPeiodItem;
    }

    /**
     * Builds the six labels and their minute values once, in matching order; hour labels use
     * plural forms for their count.
     */
    private void prepareAlarmPeriodItems() {
        if (SysUtils.Arrays.isEmpty(mAlarmShowItems)) {
            mAlarmShowItems = new ArrayList<>();
            mAlarmValues = new ArrayList<>();

            String minUnit = ThemeManager.getString(R.string.ch2o_alarm_time_set_unit_min);
            mAlarmShowItems.add("5" + minUnit);
            mAlarmShowItems.add("10" + minUnit);
            mAlarmShowItems.add("30" + minUnit);
            mAlarmShowItems.add("1" + ThemeManager.getQuantityString(R.plurals.ch2o_alarm_time_set_unit_hour, 1));
            mAlarmShowItems.add("2" + ThemeManager.getQuantityString(R.plurals.ch2o_alarm_time_set_unit_hour, 2));
            mAlarmShowItems.add("4" + ThemeManager.getQuantityString(R.plurals.ch2o_alarm_time_set_unit_hour, 4));

            mAlarmValues.add(5);
            mAlarmValues.add(10);
            mAlarmValues.add(30);
            mAlarmValues.add(60);
            mAlarmValues.add(60 * 2);
            mAlarmValues.add(60 * 4);
        }
    }

    private void showAlarmPeriodDialog() {
        WheelDialogFragment dialog = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.bsvw_dev_setting_alarm_ring_space),
                null);

        WheelDialogFragment.Item alarmPeriodItem = WheelDialogFragment.buildItem(2);
        alarmPeriodItem.setDataSource(mAlarmShowItems);
        alarmPeriodItem.currentIndex(mSelPeriod);
        dialog.addItems(alarmPeriodItem);
        // A one-element array lets the anonymous listener change the index. It starts at
        // mSelPeriod, so OK without scrolling resends the current period.
        final int[] scrolledIndex = {mSelPeriod};

        dialog.setWheelListener(new WheelDialogFragment.OnWheelListener() {
            @Override
            public void onScrolling(int wheelIndex, String oldVal, String newVal) {}

            @Override
            public void onScrollFinish(int wheelIndex, String newVal, int index) {
                // The positive button reads this index, so the wheel position is kept whenever
                // scrolling stops.
                scrolledIndex[0] = index;
            }
        });

        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;
                // mSelPeriod changes only here, so cancelling leaves the row as it was.
                mSelPeriod = scrolledIndex[0];
                int period = mAlarmValues.get(mSelPeriod);
                // Sent in minutes, e.g. the 2-hour label sends 120.
                mCmdHandler.onHappened(CMD_ALARM_PERIOD, (short) period);
                mCh2oStat.setPeriod((short) period);
                refreshThisDataUi();
            }
        });
        dialog.show(mBaseFragment);
    }


    /**
     * setThreshold gets 0, 1 or 2 for the China, EU and custom commands, with 80 and 50 fixed for
     * the first two; the custom value and alarm minutes arrive boxed as Short. Other ids go to the
     * base class, and any false result, its too, shows a centered failure toast.
     */
    @Override
    public boolean doCmdAction(int cmd, Object extra) {
        boolean result;
        switch (cmd) {
            case CMD_CN_STD:
                result = mCh2oDev.setThreshold((byte) 0, (short) 80);
                break;
            case CMD_EU_STD:
                result = mCh2oDev.setThreshold((byte) 1, (short) 50);
                break;
            case CMD_CUSTOM_STD:
                result = mCh2oDev.setThreshold((byte) 2, (Short) extra);
                break;
            case CMD_ALARM_PERIOD:
                result = mCh2oDev.setAlarmPeriod((Short) extra);
                break;
            default:
                result = super.doCmdAction(cmd, extra);
                break;
        }
        if (!result) {
            AlertToast.showAlertCenter(getContext(), ThemeManager.getString(R.string.bsvw_comm_fail));
        }
        return result;
    }
}
