package com.galmevo.htllock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.dev.ShadowHtlLockSlave;
import com.galmevo.htllock.dev.SimHtlLockServer;
import com.galmevo.htllock.ui.view.CustomCutImageView;
import com.galmevo.htllock.ui.HtlLockHistoryFragment;
import com.galmevo.htllock.ui.HtlLockControlFragment;
import com.galmevo.htllock.ui.HtlLockCutIconFragment;
import com.galmevo.htllock.ui.HtlLockOtherSettingFragment;
import com.galmevo.htllock.ui.HtlLockSettingFragment;
import com.galmevo.htllock.ui.HtlLockTabFragment;
import com.galmevo.htllock.ui.HtlLockTempPwdFragment;
import com.galmevo.htllock.ui.HtlLockTempPwdResultFragment;
import com.galmevo.htllock.ui.HtlLockUserDetailFragment;
import com.galmevo.htllock.ui.HtlLockUserManageFragment;
import com.galmevo.htllock.ui.HtlLockUserRelationFragment;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.history.SimHistory;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.wukit.data.Clib;
import com.galmevo.ytlock.LockPartTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HTL lock: logging in as its admin before its pages open, opening the door,
 * a temporary password, naming a user, its notifications, its volume, its history.
 */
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
            // by the lock's user: the high byte of its create id
            assertEquals(ShadowHtlLockSlave.USER_PWD_ID >> 8, lastRecord(HTL)[1]);
        } finally {
            sim(LOCK_GW).mLan = false;
        }
    }

    @Test
    public void turnsNotificationsOffByTypeAndAll() throws Exception {
        HtlLockSettingFragment page = openPage(HtlLockSettingFragment.class, handle(lock(HTL)));
        tapText(page.getActivity(), str(R.string.hlck_low_electric_alarm));
        tapText(page.getActivity(), str(R.string.hlck_do_not_notify));
        waitFor(() -> str(R.string.hlck_notify_change_ok).equals(toast()));
        assertEquals(0, kept(HTL, "htl.notice.3"));
        assertEquals(Integer.MIN_VALUE, kept(HTL, "htl.notice.1"));

        tapText(page.getActivity(), str(R.string.hlck_all_notify));
        waitFor(() -> kept(HTL, "htl.notice.1") == 0);
        waitFor(() -> !((HtlLockSlave) dev(HTL)).getNoticeStats()[0].isSupportRemind());
    }

    @Test
    public void mutesTheLock() throws Exception {
        HtlLockOtherSettingFragment page = openPage(HtlLockOtherSettingFragment.class, handle(lock(HTL)));
        tapText(page.getActivity(), str(R.string.hlck_lock_volume));
        tapText(page.getActivity(), str(R.string.hlck_vol_mute));
        assertEquals(4, kept(HTL, "htl.volume"));
        assertTrue(shows(page.getActivity(), str(R.string.hlck_vol_mute)));
        waitFor(() -> ((HtlLockSlave) dev(HTL)).getVolume() == 4);
    }

    @Test
    public void makesATemporaryPasswordWithATime() throws Exception {
        HtlLockTempPwdFragment page = openPage(HtlLockTempPwdFragment.class, handle(lock(HTL)));
        // mistake: the user turns the hours to 0 (minutes are 0): nothing is sent
        CustomWheelView hours = page.getActivity().findViewById(R.id.cwv_temp_pwd_hour);
        CustomWheelView.OnValueChangeFinishListener turned = turned(hours);
        hours.setContentValue("0");
        turned.onValueChange(hours, 0);
        tap(page, R.id.btn_hlck_generate_pwd);
        assertEquals(str(R.string.hlck_temp_pwd_no_time), toast());
        assertEquals(null, sim(HTL).state("htl.pin", ClibHtlLockSetPin::new).mPwd);

        hours.setContentValue("2");
        turned.onValueChange(hours, 2);
        tap(page, R.id.btn_hlck_generate_pwd);
        waitFor(() -> str(R.string.hlck_generate_pwd_succ).equals(toast()));
        ClibHtlLockSetPin pin = sim(HTL).state("htl.pin", ClibHtlLockSetPin::new);
        assertTrue(pin.mPwd.matches("[0-9]{6}"));
        assertEquals(120, pin.mRemainTime);
        assertEquals(2, pin.mRemainCount);
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(HtlLockTempPwdResultFragment.class.getName(), next.getStringExtra("ba.k.fn"));
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void namesAUserWithANameOnly() throws Exception {
        Bundle args = handle(lock(HTL));
        args.putShort("hf.k.user.create.id", ShadowHtlLockSlave.USER_PWD_ID);
        HtlLockUserDetailFragment page = openPage(HtlLockUserDetailFragment.class, args);
        // mistake: an empty name, nothing is sent
        nameUser(page, "");
        assertEquals(str(R.string.hlck_user_name_empty), toast());
        assertEquals(null, sim(HTL).state("htl.user.1", com.galmevo.htllock.data.ClibUserManage::new).mName);

        nameUser(page, "Anna");
        waitFor(() -> str(R.string.hlck_name_change_ok).equals(toast()));
        assertEquals("Anna", sim(HTL).state("htl.user.1", com.galmevo.htllock.data.ClibUserManage::new).mName);
        waitFor(() -> "Anna".equals(((HtlLockSlave) dev(HTL)).getUserManages()[0].getName()));
    }

    /** The users tab lists the lock's users; a tapped one opens its details. */
    @Test
    public void theUsersTabOpensAUsersDetails() throws Exception {
        HtlLockSlave lock = lock(HTL);
        HtlLockUserManageFragment page = openPage(HtlLockUserManageFragment.class, handle(lock));
        tapText(page.getActivity(), lock.getUserManages()[0].getShowName());
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(HtlLockUserDetailFragment.class.getName(), next.getStringExtra("ba.k.fn"));
    }

    /**
     * The user's door reminder is turned on, and a password no user holds is linked to the user
     * ("Linked") and unlinked ("Unlinked").
     */
    @Test
    public void turnsOnAUsersReminderAndLinksAndUnlinksAPassword() throws Exception {
        HtlLockSlave lock = lock(HTL);
        Bundle args = handle(lock);
        args.putShort("hf.k.user.create.id", ShadowHtlLockSlave.USER_PWD_ID);
        HtlLockUserDetailFragment page = openPage(HtlLockUserDetailFragment.class, args);
        tap(page, R.id.chb_door_notify);
        waitFor(() -> str(R.string.hlck_door_remind_change_ok).equals(toast()));
        assertTrue(((HtlLockSlave) dev(HTL)).getUserManages()[0].isStatReminder());

        // the user's "add" password page, as the user page opens it
        Bundle keys = handle(lock);
        keys.putShort("hf.k.user.index", (short) 1);
        keys.putByte("hf.k.user.lockType", (byte) 2);
        keys.putInt("hf.k.page.actionType", HtlLockUserRelationFragment.ACTION_TYPE_ADD);
        HtlLockUserRelationFragment add = openPage(HtlLockUserRelationFragment.class, keys);
        String password = HtlLockHelper.parseLockTypeID(ShadowHtlLockSlave.PWD_KEY_ID);
        tapText(add.getActivity(), password);
        tapText(add.getActivity(), str(R.string.bsvw_comm_save));
        // the user's page lists the password among the user's keys
        waitFor(() -> shows(page.getActivity(), password));
        waitFor(() -> str(R.string.hlck_tip_bind_success).equals(toast()));

        // its Delete on the user's Edit page; under it the user's page is paused and hears no events
        page.getActivity().finish();
        keys.putInt("hf.k.page.actionType", HtlLockUserRelationFragment.ACTION_TYPE_EDIT);
        HtlLockUserRelationFragment edit = openPage(HtlLockUserRelationFragment.class, keys);
        tap(edit, R.id.btn_item_delete);
        confirm(shownDialog(edit, MsgDialogFragment.class));
        waitFor(() -> str(R.string.hlck_tip_unbind_success).equals(toast()));
        assertFalse(shows(edit.getActivity(), password));
    }

    /** A second user is named, and the Add button of its card row opens the page that links a card. */
    @Test
    public void namesASecondUserAndLinksACardFromItsAddButton() throws Exception {
        Bundle args = handle(lock(HTL));
        args.putShort("hf.k.user.create.id", ShadowHtlLockSlave.PWD_KEY_ID);
        HtlLockUserDetailFragment page = openPage(HtlLockUserDetailFragment.class, args);
        try {
            nameUser(page, "Ben");
            waitFor(() -> "Ben".equals(((HtlLockSlave) dev(HTL)).getUserManages()[1].getName()));

            // a finger on the card row's Add button: its list hands the touch to the row and the button
            RecyclerView cards = page.getActivity().findViewById(R.id.rcv_lock_card);
            View row = cards.getChildAt(0), add = row.findViewById(R.id.btn_add_or_edit);
            float x = row.getLeft() + add.getLeft() + add.getWidth() / 2f;
            float y = row.getTop() + add.getTop() + add.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            runFor(500);
            Intent next = shadowOf(mApp).getNextStartedActivity();
            assertEquals(HtlLockUserRelationFragment.class.getName(), next == null ? null : next.getStringExtra("ba.k.fn"));

            HtlLockUserRelationFragment link = openPage(HtlLockUserRelationFragment.class, next.getExtras());
            String card = HtlLockHelper.parseLockTypeID((short) 0x3001);
            tapText(link.getActivity(), card);
            tapText(link.getActivity(), str(R.string.bsvw_comm_save));
            waitFor(() -> shows(page.getActivity(), card));
        } finally {
            // the lock keeps its users' names from test to test
            sim(HTL).state("htl.user.2", com.galmevo.htllock.data.ClibUserManage::new).mName = null;
        }
    }

    /**
     * An opening from the app is listed under the lock's user; on leaving the page the records
     * that only the gateway's server kept are fetched (the app checks the server once a process).
     */
    @Test
    public void listsAnOpeningAndFetchesTheServersRecordsOnLeavingItsHistory() throws Exception {
        HtlLockSlave lock = lock(HTL);
        assertEquals(0, lock.ctrlSample((byte) 102, 0));
        // the page as openPage opens it, held here to be left
        Intent intent = SimpleActivity.buildIntent(mApp, HtlLockHistoryFragment.class.getName(), handle(lock));
        ActivityController<? extends Activity> page = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        String user = ((HtlLockSlave) dev(HTL)).getUserManages()[0].getShowName();
        waitFor(() -> shows(page.get(), user));

        // then the gateway holds none of the lock's records (it was reset), the app has none kept;
        // the server got a low battery (0x1a) and a card opening (0x15)
        SimHistory.state(sim(HTL)).mRecs.clear();
        lock.getHisRecdUiInterface().clearHisItems();
        SimHtlLockServer.recordOnServer(HTL, 0x1a, 0);
        SimHtlLockServer.recordOnServer(HTL, 0x15, 0x0102);

        // back: the activity finishes, the system pauses, stops and destroys it
        page.get().onBackPressed();
        page.pause().stop().destroy();
        waitFor(() -> records().size() == 2);
        // newest first
        assertEquals(5, records().get(0).mType);
        assertEquals(1, records().get(0).mValue);
        assertEquals(10, records().get(1).mType);
    }

    /** A user's photo is dragged to place it under the cutting circle. */
    @Test
    public void movesTheUsersPhotoUnderTheCuttingCircle() throws Exception {
        java.io.File photo = new java.io.File(mApp.getCacheDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle args = handle(lock(HTL));
        args.putShort("hf.k.user.createId", ShadowHtlLockSlave.USER_PWD_ID);
        args.putString("hf.k.file.path", photo.getPath());
        HtlLockCutIconFragment page = openPage(HtlLockCutIconFragment.class, args);
        CustomCutImageView image = page.getActivity().findViewById(R.id.civ_cut_icon);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 110, 0));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(10f, values[Matrix.MTRANS_Y], 0.01f);
    }

    private static java.util.List<ClibMcbHisRecdItem> records() {
        return ((HtlLockSlave) dev(HTL)).getHisRecdUiInterface().getAllHisItems();
    }

    private void nameUser(HtlLockUserDetailFragment page, String name) {
        tap(page, R.id.txt_user_name);
        TextInputDialogFragment dialog = shownDialog(page, TextInputDialogFragment.class);
        edit(dialog.getDialog().getWindow().getDecorView()).setText(name);
        dialog.getDialog().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        runFor(500);
        if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            dialog.dismiss();
            runFor(500);
        }
    }

    /** What the wheel calls when the user stops turning it. */
    private static CustomWheelView.OnValueChangeFinishListener turned(CustomWheelView wheel) throws Exception {
        java.lang.reflect.Field field = CustomWheelView.class.getDeclaredField("mValueChangeFinishListener");
        field.setAccessible(true);
        return (CustomWheelView.OnValueChangeFinishListener) field.get(wheel);
    }
}
