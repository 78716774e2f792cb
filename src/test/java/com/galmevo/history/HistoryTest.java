package com.galmevo.history;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.galmevo.base.Ui;
import com.galmevo.base.api.BaseDev;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.storage.LocalDBManager;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.history.ui.CommHistorySetsFragment;
import com.galmevo.history.ui.CommHistorySettingFragment;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.test.AppTest;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.ShareData;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * History on an air-conditioner partner of the simulated network: its
 * records reach the device's History page and the overview, stay in the local database, and are
 * cleared with the device or by the user.
 */
public class HistoryTest extends AppTest {
    private static final long DEV_SN = 160000000101L;

    private BaseDev mDev;
    private SimDevice mSimDev;
    private CommHistoryRecordFragment mPage;

    private IHisRecdUI<?> openHistoryPage() throws Exception {
        mDev = addDevice(DEV_SN);
        mSimDev = SimModel.get().bySn(DEV_SN);
        // the model lives on from other tests: the device starts this one without records
        SimHistory.state(mSimDev).mRecs.clear();
        int day = 24 * 3600;
        int now = (int) (System.currentTimeMillis() / 1000);
        SimHistory.add(mSimDev, 1, 1, 0, 0, now - 2 * day);
        SimHistory.add(mSimDev, 1, 0, 0, 0, now - day);
        SimHistory.add(mSimDev, 2, 26, 0, 0, now);
        runFor(500);
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", mDev.getHandle());
        args.putBoolean("bf.k.st", true);
        mPage = openPage(CommHistoryRecordFragment.class, args);
        runFor(1000);
        return ((HistoryRecordDev<?>) mDev).getHisRecdUiInterface();
    }

    @Test
    public void devicePageFetchesAndKeepsTheRecords() throws Exception {
        IHisRecdUI<?> ui = openHistoryPage();
        // the page's store keeps what it had of this device (one process for all tests)
        int held = ui.getAllHisItems().size();
        assertTrue(held >= 3);
        // newest first
        assertTrue(ui.getAllHisItems().get(0).mTimeStamp >= ui.getAllHisItems().get(2).mTimeStamp);

        // the overview lists the device with its newest record
        CommHistorySetsFragment sets = openPage(CommHistorySetsFragment.class, new Bundle());
        assertTrue(sets.getView() != null);
        assertFalse(ui.getLastHisItem() == null);

        // a record made while the page is open (switched by remote) arrives too, under today's date
        SimHistory.add(mSimDev, 12, 1, 0, 0);
        waitFor(() -> ui.getAllHisItems().size() > held);
        assertEquals(held + 1, ui.getAllHisItems().size());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
        waitFor(() -> Ui.shows(mPage.getActivity(), today));
    }

    @Test
    public void offlineDeviceFetchesNothingAndClearingEmptiesTheStore() throws Exception {
        IHisRecdUI<?> ui = openHistoryPage();
        ui.stopQuery();
        int held = ui.getAllHisItems().size();

        // a device that cannot be reached is not asked
        SimModel.get().setNetUp(false);
        runFor(500);
        SimHistory.add(mSimDev, 1, 0, 0, 0);
        assertFalse(ui.startForceQuery());
        assertEquals(held, ui.getAllHisItems().size());
        SimModel.get().setNetUp(true);
        runFor(1000);

        // deleting the device clears its records; clearing drops the whole store
        assertTrue(HistoryRecordAgent.getInstance().clearHisItems(mDev));
        assertTrue(ui.getAllHisItems().isEmpty());
        assertTrue(LocalDBManager.getManager().getDbInterface().clearAll());
        HistoryRecordAgent.getInstance().releaseAll();
        assertFalse(HistoryRecordAgent.getInstance().containHisRecdUI(mDev.getHandle()));
    }

    @Test
    public void aShorterTermDropsTheOlderRecords() throws Exception {
        IHisRecdUI<?> ui = openHistoryPage();
        // a record now, and one 40 days before the clock the app's term counts back from (its
        // System.currentTimeMillis, which Robolectric runs on the simulated clock)
        SimHistory.add(mSimDev, 1, 1, 0, 0);
        int old = (int) (SystemClock.uptimeMillis() / 1000) - 40 * 24 * 3600;
        SimHistory.add(mSimDev, 1, 0, 0, 0, old);
        waitFor(() -> holds(ui, old));

        // the settings page's wheel keeps records 30 days instead of 90
        CommHistorySettingFragment page = openPage(CommHistorySettingFragment.class, new Bundle());
        page.getActivity().findViewById(R.id.ll_history_record_term).performClick();
        runFor(500);
        WheelDialogFragment wheel = null;
        List<Fragment> shown = new ArrayList<>(page.getChildFragmentManager().getFragments());
        shown.addAll(page.getActivity().getSupportFragmentManager().getFragments());
        for (Fragment f : shown) {
            wheel = f instanceof WheelDialogFragment ? (WheelDialogFragment) f : wheel;
        }
        wheel.notifyDataChanged(2, 0);
        wheel.getDialog().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        runFor(500);
        assertEquals(30, ShareData.sAppConfigHelper.getHistoryRecordTerm());
        assertFalse(holds(ui, old));
        assertTrue(holds(ui, ui.getLastHisItem().mTimeStamp));
    }

    @Test
    public void theSameDayOfTwoMonthsShowsUnderTwoDates() throws Exception {
        mDev = addDevice(DEV_SN);
        mSimDev = SimModel.get().bySn(DEV_SN);
        // the device and the app start this one without records
        IHisRecdUI<?> ui = ((HistoryRecordDev<?>) mDev).getHisRecdUiInterface();
        ui.stopQuery();
        ui.clearHisItems();
        SimHistory.state(mSimDev).mRecs.clear();
        // switched by remote on the 5th of the month before last and of last month, none between
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 5);
        day.add(Calendar.MONTH, -2);
        int older = (int) (day.getTimeInMillis() / 1000);
        day.add(Calendar.MONTH, 1);
        int newer = (int) (day.getTimeInMillis() / 1000);
        SimHistory.add(mSimDev, 12, 1, 0, 0, older);
        SimHistory.add(mSimDev, 12, 0, 0, 0, newer);
        ui.startForceQuery();
        waitFor(() -> ui.getAllHisItems().size() == 2);
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", mDev.getHandle());
        args.putBoolean("bf.k.st", true);
        mPage = openPage(CommHistoryRecordFragment.class, args);

        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        waitFor(() -> Ui.shows(mPage.getActivity(), date.format(newer * 1000L)));
        waitFor(() -> Ui.shows(mPage.getActivity(), date.format(older * 1000L)));
    }

    private static boolean holds(IHisRecdUI<?> ui, int timeStamp) {
        for (BaseHisRecdItem item : ui.getAllHisItems()) {
            if (item.mTimeStamp == timeStamp) {
                return true;
            }
        }
        return false;
    }
}
