/*
 * Exercises the gesture lock, the app settings page and messages pushed from the cloud. The draw
 * helper turns dot numbers into touch events at the centres of a 3 by 3 grid, so the gesture tests
 * go through the lock view's own touch handling. Gesture state lives in the CmtyLogicUiUtil
 * singleton, which each gesture test sets before opening its page. The last two tests have the
 * cloud push a notice or end the session, then wait until the page shows the dialog before tapping
 * it.
 */
package com.galmevo.community;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galmevo.community.ui.CmtyAppSettingsFragment;
import com.galmevo.community.ui.gesture.CmtyGestureAuthFragment;
import com.galmevo.community.ui.gesture.CmtyGestureDrawFragment;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.community.ui.menu.CmtyLoginFragment;
import com.galmevo.view.gesture.GestureLockViewGroup;
import com.galmevo.wukit.ShareData;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Gesture lock, unlock, app settings, server notices. */
public class CmtySettingsTest extends CmtyTest {

    /** Draws through the dots (1-9, by rows) as a finger would. */
    private void draw(GestureLockViewGroup view, int... dots) {
        // The grid is square, sized by the view's shorter side, and centred in the view.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Dot d sits at column (d-1)%3 and row (d-1)/3; in a 300 by 300 view the cell is 100,
            // so dot 6 lands at x = 0 + 200 + 50 = 250 and y = 0 + 100 + 50 = 150.
            float x = (view.getWidth() - cell * 3) / 2 + cell * ((dots[i] - 1) % 3) + cell / 2;
            float y = (view.getHeight() - cell * 3) / 2 + cell * ((dots[i] - 1) / 3) + cell / 2;
            // The first dot presses and the rest move, so the view sees one continuous stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // All events share one down time and are spaced 10 ms apart.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            if (i == dots.length - 1) {
                // The finger lifts 5 ms after the last move, at the last dot.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Gives the view and the page 700 ms of simulated time to act on the finished stroke
        // before the caller checks anything.
        runFor(700);
    }

    @Test
    public void gestureIsSetByDrawingItTwice() throws Exception {
        // The test starts with the gesture off, so turning it on can only come from this page.
        CmtyLogicUiUtil.getInstance().setGestureEnable(false);
        CmtyGestureDrawFragment page = openPage(CmtyGestureDrawFragment.class, null);
        GestureLockViewGroup lock = page.findViewById(R.id.cmty_id_gestureLockViewGroup);
        // Two dots are refused as too short.
        draw(lock, 1, 2);
        assertEquals(str(R.string.cmty_gesture_set_too_short), toast());
        // The second drawing differs from the first only in its last dot, so the pair is refused
        // and the gesture stays off.
        draw(lock, 1, 2, 3, 6);
        draw(lock, 1, 2, 3, 5);
        assertEquals(str(R.string.cmty_gesture_second_not_same), toast());
        assertFalse(CmtyLogicUiUtil.getInstance().getGestureEnable());

        // After a mismatch, two matching drawings in a row are accepted, and the password is
        // stored as the dot numbers joined with commas.
        draw(lock, 1, 2, 3, 6);
        draw(lock, 1, 2, 3, 6);
        assertEquals(str(R.string.cmty_gesture_set_success), toast());
        assertTrue(CmtyLogicUiUtil.getInstance().getGestureEnable());
        assertEquals("1,2,3,6", CmtyLogicUiUtil.getInstance().getGesturePwd());
    }

    @Test
    public void gestureUnlocksAndCountsWrongTries() throws Exception {
        signInNewUser();
        CmtyLogicUiUtil.getInstance().setGesturePwd("1,5,9");
        CmtyLogicUiUtil.getInstance().setGestureEnable(true);
        // The wrong-try count starts at 0.
        CmtyLogicUiUtil.getInstance().setGestureAuthTime(0);
        CmtyGestureAuthFragment page = openPage(CmtyGestureAuthFragment.class, null);
        GestureLockViewGroup lock = page.findViewById(R.id.cmty_id_auth_gestureLockViewGroup);
        draw(lock, 1, 2, 3);
        TextView status = page.findViewById(R.id.cmty_id_gestureLock_draw_status);
        // One wrong try puts 4 into the error text and raises the count to 1.
        assertEquals(str(R.string.cmty_gesture_auth_error, 4), status.getText().toString());
        assertEquals(1, CmtyLogicUiUtil.getInstance().getGestureAuthTime());

        draw(lock, 1, 5, 9);
        // The right gesture resets the count to 0 and closes the page.
        assertEquals(0, CmtyLogicUiUtil.getInstance().getGestureAuthTime());
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void settingsShowTheDisplayChoiceAndNoGestureForAWeakUser() throws Exception {
        String name = signInNewUser();
        // Logging out leaves the settings page with no signed-in user; the display row still
        // shows, but the gesture row does not.
        user().logoutUser(name);
        settle();
        CmtyAppSettingsFragment page = openPage(CmtyAppSettingsFragment.class, null);
        assertTrue(shows(page.getActivity(), str(R.string.bsvw_setting_display)));
        assertFalse(shows(page.getActivity(), str(R.string.bsvw_setting_gesture)));

        // One tap on the org-name row inverts the setting, whatever its starting value.
        boolean orgName = ShareData.sUserConfigHelper.getOrgNameEnable();
        tapText(page.getActivity(), str(R.string.bsvw_dev_use_org_name));
        assertEquals(!orgName, ShareData.sUserConfigHelper.getOrgNameEnable());
    }

    @Test
    public void serverNoticeShowsInADialog() throws Exception {
        // No one signs in here, so the notice reaches the settings page without an account.
        CmtyAppSettingsFragment page = openPage(CmtyAppSettingsFragment.class, null);
        cloud().sendNotice(1, "服务器维护", "Server maintenance tonight");
        // waitFor polls until a shown view carries the notice's body text.
        waitFor(() -> shows(page.getActivity(), "Server maintenance tonight"));
        tapText(page.getActivity(), str(R.string.cmty_msg_dialog_i_know));
        // The I-know button closes the notice dialog.
        assertFalse(shows(page.getActivity(), "Server maintenance tonight"));
    }

    @Test
    public void sessionEndedElsewhereLeadsToTheLoginPage() throws Exception {
        signInNewUser();
        CmtyAppSettingsFragment page = openPage(CmtyAppSettingsFragment.class, null);
        // A password change from elsewhere ends this session; the relogin button then finishes the
        // page and starts the login page, which openStarted checks.
        cloud().changePasswordElsewhere("other999");
        waitFor(() -> shows(page.getActivity(), str(R.string.cmty_kicked_by_err_pwd)));
        tapText(page.getActivity(), str(R.string.cmty_kicked_relogin));
        assertTrue(page.getActivity().isFinishing());
        openStarted(CmtyLoginFragment.class);
    }
}
