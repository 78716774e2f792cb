package com.galmevo.bldlock;

import android.content.Intent;
import android.widget.EditText;

import com.galmevo.bldlock.data.ClibBldLockStat;
import com.galmevo.bldlock.data.ShadowMcbBldLockInfo;
import com.galmevo.bldlock.ui.McbBldLockInputPwdFragment;
import com.galmevo.bldlock.ui.McbBldLockSetPwdFragment;
import com.galmevo.bldlock.ui.McbBldLockShowPwdFragment;
import com.galmevo.ytlock.LockPartTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs BL1 and BL2 of the BLD lock: remote unlocking, a temporary password. */
public class BldLockTest extends LockPartTest {
    private static final int[] DIGITS = {R.id.bldl_btn_0, R.id.bldl_btn_1, R.id.bldl_btn_2, R.id.bldl_btn_3,
            R.id.bldl_btn_4, R.id.bldl_btn_5, R.id.bldl_btn_6, R.id.bldl_btn_7, R.id.bldl_btn_8, R.id.bldl_btn_9};

    private void enter(McbBldLockInputPwdFragment page, String pwd) {
        tap(page, R.id.bldl_btn_clear);
        for (char c : pwd.toCharArray()) {
            tap(page, DIGITS[c - '0']);
        }
        tap(page, R.id.bldl_btn_ok);
    }

    @Test
    public void unlocksWithTheLocksPasswordOnly() throws Exception {
        McbBldLockInputPwdFragment page = openPage(McbBldLockInputPwdFragment.class, handle(lock(BLD)));
        // mistake: 5 digits, nothing is sent
        enter(page, "12345");
        assertEquals(str(R.string.bldl_input_pwd_tips, ClibBldLockStat.PWD_LENGTH_MIN, ClibBldLockStat.PWD_LENGTH_MAX),
                toast());

        enter(page, "11111111");
        runFor(1000);
        assertFalse(page.getActivity().isFinishing());

        enter(page, ShadowMcbBldLockInfo.ADMIN_PWD);
        waitFor(() -> page.getActivity().isFinishing());
        assertEquals(1, ShadowMcbBldLockInfo.state(sim(BLD)).mOpens);
        assertEquals(1, lastRecord(BLD)[0]);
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
        assertEquals("", ShadowMcbBldLockInfo.state(sim(BLD)).mTempPwd);

        admin.setText(ShadowMcbBldLockInfo.ADMIN_PWD);
        tap(page, R.id.bldl_btn_create_pwd);
        waitFor(() -> page.getActivity().isFinishing());
        String temp = ShadowMcbBldLockInfo.state(sim(BLD)).mTempPwd;
        assertEquals(6, temp.length());
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(McbBldLockShowPwdFragment.class.getName(), next.getStringExtra("ba.k.fn"));
    }
}
