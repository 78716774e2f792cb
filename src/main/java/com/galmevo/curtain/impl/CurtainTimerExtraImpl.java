/*
 * Builds the curtain-specific rows of the timer edit page and edits the timer in place.
 * provideItemData keeps the timer it was given and returns an open/close switch plus, while the
 * timer is open, a percentage row. Tapping that row opens a one-column wheel of 10% to 100%. The
 * switch and the wheel both write into the kept timer and then ask the page to refresh. releaseAll
 * drops the kept timer, after which neither the switch nor the wheel changes any timer.
 */
package com.galmevo.curtain.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtainTimer;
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
 * 窗帘定时器编辑项: 打开或关闭, 打开时可选开合度(10%-100%, 步进10%).
 */
public class CurtainTimerExtraImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {
    /**
     * Wheel step: 100 / 10 gives 10 entries, 10% to 100%.
     */
    private static final int PERCENT_STEP = 10;

    private ClibCurtainTimer mCurtainTimer;

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        if (!(timer instanceof ClibCurtainTimer)) {
            // Other timer classes get null, and mCurtainTimer keeps its previous value.
            return null;
        }
        mCurtainTimer = (ClibCurtainTimer) timer;
        List<BaseHolderData> datas = new ArrayList<>();
        // 打开/关闭
        SimpleCheckData openData = new SimpleCheckData();
        openData.title = ThemeManager.getString(R.string.cmtm_edit_switch);
        openData.checked = mCurtainTimer.isOpen();
        openData.checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click from anything but a CheckBox counts as unchecked, which closes the
                // timer.
                boolean checked = (v instanceof CheckBox) && ((CheckBox) v).isChecked();
                if (mCurtainTimer != null) {
                    mCurtainTimer.setOpen(checked);
                }
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
            }
        };
        datas.add(openData);
        // 开合度
        if (mCurtainTimer.isOpen()) {
            SimpleNextData percentData = new SimpleNextData();
            percentData.title = ThemeManager.getString(R.string.crtn_timer_percent);
            percentData.rightDesc = mCurtainTimer.getPercent() + "%";
            percentData.mItemClickListener = this;
            datas.add(percentData);
        }
        return datas;
    }

    @Override
    public boolean releaseAll() {
        mCurtainTimer = null;
        return super.releaseAll();
    }

    @Override
    public void onItemClick(View v, BaseHolderData item) {
        // Clicks are ignored after releaseAll, without a page, or on any row that is not a
        // SimpleNextData.
        if (mCurtainTimer == null || mBaseFragment == null || !(item instanceof SimpleNextData)) {
            return;
        }
        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(
                String.valueOf(((SimpleNextData) item).title), null);
        WheelDialogFragment.Item wheel = WheelDialogFragment.buildItem(1);
        String[] values = new String[100 / PERCENT_STEP];
        for (int i = 0; i < values.length; i++) {
            values[i] = (i + 1) * PERCENT_STEP + "%";
        }
        wheel.addDataSource(values);
        // Maps the stored level to a wheel index: 70 / 10 - 1 = 6 selects 70%. Integer division
        // rounds down, so 75 also selects 70%, and 5 gives -1, which is raised to 0 (10%).
        wheel.currentIndex(Math.max(0, mCurtainTimer.getPercent() / PERCENT_STEP - 1));
        dialog.addItems(wheel);
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0-9 becomes 10-100%. A result of -1 leaves the level unchanged, but the
                // page is still refreshed.
                int index = dialog.getSelectedIndex(1);
                if (index != -1 && mCurtainTimer != null) {
                    mCurtainTimer.setPercent((byte) ((index + 1) * PERCENT_STEP));
                }
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
            }
        });
        dialog.show(mBaseFragment);
    }
}
