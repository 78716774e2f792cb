/*
 * Lets an admin choose which of four alarm readings the S8 device shows on its LCD, edited as bits
 * of a one-byte mask. initDatas copies the device's current mask, and refreshPageUi turns bits 0
 * to 3 into checkable rows. Each row click flips its own check state and its bit in the local
 * copy. Only Save writes the mask to the device via ctrlLcdMask, so leaving without saving keeps
 * the device unchanged.
 */
package com.galmevo.wuneng.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.data.SimpleSelectData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.WunengS8Dev;

import java.util.ArrayList;
import java.util.List;

public class WunengLcdMaskFragment extends BaseListFragment {
    private static final int BIT_INDEX_POWER = 0;
    private static final int BIT_INDEX_VOLT = 1;
    private static final int BIT_INDEX_HUMI = 2;
    private static final int BIT_INDEX_TEMP = 3;

    private WunengS8Dev mWunengS8Dev;
    /**
     * Local copy of the LCD mask; bit 0 is voltage, 1 power, 2 humidity and 3 temperature, as the
     * click handler and refreshPageUi use them.
     */
    private byte mLcdMask = 0;

    /**
     * Puts a true flag under bf.k.st and the device handle under bf.k.handle into the arguments,
     * then opens this fragment inside a SimpleActivity.
     */
    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(fragment.getContext(), WunengLcdMaskFragment.class, bundle);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.wung_item_lcd_title));
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without admin permission the click does nothing further.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;
                handleLcdMaskSave();
            }
        });
    }

    private IItemClickListener<SimpleSelectData> mItemClickListener = new IItemClickListener<SimpleSelectData>() {
        @Override
        public void onItemClick(View v, SimpleSelectData data) {
            // Any state other than fully unchecked counts as selected, so a click turns it off.
            boolean toSelect = data.getChecked() == CheckState.ALL_UNCHECKED;
            if (toSelect) {
                data.setChecked(CheckState.ALL_CHECKED);
            } else {
                data.setChecked(CheckState.ALL_UNCHECKED);
            }
            // The row is identified by comparing its title with the same localized strings
            // refreshPageUi assigned, so both must use identical resources or no bit changes.
            if (ThemeManager.getString(R.string.wung_alarm_volt).equals(data.title)) {
                // 电压报警
                configLcdEnable(0, toSelect);
            } else if (ThemeManager.getString(R.string.wung_alarm_power).equals(data.title)) {
                // 功率报警
                configLcdEnable(1, toSelect);
            } else if (ThemeManager.getString(R.string.wung_alarm_temp).equals(data.title)) {
                // 温度报警
                configLcdEnable(3, toSelect);
            } else if (ThemeManager.getString(R.string.wung_alarm_humi).equals(data.title)) {
                // 湿度报警
                configLcdEnable(2, toSelect);
            }
            // The row's check state was changed in place, so only this row is redrawn and the list
            // is not rebuilt.
            data.notifyDataChanged();
        }
    };

    private void handleLcdMaskSave() {
        // Only the low four bits matter; with none of them set, e.g. mask 16, the save is refused,
        // while a mask of 5 (voltage and humidity) passes.
        if ((mLcdMask & 0xF) == 0) {
            AlertToast.showAlert(this, ThemeManager.getString(R.string.wung_lcd_value_invalid));
            return;
        }

        // Result 0 means success and closes the page; any other result keeps the page open with
        // the edits intact.
        int ret = mWunengS8Dev.ctrlLcdMask(mLcdMask);
        if (ret == 0) {
            finish();
        } else {
            AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

    private boolean lcdBitEnable(int flag) {
        // For flag 3 the mask is 8, so a stored mask of 12 reports bit 3 as enabled.
        int mask = 1 << flag;
        return (mLcdMask & mask) != 0;
    }

    private void configLcdEnable(int flag, boolean enable) {
        if (enable) {
            // The compound assignments narrow back to byte implicitly; enabling flag 2 on mask 1
            // gives 5, and disabling flag 0 on 5 gives 4.
            mLcdMask |= 1 << flag;
        } else {
            mLcdMask &= ~(1 << flag);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setAdapter(SimpleAdapterHelper.recyclerAdapter());
        setItemDecoration(new PaddingItemDecoration(getContext()) {
            @Override
            protected int getLPadding() {
                return ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            }

            @Override
            protected boolean isSameHolder(BaseHolder<?> itemData, RecyclerView.ViewHolder holder) {
                if (itemData instanceof SimpleSelectData.SimpleSelectHolder
                        && holder instanceof SimpleSelectData.SimpleSelectHolder) return true;
                return super.isSameHolder(itemData, holder);
            }
        });
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Any other device type makes initialization fail; the mask is read only here, so
        // refreshPageUi builds rows from the local copy.
        if (dev instanceof WunengS8Dev) {
            mWunengS8Dev = (WunengS8Dev) dev;
            mLcdMask = mWunengS8Dev.getLcdMask();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // A grey spacer line goes first, then rows in the order power, voltage, temperature,
        // humidity, each checked when its bit is set and all sharing one click listener.
        List list = new ArrayList<>();
        SimpleLineData lineData = new SimpleLineData();
        lineData.setLineHeightPx(ThemeManager.getDimens(R.dimen.fmwk_dimen_20));
        lineData.setBgColorRid(R.color.comm_grayest);
        list.add(lineData);
        SimpleSelectData powerData = new SimpleSelectData();
        powerData.mItemClickListener = mItemClickListener;
        powerData.title = ThemeManager.getString(R.string.wung_alarm_power);
        powerData.setChecked(lcdBitEnable(1) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        list.add(powerData);
        SimpleSelectData voltData = new SimpleSelectData();
        voltData.mItemClickListener = mItemClickListener;
        voltData.title = ThemeManager.getString(R.string.wung_alarm_volt);
        voltData.setChecked(lcdBitEnable(0) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        list.add(voltData);
        SimpleSelectData tempData = new SimpleSelectData();
        tempData.mItemClickListener = mItemClickListener;
        tempData.title = ThemeManager.getString(R.string.wung_alarm_temp);
        tempData.setChecked(lcdBitEnable(3) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        list.add(tempData);
        SimpleSelectData humiData = new SimpleSelectData();
        humiData.mItemClickListener = mItemClickListener;
        humiData.title = ThemeManager.getString(R.string.wung_alarm_humi);
        humiData.setChecked(lcdBitEnable(2) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        list.add(humiData);
        updateListDatas(list);
    }
}
