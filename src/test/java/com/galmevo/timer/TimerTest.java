package com.galmevo.timer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.Ui;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.sim.SimModel;
import com.galmevo.test.AndroidSystem;
import com.galmevo.test.AppTest;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.ui.CommTimerEditFragment;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Timers on an air conditioner of the simulated network (its Timer tab): see, add, edit,
 * switch and delete timers; and the checks of the edit page and the list.
 */
public class TimerTest extends AppTest {
    private static final long AIRCON_SN = 960000000401L;

    private BaseDev mDev;

    private CommTimerListFragment openTimerList() throws Exception {
        // the model lives on from other tests: the device starts this one without timers
        SimTimers.State state = SimTimers.state(SimModel.get().bySn(AIRCON_SN));
        state.mTimers.clear();
        state.mMax = SimTimers.MAX_TIMERS;
        mDev = addDevice(AIRCON_SN);
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", mDev.getHandle());
        args.putBoolean("bf.k.st", true);
        return openPage(CommTimerListFragment.class, args);
    }

    private TimerInterface timers() {
        return ((TimerDev) UiShareData.sApiFactory.getDev(mDev.getHandle())).getTimerInterface();
    }


    /** Waits until the check holds: the app merges repeats of a library event within 2.5 s of real time. */
    private void waitForTimers(int count) throws Exception {
        waitFor(() -> timers().getTimers().size() == count);
    }

    /** Opens the page the list started (the edit page) and returns its fragment. */
    private CommTimerEditFragment nextEditPage() throws Exception {
        Activity activity = AndroidSystem.launchNextStarted(mApp);
        assertNotNull(activity);
        runFor(500);
        return (CommTimerEditFragment) ((BaseActivity) activity).getRootFragment();
    }

    private void save(CommTimerEditFragment page) {
        View save = Ui.find(page.getActivity().getWindow().getDecorView(),
                mApp.getString(com.galmevo.timer.R.string.bsvw_comm_save));
        assertNotNull(save);
        // the control bar's button is the text's clickable frame
        while (!save.isClickable() && save.getParent() instanceof View) {
            save = (View) save.getParent();
        }
        save.performClick();
        runFor(1000);
    }

    @Test
    public void addsEditsSwitchesAndDeletesATimer() throws Exception {
        CommTimerListFragment list = openTimerList();
        assertTrue(timers().getTimers().isEmpty());

        // the empty list's on/off shortcut opens a new timer; saving sends it to the device
        list.getView().findViewById(com.galmevo.timer.R.id.timer_empty_onoff).performClick();
        save(nextEditPage());
        waitForTimers(1);
        List<ClibTimer> kept = timers().getTimers();
        ClibTimer timer = kept.get(0);
        assertTrue(timer.isEnable());

        // switching it off keeps it, disabled
        timer.setEnable(false);
        assertEquals(0, timers().timerSet(timer));
        waitFor(() -> !timers().getTimer(timer.mId).isEnable());

        // editing it opens the page with its id, saving enables it again
        CommTimerEditFragment.showThisPage(list, mDev.getHandle(), (byte) 1, 1, timer.mId);
        save(nextEditPage());
        waitFor(() -> timers().getTimer(timer.mId).isEnable());

        // deleting it empties the list
        assertEquals(0, timers().timerDel(timer.mId));
        waitForTimers(0);
    }

    @Test
    public void aNewStartOfAPeriodOverMidnightKeepsItsEnd() throws Exception {
        CommTimerListFragment list = openTimerList();
        list.getView().findViewById(com.galmevo.timer.R.id.timer_empty_period).performClick();
        CommTimerEditFragment edit = nextEditPage();
        Field field = CommTimerEditFragment.class.getDeclaredField("mClibTimer");
        field.setAccessible(true);
        // 22:00 to 06:00 the next day
        ClibTimer period = (ClibTimer) field.get(edit);
        period.setHour((byte) 22);
        period.setMin((byte) 0);
        period.setDuration((short) 480);

        // the start moves to 03:00: the period runs 03:00 to 06:00
        Ui.tap(edit.getActivity(), mApp.getString(com.galmevo.timer.R.string.cmtm_edit_start_time));
        runFor(500);
        WheelDialogFragment wheel = shownDialog(edit, WheelDialogFragment.class);
        wheel.notifyDataChanged(1, "03");
        wheel.notifyDataChanged(3, "00");
        wheel.getView().findViewById(com.galmevo.timer.R.id.bsvw_btn_dialog_positive).performClick();
        runFor(500);
        save(edit);
        waitForTimers(1);
        ClibTimer kept = timers().getTimers().get(0);
        assertEquals(3, kept.getHour());
        assertEquals(180, kept.getDuration());
    }

    @Test
    public void refusesAPeriodWithoutLengthAndAFullList() throws Exception {
        CommTimerListFragment list = openTimerList();

        // a period timer whose start equals its end is not sent
        list.getView().findViewById(com.galmevo.timer.R.id.timer_empty_period).performClick();
        CommTimerEditFragment edit = nextEditPage();
        Field field = CommTimerEditFragment.class.getDeclaredField("mClibTimer");
        field.setAccessible(true);
        ((ClibTimer) field.get(edit)).setDuration((short) 0);
        save(edit);
        assertEquals(mApp.getString(com.galmevo.timer.R.string.cmtm_edit_period_same_time),
                ShadowToast.getTextOfLatestToast());
        assertTrue(timers().getTimers().isEmpty());

        // the device keeps at most maxTimerNum timers: adding one more is refused by the list
        int max = timers().maxTimerNum();
        for (int i = 0; i < max; i++) {
            ClibTimer timer = timers().generateTimer(timers().convertTimerType(1));
            timer.setHour((byte) i);
            timer.setMin((byte) 0);
            timer.setWeek((byte) 0x7f);
            assertEquals(0, timers().timerSet(timer));
            runFor(300);
        }
        waitForTimers(max);
        // the list redraws itself on the device's change, at most 1 s after its last redraw
        RecyclerView rows = list.getView().findViewById(com.galmevo.timer.R.id.fmwk_list_fragment_list);
        waitFor(() -> rows.getAdapter().getItemCount() == max);
        // "+" of the device's tab page (its broadcast)
        CommTimerListFragment.openAddTimerDialog(list);
        runFor(200);
        assertEquals(mApp.getString(com.galmevo.timer.R.string.cmtm_list_max_timer_num, max),
                ShadowToast.getTextOfLatestToast());

        // the same start on a shared day conflicts with a kept timer
        ClibTimer clash = timers().generateTimer(timers().convertTimerType(1));
        ClibTimer first = timers().getTimers().get(0);
        clash.setHour(first.getHour());
        clash.setMin(first.getMin());
        clash.setWeek((byte) 0x7f);
        SimTimers.state(SimModel.get().bySn(AIRCON_SN)).mMax = max + 1;
        assertEquals(0, timers().timerSet(clash));
        runFor(500);
        assertEquals(mApp.getString(com.galmevo.timer.R.string.cmtm_timer_conflict),
                ShadowToast.getTextOfLatestToast());
        assertEquals(max, timers().getTimers().size());
    }
}
