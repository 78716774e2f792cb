/*
 * Tests the YT lock through the app pages and the simulated lock, after LockPartTest's lock(YT)
 * has added the gateway and waited for the lock's data. The password page checks length and the
 * match locally, and only a valid pair reaches the lock. kept(YT, key) reads what the simulated
 * lock holds. Unlocking needs a saved password, so that test sets one first. The history tests
 * clear both the simulated records and the app's list before they add or cause new ones.
 */
package com.galmevo.ytlock;

import android.widget.EditText;

import com.galmevo.history.SimHistory;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.view.dialog.fragment.PwdInputDialogFragment;
import com.galmevo.ytlock.dev.YtLockSlave;
import com.galmevo.ytlock.impl.YtLockHisRecdParser;
import com.galmevo.ytlock.ui.YtLockControlFragment;
import com.galmevo.ytlock.ui.YtLockSetPasswordFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The YT lock: its password, unlocking with it, arming, its history. */
public class YtLockTest extends LockPartTest {

    /**
     * Opens a fresh password page for each call; the overload below reuses a page so that repeated
     * attempts show their toasts on it.
     */
    private YtLockSetPasswordFragment setPassword(String pwd1, String pwd2) throws Exception {
        return setPassword(openPage(YtLockSetPasswordFragment.class, handle(lock(YT))), pwd1, pwd2);
    }

    private YtLockSetPasswordFragment setPassword(YtLockSetPasswordFragment page, String pwd1, String pwd2) {
        ((EditText) page.getActivity().findViewById(R.id.ylck_set_pwd_new_password1)).setText(pwd1);
        ((EditText) page.getActivity().findViewById(R.id.ylck_set_pwd_new_password2)).setText(pwd2);
        // Both fields are filled before OK is tapped, so the page validates the pair together.
        tap(page, R.id.ylck_set_pwd_ok);
        return page;
    }

    @Test
    public void createsThePasswordOfSixDigitsOrMore() throws Exception {
        // mistake: 5 digits, nothing is sent
        YtLockSetPasswordFragment page = setPassword("12345", "12345");
        // Five digits are refused on the page, and kept then still reports Integer.MIN_VALUE,
        // meaning no password was stored.
        assertEquals(str(R.string.ylck_set_pwd_new_password_short), toast());
        assertEquals(Integer.MIN_VALUE, kept(YT, "yt.pwd"));

        // Six digits that differ are refused with the mismatch toast instead.
        setPassword(page, "123456", "123457");
        assertEquals(str(R.string.ylck_set_pwd_new_password_diff), toast());

        setPassword(page, "123456", "123456");
        // The success toast comes only after the lock replies, so it is awaited rather than read
        // at once.
        waitFor(() -> str(R.string.ylck_set_pwd_set_ok).equals(toast()));
        assertEquals(123456, kept(YT, "yt.pwd"));
        // The app's slave marks the password as saved once the lock confirms it.
        waitFor(() -> ((YtLockSlave) dev(YT)).isSavedPwd());
    }

    @Test
    public void unlocksWithTheRightPasswordOnly() throws Exception {
        setPassword("654321", "654321");
        // The control page is opened only after the saved flag is set, so unlocking prompts for
        // the password.
        waitFor(() -> ((YtLockSlave) dev(YT)).isSavedPwd());
        YtLockControlFragment page = openPage(YtLockControlFragment.class, handle(dev(YT)));

        // mistake: 5 of the 6 digits
        PwdInputDialogFragment dialog = typePassword(page, "65432");
        // Five of six digits are refused in the dialog before anything is sent; dismissing it lets
        // the next attempt open a new dialog.
        assertEquals(str(R.string.ylck_set_pwd_not_input_finished), toast());
        dialog.dismiss();

        typePassword(page, "111111");
        waitFor(() -> str(R.string.ylck_ctrl_bad_password).equals(toast()));
        // A wrong six-digit password is sent, rejected by the lock, and the door stays shut.
        assertFalse(kept(YT, "yt.open") == 1);

        typePassword(page, "654321");
        waitFor(() -> ((YtLockSlave) dev(YT)).isDoorOpen());
        assertEquals(1, kept(YT, "yt.open"));
    }

    /**
     * Opens the unlock dialog, types the password, presses its positive button and runs the loop
     * 500 ms; the dialog is returned so a caller can dismiss it.
     */
    private PwdInputDialogFragment typePassword(YtLockControlFragment page, String pwd) {
        tap(page, R.id.ylck_ctr_unlock_ll);
        PwdInputDialogFragment dialog = shownDialog(page, PwdInputDialogFragment.class);
        dialog.getEditText().setText(pwd);
        dialog.getDialog().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        runFor(500);
        return dialog;
    }

    @Test
    public void armsAndDisarms() throws Exception {
        YtLockControlFragment page = openPage(YtLockControlFragment.class, handle(lock(YT)));
        // Arming shows its toast at once, and the guard state is then awaited on both the app side
        // and the simulated lock.
        tap(page, R.id.ylck_ctr_guard_ll);
        assertEquals(str(R.string.ylck_ctrl_guard), toast());
        waitFor(() -> ((YtLockSlave) dev(YT)).isGuard());
        assertTrue(kept(YT, "yt.guard") == 1);

        // already armed: the state is told, nothing sent
        tap(page, R.id.ylck_ctr_guard_ll);
        // A second arm tap only reports the armed state.
        assertEquals(str(R.string.ylck_ctrl_status_guard), toast());

        // Disarming is checked the same way until guard is off on both sides.
        tap(page, R.id.ylck_ctr_unguard_ll);
        waitFor(() -> !((YtLockSlave) dev(YT)).isGuard());
        assertFalse(kept(YT, "yt.guard") == 1);
    }

    @Test
    public void showsItsLockingInItsHistory() throws Exception {
        YtLockSlave yt = lock(YT);
        // an earlier test's unlock, still listed, would end the wait below before this record came
        SimHistory.state(sim(YT)).mRecs.clear();
        yt.getHisRecdUiInterface().clearHisItems();
        // setLock returns 0 when the request is accepted; the record it leaves is then searched
        // for on the history page.
        assertEquals(0, yt.setLock(false, 0));
        openPage(CommHistoryRecordFragment.class, handle(yt));
        // dev(YT) is re-read on each poll so the current object's history list is searched.
        waitFor(() -> ((YtLockSlave) dev(YT)).getHisRecdUiInterface().getAllHisItems().stream()
                .anyMatch(item -> item.mType == YtLockHisRecdParser.TYPE_LOCK_ONOFF));
        YtLockSlave now = dev(YT);
        ClibMcbHisRecdItem locked = now.getHisRecdUiInterface().getAllHisItems().stream()
                .filter(item -> item.mType == YtLockHisRecdParser.TYPE_LOCK_ONOFF).findFirst().get();
        // The lock-on-off record must be described with the ylck_his_locked text.
        assertEquals(str(R.string.ylck_his_locked), now.getHisRecdItemParser().parseHisItemDesc(locked));
    }

    @Test
    public void showsAWrongPasswordAndAnUnknownCardInItsHistory() throws Exception {
        YtLockSlave yt = lock(YT);
        SimHistory.state(sim(YT)).mRecs.clear();
        yt.getHisRecdUiInterface().clearHisItems();
        // Two invasion records with different values are added directly to the simulated history.
        SimHistory.add(sim(YT), YtLockHisRecdParser.TYPE_INVASION, YtLockHisRecdParser.VALUE_PWD_ERROR, 0, 0);
        SimHistory.add(sim(YT), YtLockHisRecdParser.TYPE_INVASION, YtLockHisRecdParser.VALUE_CARD_ERROR, 0, 0);
        openPage(CommHistoryRecordFragment.class, handle(yt));
        // The wait counts distinct values, so it ends only once both records have been listed.
        waitFor(() -> ((YtLockSlave) dev(YT)).getHisRecdUiInterface().getAllHisItems().stream()
                .map(item -> item.mValue).distinct().count() == 2);
        YtLockSlave now = dev(YT);
        for (ClibMcbHisRecdItem item : now.getHisRecdUiInterface().getAllHisItems()) {
            // Each item's text is chosen by its value: the password error maps to the password
            // text and the other to the card text.
            assertEquals(str(item.mValue == YtLockHisRecdParser.VALUE_PWD_ERROR ? R.string.ylck_his_invasion_password
                    : R.string.ylck_his_invasion_card), now.getHisRecdItemParser().parseHisItemDesc(item));
        }
    }
}
