package com.galmevo.htllock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.dev.ShadowHtlLockSlave;
import com.galmevo.htllock.ui.HtlLockControlFragment;
import com.galmevo.htllock.ui.HtlLockOtherSettingFragment;
import com.galmevo.htllock.ui.HtlLockTabFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.wukit.data.Clib;
import com.galmevo.ytlock.LockPartTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs HT1 and HT2 of the HTL lock: logging in as its admin before its pages open, opening the door. */
public class HtlLockTest extends LockPartTest {
    private static final long HTL = 300000000305L;

    private static EditText edit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = edit(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void login(HtlLockOtherSettingFragment page, HtlLockSlave lock, String pwd) {
        lock.gotoControlPage(page, true);
        runFor(500);
        TextInputDialogFragment dialog = shownDialog(page, TextInputDialogFragment.class);
        edit(dialog.getDialog().getWindow().getDecorView()).setText(pwd);
        dialog.getDialog().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        runFor(500);
    }

    @Test
    public void opensThePagesWithTheAdminPasswordOnly() throws Exception {
        HtlLockSlave lock = lock(HTL);
        Bundle args = handle(lock);
        HtlLockOtherSettingFragment page = openPage(HtlLockOtherSettingFragment.class, args);

        // mistake: the admin password without its leading 00
        login(page, lock, ShadowHtlLockSlave.ADMIN_PWD);
        assertEquals(str(R.string.hlck_input_admin_pwd_tips), toast());

        // mistake: a wrong admin password
        login(page, lock, "00654321");
        waitFor(() -> str(R.string.hlck_login_admin_fail).equals(toast()));

        login(page, (HtlLockSlave) dev(HTL), "00" + ShadowHtlLockSlave.ADMIN_PWD);
        waitFor(() -> str(R.string.hlck_login_admin_ok).equals(toast()));
        Intent next = shadowOf(mApp).getNextStartedActivity();
        while (next != null && !HtlLockTabFragment.class.getName().equals(next.getStringExtra("ba.k.fn"))) {
            next = shadowOf(mApp).getNextStartedActivity();
        }
        assertEquals(HtlLockTabFragment.class.getName(), next == null ? null : next.getStringExtra("ba.k.fn"));
    }

    @Test
    public void opensTheDoorOnlyOnTheLan() throws Exception {
        HtlLockControlFragment page = openPage(HtlLockControlFragment.class, handle(lock(HTL)));
        // mistake: the phone reaches the gateway through the cloud, the button stays off
        assertFalse(page.getActivity().findViewById(R.id.btn_hlck_open_lock).isEnabled());

        sim(LOCK_GW).mLan = true;
        try {
            Clib.callback(Clib.UE_INFO_MODIFY, sim(LOCK_GW).mHandle, 0);
            waitFor(() -> page.getActivity().findViewById(R.id.btn_hlck_open_lock).isEnabled());
            tap(page, R.id.btn_hlck_open_lock);
            waitFor(() -> str(R.string.hlck_open_lock_success).equals(toast()));
            assertEquals(1, lastRecord(HTL)[1]);
        } finally {
            sim(LOCK_GW).mLan = false;
        }
    }
}
