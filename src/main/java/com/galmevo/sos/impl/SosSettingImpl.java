/*
 * Builds and handles the settings list for an SOS device. initData binds the page's device as a
 * SosSlave. The item builders then read its alarm mode and interval, and the click handlers write
 * changes back through setAlarmMode and setAlarmPeroid after an admin permission check. The alarm
 * interval row is shown only in continuous mode, and its value is picked in a wheel dialog that is
 * built once and reused. Volume keys adjust ring volume, and releaseAll drops the device reference
 * so later callbacks do nothing.
 */
package com.galmevo.sos.impl;

import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.sos.R;
import com.galmevo.sos.dev.SosSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SeekBarChoseData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public class SosSettingImpl extends DefaultDevSettingImpl {

    /**
     * Default wheel position, index 2 of mAlarmPeriodTimes, i.e. 30 seconds; the same constant is
     * also passed to getSelectedIndex when reading the choice.
     */
    private static final int DF_SELECT_INDEX = 2;

    private SosSlave mSlave;
    /**
     * Remembers whether the alarm mode group is open, so the state survives each rebuild of the
     * item list.
     */
    private boolean mChildAlarmSetExpand = false;
    /**
     * Interval choices in seconds; each is a multiple of five, matching the division in
     * setAlarmPeroid, and all fit in a byte.
     */
    private byte[] mAlarmPeriodTimes = {10, 20, 30, 40, 50, 60};
    private WheelDialogFragment mDialogFragment;
    private WheelDialogFragment.Item mDialogWheelItem;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // When the device is not a SosSlave, mSlave stays null and the mode and interval builders
        // return null, so those rows are left out.
        if (null != mBaseDev && mBaseDev instanceof SosSlave) {
            mSlave = (SosSlave) mBaseDev;
            return true;
        }
        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> lists = new ArrayList<>();

        lists.add(buildTitleItem(ThemeManager.getString(R.string.sosr_set_alarm_push), null, null));
        SimpleExpandData modeData = buildAlarmModeItem();
        if (null != modeData) {
            lists.add(modeData);
            // The mode children are added right after their parent, so the list is flat with the
            // group followed by its options.
            lists.addAll(modeData.takeAllChildItems());
        }
        // Null unless the device is in continuous mode (mode 0).
        SimpleNextData periodData = buildAlarmPeriodItem();
        if (null != periodData) {
            lists.add(periodData);
        }

        lists.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        SeekBarChoseData ringData = buildCommRingItem();
        if (null != ringData) {
            lists.add(ringData);
        }
        lists.addAll(buildCommDevInfoItems(mSlave));
        return lists;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // Two ring-helper volume channels are each raised by one step, then the page is
                // refreshed to show the new level; returning true consumes the key.
                CommRingHelper.getInstance().addVolume(5, 1);
                CommRingHelper.getInstance().addVolume(3, 1);
                if (null != mBaseFragment) {
                    mBaseFragment.refreshPageUi();
                }
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                CommRingHelper.getInstance().subVolume(5, 1);
                CommRingHelper.getInstance().subVolume(3, 1);
                if (null != mBaseFragment) {
                    mBaseFragment.refreshPageUi();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean releaseAll() {
        // Clearing mSlave makes the mode and interval click handlers return early if they fire
        // after release.
        mSlave = null;
        CommRingHelper.getInstance().releaseMediaPlay();
        return super.releaseAll();
    }

    /**
     * 构建告警上报方式数据项
     */
    private SimpleExpandData buildAlarmModeItem() {
        if (null == mSlave) {
            return null;
        }

        int mode = mSlave.getAlarmMode();

        // Exactly one option is checked when mode is 1 or 0; any other value leaves both
        // unchecked.
        SimpleExpChildData [] childItems = new SimpleExpChildData[] {
                buildExpChildItem(ThemeManager.getString(R.string.sosr_set_alarm_push_once),
                        ThemeManager.getString(R.string.sosr_set_alarm_push_once_desc), mode == 1),
                buildExpChildItem(ThemeManager.getString(R.string.sosr_set_alarm_push_always),
                        ThemeManager.getString(R.string.sosr_set_alarm_push_always_desc), mode == 0)
        };

        SimpleExpandData expandData = buildExpandItem(ThemeManager.getString(R.string.sosr_set_alarm_push),
                mChildAlarmSetExpand,
                new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View view, BaseHolderData data) {
                        if (null == mBaseFragment || !(data instanceof SimpleExpandData)) {
                            return;
                        }
                        // The new expand state is read from the clicked item and stored before the
                        // refresh so the rebuilt group keeps it.
                        mChildAlarmSetExpand = ((SimpleExpandData) data).isExpand;
                        mBaseFragment.refreshPageUi();
                    }
                },
                new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData data) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        if (null == mSlave) {
                            return;
                        }

                        byte mode = 0;
                        // The chosen mode is found by comparing the child title with the localized
                        // option strings; a title matching neither keeps mode 0.
                        if(ThemeManager.getString(R.string.sosr_set_alarm_push_once).equals(data.title)){
                            mode = 1;
                        }else if(ThemeManager.getString(R.string.sosr_set_alarm_push_always).equals(data.title)){
                            mode = 0;
                        }

                        mSlave.setAlarmMode(mode);
                        // The page is refreshed whatever setAlarmMode returned; the interval row
                        // then appears only if the cached mode is 0.
                        mBaseFragment.refreshPageUi();
                    }
                },
                childItems);
        expandData.desc = ThemeManager.getString(R.string.sosr_set_alarm_push_desc);
        expandData.clickAutoCollapse = true;
        return expandData;
    }

    /**
     * 构建报警间隔数据项
     */
    private SimpleNextData buildAlarmPeriodItem() {
        if (null == mSlave) {
            return null;
        }

        int mode = mSlave.getAlarmMode();

        // A slave with no state reports mode 0, so the interval row is shown in that case too.
        if(mode == 0) {
            return buildNextItem(ThemeManager.getString(R.string.sosr_set_alarm_push_period),
                    mSlave.getAlarmPeroid() + ThemeManager.getString(R.string.fmwk_timeformat_second),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAlarmPeriodDialog();
                        }
                    });
        }

        return null;
    }

    /**
     * 弹出滚轮选择框，用于设置报警间隔
     */
    private void showAlarmPeriodDialog() {
        // The dialog and its wheel item are built on the first call only; later calls reuse them
        // and just move the wheel.
        if (null == mDialogFragment || null == mDialogWheelItem) {
            mDialogWheelItem = WheelDialogFragment.buildItem(2);
            mDialogWheelItem.label(ThemeManager.getString(R.string.fmwk_timeformat_second));
            for (int i = 0; i < mAlarmPeriodTimes.length; i++) {
                mDialogWheelItem.addDataSource(String.valueOf(mAlarmPeriodTimes[i]));
            }

            mDialogFragment = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.sosr_set_alarm_push_period), null);
            mDialogFragment.addItems(mDialogWheelItem);
            mDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
            mDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }
                    if (null == mSlave) {
                        return;
                    }

                    int index = mDialogFragment.getSelectedIndex(DF_SELECT_INDEX);
                    // The index is range-checked before indexing mAlarmPeriodTimes; out-of-range
                    // selections are ignored.
                    if (index >= 0 && index < mAlarmPeriodTimes.length) {
                        int ret = mSlave.setAlarmPeroid(mAlarmPeriodTimes[index]);
                        // The page is refreshed only on success, because only then has the slave
                        // stored the new interval.
                        if (ret == 0) {
                            mBaseFragment.refreshPageUi();
                        }
                    }
                }
            });
        }
        // Set on every show so the wheel starts at the current interval rather than the last
        // selection.
        mDialogWheelItem.currentIndex(getPeriodSelectIndex());
        mDialogFragment.show(mBaseFragment);
    }

    private int getPeriodSelectIndex() {
        if (mSlave == null) {
            return DF_SELECT_INDEX;
        }
        int periodTime = mSlave.getAlarmPeroid();

        // Example: a cached interval of 40 selects index 3; a value not in the list, such as 0
        // when nothing is known, falls back to index 2.
        for (int i = 0; i < mAlarmPeriodTimes.length; i++) {
            if (periodTime == mAlarmPeriodTimes[i]) {
                return i;
            }
        }
        return DF_SELECT_INDEX;
    }
}
