/*
 * Drives the BLD lock's pages through Robolectric against a simulated lock, and checks both what
 * the page shows and what the simulator recorded. Each test opens a page with openPage on the
 * handle of lock(BLD) and acts on it by tapping views. It then waits for the page to finish, or
 * for the simulator's state from ShadowMcbBldLockInfo.state or the app's device from dev to
 * change. The keypad helper enter turns a string into taps, and the history helper turns history
 * items into their shown descriptions.
 */
package com.galmevo.bldlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.bldlock.data.ClibBldLockStat;
import com.galmevo.bldlock.data.ShadowMcbBldLockInfo;
import com.galmevo.bldlock.dev.McbBldLockSlave;
import com.galmevo.bldlock.data.ClibBldLockKey;
import com.galmevo.bldlock.ui.McbBldLockBindKeyFragment;
import com.galmevo.bldlock.ui.McbBldLockControlFragment;
import com.galmevo.bldlock.ui.McbBldLockInputPwdFragment;
import com.galmevo.bldlock.ui.McbBldLockSetPwdFragment;
import com.galmevo.bldlock.ui.McbBldLockShowPwdFragment;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.ytlock.LockPartTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BLD lock: remote unlocking, a temporary password, binding keys to users,
 * its history and low-battery alarm.
 */
public class BldLockTest extends LockPartTest {
    /**
     * Indexed by digit value, so DIGITS[d] is the button for digit d; enter relies on index i
     * holding bldl_btn_i.
     */
    private static final int[] DIGITS = {R.id.bldl_btn_0, R.id.bldl_btn_1, R.id.bldl_btn_2, R.id.bldl_btn_3,
            R.id.bldl_btn_4, R.id.bldl_btn_5, R.id.bldl_btn_6, R.id.bldl_btn_7, R.id.bldl_btn_8, R.id.bldl_btn_9};

    /**
     * Types pwd on the keypad: it clears first so earlier digits don't carry over, taps one button
     * per character, then taps OK. pwd must hold only the characters 0 to 9, since each becomes an
     * index through c - '0'; for '7' that is 55 - 48 = 7, the bldl_btn_7 button, while any other
     * character gives an index outside DIGITS.
     */
    private void enter(McbBldLockInputPwdFragment page, String pwd) {
        tap(page, R.id.bldl_btn_clear);
        for (char c : pwd.toCharArray()) {
            tap(page, DIGITS[c - '0']);
        }
        tap(page, R.id.bldl_btn_ok);
    }

    @Test
    public void controlPageShowsTheOpenKeyThatLeadsToThePad() throws Exception {
        McbBldLockControlFragment page = openPage(McbBldLockControlFragment.class, handle(lock(BLD)));
        View open = page.getActivity().findViewById(R.id.bldl_imgv_open);
        // The open key must be visible and laid out with a nonzero size, not just present in the
        // layout.
        assertTrue(open.isShown() && open.getWidth() > 0 && open.getHeight() > 0);
        tap(page, R.id.bldl_imgv_open);
        // Tapping it starts an activity whose "ba.k.fn" extra names the keypad fragment class.
        assertEquals(McbBldLockInputPwdFragment.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getStringExtra("ba.k.fn"));
    }

    @Test
    public void unlocksWithTheLocksPasswordOnly() throws Exception {
        McbBldLockInputPwdFragment page = openPage(McbBldLockInputPwdFragment.class, handle(lock(BLD)));
        // mistake: 5 digits, nothing is sent
        enter(page, "12345");
        assertEquals(str(R.string.bldl_input_pwd_tips, ClibBldLockStat.PWD_LENGTH_MIN, ClibBldLockStat.PWD_LENGTH_MAX),
                toast());

        // Eight digits that are not the lock's password: a second later the pad is still open, so
        // the attempt did not succeed.
        enter(page, "11111111");
        runFor(1000);
        assertFalse(page.getActivity().isFinishing());

        // The admin password closes the pad, the simulator counts exactly one opening, and the
        // first field of the lock's last record is 1.
        enter(page, ShadowMcbBldLockInfo.ADMIN_PWD);
        waitFor(() -> page.getActivity().isFinishing());
        assertEquals(1, ShadowMcbBldLockInfo.state(sim(BLD)).mOpens);
        assertEquals(1, lastRecord(BLD)[0]);
    }

    @Test
    public void anUnlockAnsweredWhileThePadIsPausedStillClosesIt() throws Exception {
        // frames come on the clock: the loading dialog's spinning on a paused page would else run them all at once
        ShadowChoreographer.setPaused(true);
        // the pad as openPage opens it, held here to be paused
        Intent intent = SimpleActivity.buildIntent(mApp, McbBldLockInputPwdFragment.class.getName(), handle(lock(BLD)));
        // Built by hand from the same intent rather than through openPage, so the test holds the
        // ActivityController and can pause and resume the activity; setup() takes it through
        // create, start and resume.
        ActivityController<? extends Activity> pad = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Advances the clock half a second so the pad is ready before any digit is tapped.
        runFor(500);
        // The root fragment is reached through BaseActivity, which the activity class named by the
        // intent must extend for this cast to hold.
        McbBldLockInputPwdFragment page = (McbBldLockInputPwdFragment) ((BaseActivity) pad.get()).getRootFragment();
        for (char c : ShadowMcbBldLockInfo.ADMIN_PWD.toCharArray()) {
            tap(page, DIGITS[c - '0']);
        }
        // OK, and the user leaves the pad before the lock answers
        page.getActivity().findViewById(R.id.bldl_btn_ok).performClick();
        // Pausing right after OK means the lock's answer comes during runFor(1000) while the
        // activity is paused; after resume the pad must still finish.
        pad.pause();
        runFor(1000);
        pad.resume();
        waitFor(() -> pad.get().isFinishing());
        assertEquals(1, ShadowMcbBldLockInfo.state(sim(BLD)).mOpens);
        // Takes the hand-built activity through the rest of its lifecycle, since no helper owns
        // it.
        pad.pause().stop().destroy();
    }

    @Test
    public void makesATemporaryPasswordWithTheAdminPassword() throws Exception {
        McbBldLockSetPwdFragment page = openPage(McbBldLockSetPwdFragment.class, handle(lock(BLD)));
        EditText admin = page.getActivity().findViewById(R.id.bldl_ed_pwd);
        // mistake: a wrong admin password
        admin.setText("87654321");
        tap(page, R.id.bldl_btn_create_pwd);
        runFor(1000);
        assertFalse(page.getActivity().isFinishing());
        // The wrong admin password leaves the simulator without a temporary password.
        assertEquals("", ShadowMcbBldLockInfo.state(sim(BLD)).mTempPwd);

        admin.setText(ShadowMcbBldLockInfo.ADMIN_PWD);
        tap(page, R.id.bldl_btn_create_pwd);
        waitFor(() -> page.getActivity().isFinishing());
        String temp = ShadowMcbBldLockInfo.state(sim(BLD)).mTempPwd;
        // The password the simulator makes is six characters long, and the next page started is
        // the one that shows it.
        assertEquals(6, temp.length());
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(McbBldLockShowPwdFragment.class.getName(), next.getStringExtra("ba.k.fn"));
    }

    @Test
    public void bindsAKeyToAUserAndUnbindsIt() throws Exception {
        Bundle args = handle(lock(BLD));
        // The page is opened for the user whose own key is KEY_PWD; the simulator keeps bindings
        // in mParents, a map from each key to the key that owns it, where 0 marks an unbound key.
        args.putInt("bldlock.k.user_id", ShadowMcbBldLockInfo.KEY_PWD);
        McbBldLockBindKeyFragment page = openPage(McbBldLockBindKeyFragment.class, args);
        String finger = ClibBldLockKey.getDefaultName(ClibBldLockKey.TYPE_LOCK_FINGER, 1);
        // the user's own key is not offered
        assertFalse(shows(page.getActivity(), ClibBldLockKey.getDefaultName(ClibBldLockKey.TYPE_LOCK_PASSWORD, 1)));
        tapText(page.getActivity(), finger);
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        // Binding the finger key makes its parent KEY_PWD, while the card key, not picked, stays
        // at 0.
        assertEquals(ShadowMcbBldLockInfo.KEY_PWD,
                (int) ShadowMcbBldLockInfo.state(sim(BLD)).mParents.get(ShadowMcbBldLockInfo.KEY_FINGER));
        assertEquals(0, (int) ShadowMcbBldLockInfo.state(sim(BLD)).mParents.get(ShadowMcbBldLockInfo.KEY_CARD));
        // The app's device catches up once its list of keys for KEY_PWD holds exactly the one
        // bound key.
        waitFor(() -> ((McbBldLockSlave) dev(BLD)).getLockKeyById(ShadowMcbBldLockInfo.KEY_PWD).size() == 1);

        // The same Bundle is reused, so the user id stays set and only the edit type changes to
        // deletion.
        args.putInt(McbBldLockBindKeyFragment.KEY_EDIT_TYPE, McbBldLockBindKeyFragment.TYPE_KEY_DEL);
        McbBldLockBindKeyFragment del = openPage(McbBldLockBindKeyFragment.class, args);
        // In delete mode the page lists the bound finger key; confirming sets its parent back to
        // 0.
        assertTrue(shows(del.getActivity(), finger));
        tapText(del.getActivity(), str(R.string.bsvw_comm_ok));
        assertEquals(0, (int) ShadowMcbBldLockInfo.state(sim(BLD)).mParents.get(ShadowMcbBldLockInfo.KEY_FINGER));
    }

    @Test
    public void showsItsOpeningAndLowBatteryInItsHistory() throws Exception {
        McbBldLockSlave bld = lock(BLD);
        // The device starts with hasAlarm() at 0, and remoteOpenLock returns 0 on the admin
        // password, which leaves an opening in the history.
        assertEquals(0, bld.hasAlarm());
        assertEquals(0, bld.remoteOpenLock(ShadowMcbBldLockInfo.ADMIN_PWD));
        // A battery reading of 10 moves hasAlarm() to 2, the state the history check waits for.
        SimSensors.measure(BLD, "battery", 10);
        waitFor(() -> ((McbBldLockSlave) dev(BLD)).hasAlarm() == 2);

        openPage(CommHistoryRecordFragment.class, handle(dev(BLD)));
        // The opening's description is formatted with an empty argument, so only that form
        // matches; the alarm's description wraps the low-power text.
        String opened = str(R.string.bldl_his_open_lock, "");
        String lowBattery = str(R.string.bldl_his_alarm, str(R.string.bldl_his_low_power));
        waitFor(() -> history().contains(opened) && history().contains(lowBattery));
    }

    /** The lock's history as its list describes it. */
    private static List<String> history() {
        // Reads the current device on each call, so polling through waitFor sees newly loaded
        // items; the list keeps the order getAllHisItems gives and is empty when there are no
        // items.
        McbBldLockSlave bld = dev(BLD);
        List<String> descs = new ArrayList<>();
        for (ClibMcbHisRecdItem item : bld.getHisRecdUiInterface().getAllHisItems()) {
            descs.add(bld.getHisRecdItemParser().parseHisItemDesc(item));
        }
        return descs;
    }
}
