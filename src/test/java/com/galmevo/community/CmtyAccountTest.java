/*
 * Drives the community module's account pages through their fragments, typing into fields and
 * clicking buttons, then checks the toast text, the signed-in user and the cloud's account
 * records. The helpers fillRegister, login and changePassword each open a page, fill it, click and
 * call settle(), so the assertions that follow run only after that. Each test chains these helpers
 * with signInNewUser and logoutUser to reach the state it needs, such as a weak user before login
 * or an existing name before a second registration.
 */
package com.galmevo.community;

import android.os.Bundle;
import android.widget.Button;

import com.galmevo.community.ui.menu.CmtyAccountManageFragment;
import com.galmevo.community.ui.menu.CmtyLoginFragment;
import com.galmevo.community.ui.menu.CmtyModifyNickNameFragment;
import com.galmevo.community.ui.menu.CmtyModifyPortraitFragment;
import com.galmevo.community.ui.menu.CmtyModifyPwdFragment;
import com.galmevo.community.ui.menu.CmtyRegisterFragment;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register, log in, switch account, password, nickname, portrait, account center. */
public class CmtyAccountTest extends CmtyTest {

    /**
     * Opens the register page, fills name, password, confirmation and the fixed nickname
     * "Neighbour", clicks register and returns the page. The register button must be disabled
     * while the fields are empty and enabled once all four are typed, so a change to the form's
     * enabling rule fails here before any registration is tried.
     */
    private CmtyRegisterFragment fillRegister(String name, String pwd, String confirm) throws Exception {
        CmtyRegisterFragment page = openPage(CmtyRegisterFragment.class, null);
        Button register = page.findViewById(R.id.cmty_register_register);
        assertFalse(register.isEnabled());
        type((ClearableLinedEditText) page.findViewById(R.id.cmty_register_user_name), name);
        type((ClearableLinedEditText) page.findViewById(R.id.cmty_register_pwd), pwd);
        type((ClearableLinedEditText) page.findViewById(R.id.cmty_register_pwd_confirm), confirm);
        type((ClearableLinedEditText) page.findViewById(R.id.cmty_register_nick_name), "Neighbour");
        assertTrue(register.isEnabled());
        register.performClick();
        settle();
        return page;
    }

    @Test
    public void registerCreatesTheAccountAndSignsIn() throws Exception {
        String name = newName();
        // With the same password typed twice, registration goes through and the new account is
        // expected to be the signed-in user, with that nickname and not weak.
        fillRegister(name, PWD, PWD);
        assertEquals(name, user().getUserName());
        assertEquals("Neighbour", user().getUserNickName());
        assertFalse(user().isWeakUser());
    }

    @Test
    public void registerRefusesDifferentPasswordsAndATakenName() throws Exception {
        String name = newName();
        // The confirmation differs by one trailing character, so the mismatch toast must appear
        // and the cloud must hold no account of that name.
        fillRegister(name, PWD, PWD + "x");
        assertEquals(str(R.string.cmty_register_input_not_same), toast());
        assertNull(cloud().account(name));

        // signInNewUser returns the name of an account that now exists, so registering that name
        // again must be refused with the account-exists toast.
        String taken = signInNewUser();
        fillRegister(taken, PWD, PWD);
        assertEquals(str(R.string.cmty_err_account_exist), toast());
    }

    /**
     * Puts the flag in the "account.login.flag" extra and types the name first. The login button
     * must stay disabled while the password is still empty; then the password is typed, the button
     * clicked and the page settled.
     */
    private CmtyLoginFragment login(int flag, String name, String pwd) throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("account.login.flag", flag);
        CmtyLoginFragment page = openPage(CmtyLoginFragment.class, extras);
        Button login = page.findViewById(R.id.cmty_login_login);
        type((ClearableLinedEditText) page.findViewById(R.id.cmty_login_user_name), name);
        assertFalse(login.isEnabled());
        type((ClearableLinedEditText) page.findViewById(R.id.cmty_login_pwd), pwd);
        login.performClick();
        settle();
        return page;
    }

    @Test
    public void loginOpensTheAccountAndAWrongPasswordIsRefused() throws Exception {
        String name = signInNewUser();
        // Logging out leaves a weak user in place, which is the state the login page starts from
        // in this test.
        user().logoutUser(name);
        settle();
        assertTrue(user().isWeakUser());

        // A wrong password must keep the weak user; only the right password afterwards changes the
        // user to the named account.
        login(CmtyLoginFragment.FLAG_INPUT_NORMAL, name, "wrong");
        assertEquals(str(R.string.cmty_err_pwd_err), toast());
        assertTrue(user().isWeakUser());

        login(CmtyLoginFragment.FLAG_INPUT_NORMAL, name, PWD);
        assertEquals(name, user().getUserName());
    }

    @Test
    public void switchAccountRefusesTheCurrentOne() throws Exception {
        String other = signInNewUser();
        String name = signInNewUser();
        // In switch mode, logging in as the account already signed in, the later of the two, is
        // refused with the repeat toast; the earlier account is then accepted and becomes the
        // user.
        login(CmtyLoginFragment.FLAG_SWITCH_USER, name, PWD);
        assertEquals(str(R.string.cmty_login_repeat), toast());

        login(CmtyLoginFragment.FLAG_SWITCH_USER, other, PWD);
        assertEquals(other, user().getUserName());
    }

    /**
     * Fills the old password, the new one and its confirmation, clicks OK and settles; unlike the
     * other helpers it checks no button state.
     */
    private void changePassword(String old, String pwd, String confirm) throws Exception {
        CmtyModifyPwdFragment page = openPage(CmtyModifyPwdFragment.class, null);
        type((ClearableLinedEditText) page.findViewById(R.id.cmty_modify_pwd_input1), old);
        type((ClearableLinedEditText) page.findViewById(R.id.cmty_modify_pwd_input2), pwd);
        type((ClearableLinedEditText) page.findViewById(R.id.cmty_modify_pwd_input3), confirm);
        page.findViewById(R.id.cmty_modify_pwd_ok).performClick();
        settle();
    }

    @Test
    public void changePasswordChecksTheOldOneFirst() throws Exception {
        String name = signInNewUser();
        // The checks follow a set order: a wrong old password is reported first, then a new
        // password equal to the old one, and only a distinct, matching new password succeeds,
        // which is then verified against the cloud.
        changePassword("wrong", "newpass1", "newpass1");
        assertEquals(str(R.string.cmty_modify_pwd_old_error), toast());
        changePassword(PWD, PWD, PWD);
        assertEquals(str(R.string.cmty_modify_pwd_same), toast());

        changePassword(PWD, "newpass1", "newpass1");
        assertEquals(str(R.string.cmty_modify_pwd_success), toast());
        assertTrue(cloud().checkPassword(name, "newpass1"));
    }

    @Test
    public void nicknameChangesAndEmptyCannotBeSent() throws Exception {
        signInNewUser();
        Bundle extras = new Bundle();
        // The page opens with the current nickname as its extra, then the field is cleared; an
        // empty field must keep OK disabled.
        extras.putString(CmtyModifyNickNameFragment.KEY_NICK_NAME, user().getUserNickName());
        CmtyModifyNickNameFragment page = openPage(CmtyModifyNickNameFragment.class, extras);
        ClearableLinedEditText edit = page.findViewById(R.id.bsvw_edit);
        Button ok = page.findViewById(R.id.bsvw_ok);
        type(edit, "");
        assertFalse(ok.isEnabled());

        type(edit, "Grandpa");
        ok.performClick();
        settle();
        assertEquals(str(R.string.cmty_modify_nick_name_success), toast());
        assertEquals("Grandpa", user().getUserNickName());
    }

    @Test
    public void portraitIsTheChosenRole() throws Exception {
        signInNewUser();
        Bundle extras = new Bundle();
        // The page starts at portrait 0. Clicking the item at adapter position 5 and confirming
        // must store role id 5 both on the user and on the member info of the current home.
        extras.putInt(CmtyModifyPortraitFragment.KEY_PORTRAIT_ID, 0);
        CmtyModifyPortraitFragment page = openPage(CmtyModifyPortraitFragment.class, extras);
        android.support.v7.widget.RecyclerView list = page.findViewById(R.id.cmty_edit_portrait_recycler_view);
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        settle();
        assertEquals(str(R.string.cmty_edit_portrait_success), toast());
        assertEquals(5, user().getRoldId());
        assertEquals(5, home().getMyMemberInfo().mRoleId);
    }

    @Test
    public void accountCenterShowsTheRowsOfTheKindOfUser() throws Exception {
        String name = signInNewUser();
        // A signed-in account must see the switch-user and change-password rows and its nickname
        // row, shown as "Nick " followed by its name.
        CmtyAccountManageFragment page = openPage(CmtyAccountManageFragment.class, null);
        assertTrue(shows(page.getActivity(), str(R.string.cmty_switch_user)));
        assertTrue(shows(page.getActivity(), str(R.string.cmty_modify_pwd)));
        assertTrue(shows(page.getActivity(), "Nick " + name));

        // After logout the page is opened again, and the weak user must see the login and register
        // rows but no change-password row.
        user().logoutUser(name);
        settle();
        page = openPage(CmtyAccountManageFragment.class, null);
        assertTrue(shows(page.getActivity(), str(R.string.cmty_login_account)));
        assertTrue(shows(page.getActivity(), str(R.string.cmty_register_account)));
        assertFalse(shows(page.getActivity(), str(R.string.cmty_modify_pwd)));
    }
}
