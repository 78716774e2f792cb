/*
 * Checks rules that need no page: how the event mappers turn library event and error numbers into
 * kit events and codes, which member levels the permission manager allows, how label calls answer
 * malformed input, and how device names are stored in the home dictionary and in the cloud's copy
 * of it. The mapper and permission tests run without signing in, while the label and dictionary
 * tests first sign in a new user because they work on home().
 */
package com.galmevo.community;

import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.dict.event.DictEventMapper;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.protocol.dict.DictUtils;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the community pages rest on: event and error mapping, member levels, the home dictionary. */
public class CmtyRulesTest extends CmtyTest {

    @Test
    public void accountAndHomeEventsMapToKitEventsAndErrors() {
        // The range is 2100 to 2299, yet mapEvent still returns -2 for an event it does not map
        // inside that range, as 2163 shows below.
        CmntyEventMapper mapper = new CmntyEventMapper("test", 2100, 2299);
        assertEquals(CmntyEventMapper.CME_USER_LOGIN_FAIL, mapper.mapEvent(2122, 8));
        // The error code also depends on the second argument: the same event 2122 gives -18 with 8
        // and -5 with 4.
        assertEquals(-18, mapper.mapError(2122, 8));
        assertEquals(-5, mapper.mapError(2122, 4));
        assertEquals(CmntyEventMapper.CME_USER_CREATE_FAIL, mapper.mapEvent(2120, 5));
        assertEquals(-3, mapper.mapError(2120, 5));
        assertEquals(CmntyEventMapper.CME_CMNTY_JOIN_FAIL, mapper.mapEvent(2133, 0));
        assertEquals(-14, mapper.mapError(2133, 0));
        assertEquals(-2, mapper.mapEvent(2163, 0));

        // This range, 2163 to 2173, overlaps the main mapper's, and 2163 maps here, where the main
        // mapper returned -2.
        DictEventMapper dict = new DictEventMapper("test.dict", 2163, 2173);
        assertEquals(DictEventMapper.DICT_EVENT_CHANGED, dict.mapEvent(2163, 0));
        // scene events of the same range belong to the linkage mapper
        assertEquals(-2, dict.mapEvent(2167, 0));
    }

    @Test
    public void memberLevelsGrantPermissions() {
        // This is the app's shared permission manager, cast to the community implementation.
        CmntyPermissionManager manager = (CmntyPermissionManager) ShareData.sPmsManager;
        ClibCmntyMember member = new ClibCmntyMember();
        member.mLevel = ClibCmntyMember.LEVEL_USER;
        // The last argument decides whether a refusal also shows a toast, so only the check with
        // true below is followed by a toast assertion.
        assertFalse(manager.checkPermission(CommunityModule.CMTY_PMS_TAGS_ADD, member, false));
        member.mLevel = ClibCmntyMember.LEVEL_ADMIN;
        assertTrue(manager.checkPermission(CommunityModule.CMTY_PMS_TAGS_ADD, member, false));
        // An admin may add tags but may not delete the community, and true makes this refusal show
        // the denied toast.
        assertFalse(manager.checkPermission(CommunityModule.CMTY_PMS_COMMUNITY_DEL, member, true));
        assertEquals(str(R.string.cmty_permission_denied_tips), toast());
        member.mLevel = ClibCmntyMember.LEVEL_SU;
        // The SU level passes the community delete check that the admin level failed.
        assertTrue(manager.checkPermission(CommunityModule.CMTY_PMS_COMMUNITY_DEL, member, false));
    }

    @Test
    public void labelCallsRefuseWrongInput() {
        signInNewUser();
        ClibCmntyLabel label = new ClibCmntyLabel();
        // An id of 3 and a name are set by hand on a label the home never had, and addLabel
        // answers -15.
        label.mId = 3;
        label.mName = "Kitchen";
        assertEquals(-15, home().addLabel(label));
        // Binding device 100 to an empty label list also answers -15.
        assertEquals(-15, home().bindDevToLable(100L, new ArrayList<ClibCmntyLabel>()));
    }

    @Test
    public void deviceNamesAreKeptInTheHomeDictionary() {
        signInNewUser();
        String key = DictUtils.getDefaultKey(300000000212L);
        // The last argument, 3, is the figure the stored entry later reports as valid_number.
        assertEquals(0, ShareData.sExtDataManager.setDictValue(key, 1, "Hall light", 3));
        assertEquals(0, ShareData.sExtDataManager.setDictValue(key, 2, "Porch light", 3));
        settle();
        assertEquals("Hall light", ShareData.sExtDataManager.getDictValue(key, 1));
        assertEquals("Porch light", ShareData.sExtDataManager.getDictValue(key, 2));
        // Index 3 was never set and reads as an empty string, not null.
        assertEquals("", ShareData.sExtDataManager.getDictValue(key, 3));
        // The cloud's copy of the home holds the entry as bytes under the same key, and the
        // assertion message prints it if the check fails.
        String stored = new String(cloud().home(home().getId()).mDict.get(key));
        assertTrue(stored, stored.contains("\"valid_number\":3"));
    }
}
