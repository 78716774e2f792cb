/*
 * Tests a user's homes: creating one with a type fetched from a local HTTP server, switching,
 * renaming, deleting and leaving homes, member roles and remarks, removing members, approving
 * joining members, the home menu's list height and the share QR page. Scenarios with several
 * accounts use newAccount, which creates an account named by newName with password PWD and
 * nickname "Nick " plus the name, and joinAs. joinAs signs in as that account, joins the current
 * home by its share code and signs the owner back in on the same home. Results are checked on the
 * current home, the user object and the cloud's records, each after settle().
 */
package com.galmevo.community;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.ui.CmtyShareQrFragment;
import com.galmevo.community.ui.menu.CmtyChooseCommunityTypeFragment;
import com.galmevo.community.ui.menu.CmtyCreateCommunityFragment;
import com.galmevo.community.ui.menu.CmtyEditCommunityFragment;
import com.galmevo.community.ui.menu.CmtyEditMemberFragment;
import com.galmevo.community.ui.menu.CmtyMemberVerifyFragment;
import com.galmevo.community.ui.menu.CmtyMenuFragment;
import com.galmevo.community.ui.menu.CmtyModifyCommunityNameFragment;
import com.galmevo.community.ui.menu.CmtyModifyMemberRemarkFragment;
import com.galmevo.community.ui.menu.popmenu.FamilyPopMenu;
import com.galmevo.community.ui.menu.popmenu.FamilyPopMenuItem;
import com.galmevo.sim.SimHttpServer;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Create, switch, rename, delete and leave homes, members, roles, approval, sharing. */
public class CmtyHomeTest extends CmtyTest {
    /**
     * Key of the system property that the create test points at the local server while the home
     * type is chosen.
     */
    private static final String CLOUD_SETTING = "galmevo.cloud.server";

    /** Creates a home through the app's user interface, switches to it and returns it. */
    private CmntyInterface newHome(String name) {
        // createCmnty returns 0 on success but does not switch homes. The handle is found by
        // matching names in the user's list, so if two homes share the name, the last match
        // becomes current.
        assertEquals(0, user().createCmnty(name));
        settle();
        for (CmntyUiInfo info : user().getCmntyList()) {
            if (name.equals(info.getName())) {
                factory().setCurCmnty(info.getHandle());
            }
        }
        settle();
        assertEquals(name, home().getName());
        return home();
    }

    /** The current user of another account joins the current home by its share code; returns its id. */
    private int joinAs(String member) {
        // Owner name and home handle are captured first, because after signIn(member) the user and
        // home calls refer to the member's. The id returned is read while the member is signed in,
        // so it is the member's user id.
        String owner = user().getUserName();
        int handle = home().getHandle();
        assertEquals(0, home().requestShareCode());
        settle();
        String code = home().getShareCode();
        signIn(member, PWD);
        // The member joins by the code. Signing the owner back in and restoring the handle leaves
        // the caller on the same home as before the call.
        assertEquals(0, home().joinAnotherCmnty(code, ""));
        settle();
        int id = user().getUserId();
        signIn(owner, PWD);
        factory().setCurCmnty(handle);
        settle();
        return id;
    }

    /**
     * Creates the account by name with password PWD and nickname "Nick " plus the name, the form
     * that later assertions on shown nicknames rely on.
     */
    private String newAccount() {
        String name = newName();
        assertEquals(0, user().createUser(name, PWD, "Nick " + name));
        settle();
        return name;
    }

    /**
     * A Bundle holding only the home handle under the page's own key; callers add further extras
     * to it.
     */
    private Bundle handleExtras(String key, int handle) {
        Bundle extras = new Bundle();
        extras.putInt(key, handle);
        return extras;
    }

    @Test
    public void createHomeWithATypeOfTheServerList() throws Exception {
        signInNewUser();
        CmtyCreateCommunityFragment create = openPage(CmtyCreateCommunityFragment.class, null);
        ClearableLinedEditText edit = create.findViewById(R.id.bsvw_edit);
        Button ok = create.findViewById(R.id.bsvw_ok);
        // An empty name must keep OK disabled.
        type(edit, "");
        assertFalse(ok.isEnabled());

        // the app's cloud setting points the home-type URL at the replacement on this machine
        String cloudServer = System.getProperty(CLOUD_SETTING);
        // The previous value is saved and restored in finally, cleared if it was unset, so a
        // failing step does not leave later tests pointed at this test's server.
        System.setProperty(CLOUD_SETTING, SimHttpServer.start().baseUrl());
        try {
            type(edit, "Beach house");
            ok.performClick();
            CmtyChooseCommunityTypeFragment choose = openStarted(CmtyChooseCommunityTypeFragment.class);
            // OK starts the type chooser, which fills its list from the server. waitForWork runs
            // before "Villa" is tapped, and the cloud must then record type 2 for the new home.
            waitForWork();
            tapText(choose.getActivity(), "Villa");
            settle();
        } finally {
            if (cloudServer == null) {
                System.clearProperty(CLOUD_SETTING);
            } else {
                System.setProperty(CLOUD_SETTING, cloudServer);
            }
        }
        assertEquals(str(R.string.cmty_create_community_success), toast());
        assertEquals("Beach house", home().getName());
        assertEquals(2, cloud().home(home().getId()).mType);
    }

    @Test
    public void switchHomeFromTheDrawer() throws Exception {
        signInNewUser();
        // The first handle is saved and made current again, so the drawer opens from the first
        // home while Office is the second.
        int first = factory().getCurCmntyHandle();
        newHome("Office");
        factory().setCurCmnty(first);
        settle();

        CmtyMenuFragment drawer = openPage(CmtyMenuFragment.class, null);
        tapText(drawer.getActivity(), "Office");
        assertEquals("Office", home().getName());
        // The chosen home must be the second of the cloud's homes for this account, and selecting
        // the current handle again must return -22.
        assertEquals(cloud().home(home().getId()).mId, cloud().myHomes().get(1).mId);
        assertEquals(-22, factory().setCurCmnty(factory().getCurCmntyHandle()));
    }

    /** The home menu caps its shown list at 6.54 rows, also once turned to open upwards. */
    @Test
    public void theHomeMenuCapsItsList() throws Exception {
        signInNewUser();
        // The menu is built on the drawer page's activity and filled with ten items; after the
        // third item it is switched to open upwards.
        FamilyPopMenu menu = new FamilyPopMenu(openPage(CmtyMenuFragment.class, null).getActivity());
        for (int i = 0; i < 10; i++) {
            menu.addItem(new FamilyPopMenuItem("Home " + i));
            if (i == 2) {
                // three rows wrap; the rest come once the menu opens upwards
                assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, shownList(menu).height);
                menu.setPopType(FamilyPopMenu.POP_UP);
            }
        }
        // With ten items, the list height must be MAX_SHOW_ITEM_SIZE times the row height
        // dimension, truncated to int.
        assertEquals((int) (FamilyPopMenu.MAX_SHOW_ITEM_SIZE
                * ThemeManager.getDimens(R.dimen.cmty_item_show_family_list_item_hight)), shownList(menu).height);
    }

    /**
     * Layout params of the menu's inner list view, whose height the test compares.
     */
    private static ViewGroup.LayoutParams shownList(FamilyPopMenu menu) {
        return menu.getContentView().findViewById(R.id.fmwk_list_fragment_list).getLayoutParams();
    }

    @Test
    public void renameHomeAndAMemberIsRefused() throws Exception {
        signInNewUser();
        CmntyInterface cmnty = newHome("Flat");
        // The page gets the handle and the current name; the same extras are reused later for the
        // member's attempt.
        Bundle extras = handleExtras(CmtyModifyCommunityNameFragment.KEY_CMTY_HANDLE, cmnty.getHandle());
        extras.putString(CmtyModifyCommunityNameFragment.KEY_CMTY_NAME, cmnty.getName());
        CmtyModifyCommunityNameFragment page = openPage(CmtyModifyCommunityNameFragment.class, extras);
        type((ClearableLinedEditText) page.findViewById(R.id.bsvw_edit), "Loft");
        page.findViewById(R.id.bsvw_ok).performClick();
        settle();
        assertEquals("Loft", home().getName());

        String member = newAccount();
        int handle = home().getHandle();
        // After joinAs the owner is signed in again. The member then signs in and selects the home
        // before opening the page, and its rename must be refused with the name left unchanged.
        joinAs(member);
        signIn(member, PWD);
        factory().setCurCmnty(handle);
        settle();
        page = openPage(CmtyModifyCommunityNameFragment.class, extras);
        type((ClearableLinedEditText) page.findViewById(R.id.bsvw_edit), "Mine");
        page.findViewById(R.id.bsvw_ok).performClick();
        settle();
        assertEquals(str(R.string.cmty_permission_denied_tips), toast());
        assertEquals("Loft", home().getName());
    }

    @Test
    public void deleteAHomeButNotTheFirstOne() throws Exception {
        signInNewUser();
        // The home present right after sign-in is the first one and cannot be deleted. A home
        // created afterwards can be, which removes it from the user's list and from the cloud.
        int first = factory().getCurCmntyHandle();
        CmtyEditCommunityFragment page = openPage(CmtyEditCommunityFragment.class,
                handleExtras(CmtyEditCommunityFragment.KEY_CMTY_HANDLE, first));
        tapText(page.getActivity(), str(R.string.cmty_edit_community_delete_this));
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        assertEquals(str(R.string.cmty_edit_community_delete_default_failed), toast());

        CmntyInterface cmnty = newHome("Garage");
        page = openPage(CmtyEditCommunityFragment.class,
                handleExtras(CmtyEditCommunityFragment.KEY_CMTY_HANDLE, cmnty.getHandle()));
        tapText(page.getActivity(), str(R.string.cmty_edit_community_delete_this));
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        settle();
        assertEquals(str(R.string.cmty_edit_community_delete_success), toast());
        assertEquals(1, user().getCmntyList().size());
        assertNull(cloud().home(cmnty.getId()));
    }

    @Test
    public void leaveAHomeOfAnotherAccount() throws Exception {
        // The member account exists before the owner signs in and creates Cabin. After joining,
        // the member signs in, makes Cabin current and leaves it; one home then remains and the
        // current handle has moved off Cabin.
        String member = newAccount();
        signInNewUser();
        CmntyInterface cmnty = newHome("Cabin");
        joinAs(member);
        signIn(member, PWD);
        factory().setCurCmnty(cmnty.getHandle());
        settle();

        CmtyEditCommunityFragment page = openPage(CmtyEditCommunityFragment.class,
                handleExtras(CmtyEditCommunityFragment.KEY_CMTY_HANDLE, cmnty.getHandle()));
        tapText(page.getActivity(), str(R.string.cmty_edit_community_exit_this));
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        settle();
        assertEquals(str(R.string.cmty_exit_family_success_tip, "Cabin"), toast());
        assertEquals(1, user().getCmntyList().size());
        assertNotEquals(cmnty.getHandle(), factory().getCurCmntyHandle());
    }

    @Test
    public void creatorMakesAMemberAdministrator() throws Exception {
        String member = newAccount();
        signInNewUser();
        CmntyInterface cmnty = newHome("Farm");
        // joinAs returns the member's user id, which the edit page takes under KEY_MEMBER_ID.
        // Tapping the role row, then admin, then OK must store LEVEL_ADMIN for that member in the
        // cloud.
        int memberId = joinAs(member);
        Bundle extras = handleExtras(CmtyEditMemberFragment.KEY_CMTY_HANDLE, cmnty.getHandle());
        extras.putInt(CmtyEditMemberFragment.KEY_MEMBER_ID, memberId);
        CmtyEditMemberFragment page = openPage(CmtyEditMemberFragment.class, extras);
        tapText(page.getActivity(), str(R.string.cmty_edit_member_role));
        tapText(page.getActivity(), str(R.string.cmty_edit_community_member_role_admin));
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        settle();
        assertEquals(ClibCmntyMember.LEVEL_ADMIN, cloud().home(cmnty.getId()).member(memberId).mLevel);
    }

    @Test
    public void memberSetsItsNameInTheHome() throws Exception {
        signInNewUser();
        CmntyInterface cmnty = home();
        // The id given to the page is the signed-in user's own, so the remark becomes this
        // member's name in the home; an empty remark keeps OK disabled.
        int me = user().getUserId();
        Bundle extras = handleExtras(CmtyModifyMemberRemarkFragment.KEY_CMTY_HANDLE, cmnty.getHandle());
        extras.putInt(CmtyModifyMemberRemarkFragment.KEY_MEMBER_ID, me);
        CmtyModifyMemberRemarkFragment page = openPage(CmtyModifyMemberRemarkFragment.class, extras);
        type((ClearableLinedEditText) page.findViewById(R.id.bsvw_edit), "");
        assertFalse(page.findViewById(R.id.bsvw_ok).isEnabled());
        type((ClearableLinedEditText) page.findViewById(R.id.bsvw_edit), "Dad");
        page.findViewById(R.id.bsvw_ok).performClick();
        settle();
        assertEquals("Dad", home().getMyMemberInfo().getName());
    }

    @Test
    public void creatorRemovesAMember() throws Exception {
        String member = newAccount();
        signInNewUser();
        CmntyInterface cmnty = newHome("Barn");
        int memberId = joinAs(member);
        assertEquals(2, home().getMembers().size());
        CmtyEditCommunityFragment page = openPage(CmtyEditCommunityFragment.class,
                handleExtras(CmtyEditCommunityFragment.KEY_CMTY_HANDLE, cmnty.getHandle()));
        assertTrue(shows(page.getActivity(), "Nick " + member));
        // The edit page lists the member by its nickname, but removal goes through delMember,
        // which returns 0, and the member count drops from 2 to 1.
        assertEquals(0, home().delMember(memberId));
        settle();
        assertEquals(1, home().getMembers().size());
    }

    @Test
    public void approvalKeepsNewMembersWaitingUntilApproved() throws Exception {
        String member = newAccount();
        signInNewUser();
        CmntyInterface cmnty = newHome("Mill");
        CmtyEditCommunityFragment page = openPage(CmtyEditCommunityFragment.class,
                handleExtras(CmtyEditCommunityFragment.KEY_CMTY_HANDLE, cmnty.getHandle()));
        // Tapping the validation row turns approval on for the home before anyone joins.
        tapText(page.getActivity(), str(R.string.cmty_edit_community_member_validate));
        settle();
        assertTrue(user().getApprovalEnable(cmnty.getHandle()));

        // With approval on, the joined member stays at LEVEL_NONE both in the cloud and in the
        // owner's member list, where it is the second entry.
        int memberId = joinAs(member);
        assertEquals(ClibCmntyMember.LEVEL_NONE, cloud().home(cmnty.getId()).member(memberId).mLevel);
        assertTrue(home().getMembers().get(1).mLevel == ClibCmntyMember.LEVEL_NONE);

        Bundle extras = handleExtras(CmtyMemberVerifyFragment.KEY_CMTY_HANDLE, cmnty.getHandle());
        extras.putString(CmtyMemberVerifyFragment.KEY_CMTY_NAME, "Mill");
        CmtyMemberVerifyFragment verify = openPage(CmtyMemberVerifyFragment.class, extras);
        // Agreeing on the verify page must raise the member to LEVEL_USER and leave one entry in
        // the home's history.
        tapText(verify.getActivity(), str(R.string.cmty_edit_member_validate_log_agree));
        settle();
        assertEquals(ClibCmntyMember.LEVEL_USER, cloud().home(cmnty.getId()).member(memberId).mLevel);
        assertEquals(1, home().getHomeHis().size());
    }

    @Test
    public void shareQrShowsTheInvitation() throws Exception {
        String name = signInNewUser();
        CmtyShareQrFragment page = openPage(CmtyShareQrFragment.class, null);
        // waitForWork runs before the QR drawable is checked. The description must use the
        // account's nickname and the default home name.
        waitForWork();
        ImageView qr = page.findViewById(R.id.cmty_iv_share_qr);
        assertNotNull(qr.getDrawable());
        TextView desc = page.findViewById(R.id.cmty_tv_share_invite_desc);
        assertEquals(str(R.string.cmty_share_desc, "Nick " + name, str(R.string.cmty_default_name)),
                desc.getText().toString());
        List<ClibCmntyMember> members = home().getMembers();
        // The home must still have only its creator as a member.
        assertEquals(1, members.size());
    }
}
