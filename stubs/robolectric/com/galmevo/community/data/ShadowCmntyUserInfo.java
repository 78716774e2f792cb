/*
 * Robolectric runs these bodies in place of CmntyUserInfo's native calls, forwarding each to the
 * shared SimCloud. Several drop arguments such as eCode, ids or flags, and jniSetLanguage,
 * jniUpdate, jniUpdateCmntyUserInfo and jniGetServerNotify return 0 whatever happens.
 */
package com.galmevo.community.data;

import com.galmevo.sim.SimCloud;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Stand-in for the native device library clib_jni (Robolectric only): bodies for the natives of
 * CmntyUserInfo (accounts, homes, members, labels, sharing, dictionary) over the stand-in cloud
 * service com.galmevo.sim.SimCloud. Results arrive later as the library's community events.
 */
@Implements(CmntyUserInfo.class)
public class ShadowCmntyUserInfo {

    @Implementation
    protected static int jniSetLanguage(byte lang) {
        SimCloud.get().setLanguage(lang);
        return 0;
    }

    @Implementation
    protected static int jniUserCreate(String name, String pswd) {
        return SimCloud.get().createUser(name, pswd, "");
    }

    @Implementation
    protected static int jniUserCreateExt(String name, String pswd, String nickName) {
        return SimCloud.get().createUser(name, pswd, nickName);
    }

    @Implementation
    protected static int jniUserLogin(String name, String pswd) {
        return SimCloud.get().login(name, pswd);
    }

    @Implementation
    protected static int jniUserLogout(String ecode) {
        return SimCloud.get().logout();
    }

    @Implementation
    protected static int jniUserRelogin() {
        return SimCloud.get().relogin();
    }

    @Implementation
    protected static int jniUserModifyNickName(String nickName) {
        return SimCloud.get().modifyNickName(nickName);
    }

    @Implementation
    protected static boolean jniUserPwdVerify(String name, String pswd) {
        return SimCloud.get().checkPassword(name, pswd);
    }

    @Implementation
    protected static int jniUserModifyPwd(String oldPwd, String newPwd) {
        return SimCloud.get().modifyPassword(oldPwd, newPwd);
    }

    @Implementation
    protected static int jniUserModifyRole(byte role) {
        return SimCloud.get().modifyRole(role);
    }

    @Implementation
    protected static int jniUpdate(String eCode, CmntyUserInfo cmu) {
        SimCloud cloud = SimCloud.get();
        // Fills cmu straight from SimCloud's current state, with a new ClibCmntyUserInfo and a new
        // communities array on every call.
        cmu.mLanguage = cloud.language();
        ClibCmntyUserInfo user = new ClibCmntyUserInfo();
        cloud.fillUser(user);
        cmu.mUserInfo = user;
        List<ClibCmnty> cmnties = cloud.cmnties();
        cmu.mCommunities = cmnties.toArray(new ClibCmnty[0]);
        return 0;
    }

    @Implementation
    protected static int jniUpdateCmntyInfo(String eCode, ClibCmnty cmnty, int id) {
        return SimCloud.get().fillCmnty(id, cmnty);
    }

    @Implementation
    protected static int jniUpdateCmntyShareCode(ClibCmnty cmnty, int handle) {
        return SimCloud.get().fillShareCode(cmnty, handle);
    }

    @Implementation
    protected static int jniUpdateCmntyUserInfo(String eCode, ClibCmntyUserInfo user) {
        SimCloud.get().fillUser(user);
        return 0;
    }

    @Implementation
    protected static int jniUpdateDictInfo(String eCode, ClibCmntyDict dict, int dictHandle) {
        return SimCloud.get().fillDict(dictHandle, dict);
    }

    @Implementation
    protected static int jniCmntyCreate(String name) {
        return SimCloud.get().createHome(name, 0);
    }

    @Implementation
    protected static int jniCmntyCreateWithType(String authCode, byte homeType, byte homeCode) {
        // called as (name, language, type)
        return SimCloud.get().createHome(authCode, homeCode);
    }

    @Implementation
    protected static int jniCmntyShareCodeReq(int cmntyHandle, int cmntyId) {
        return SimCloud.get().requestShareCode(cmntyHandle);
    }

    @Implementation
    protected static int jniCmtyApproval(int cmntyHandle, boolean pass) {
        return SimCloud.get().setApproval(cmntyHandle, pass);
    }

    @Implementation
    protected static int jniCmntyDel(int userHandle, int cmntyId) {
        return SimCloud.get().deleteHome(userHandle);
    }

    @Implementation
    protected static int jniCmntyJoin(int userHandle, int authType, String authCode, String authMsg) {
        return SimCloud.get().join(authCode, authMsg);
    }

    @Implementation
    protected static int jniCmntyMemberEdit(int cmntyHandle, int roleId, int level, int userId,
                                            String userExtra) {
        // called as (handle, home id, member id, role id, remark)
        return SimCloud.get().editMember(cmntyHandle, level, userId, userExtra);
    }

    @Implementation
    protected static int jniCmntyMemberDel(int cmntyHandle, int roleId, int userId) {
        // called as (handle, home id, member id)
        return SimCloud.get().deleteMember(cmntyHandle, userId);
    }

    @Implementation
    protected static int jniCmntyNameEdit(int cmntyHandle, int id, String newName) {
        return SimCloud.get().renameHome(cmntyHandle, newName);
    }

    @Implementation
    protected static int jniCmntySetLabel(int cmntyHandle, int labelId, String name, long[] sns) {
        return SimCloud.get().setLabel(cmntyHandle, labelId, name, sns);
    }

    @Implementation
    protected static int jniCmntyDelLable(int cmntyHandle, int dellabel) {
        return SimCloud.get().delLabel(cmntyHandle, dellabel);
    }

    @Implementation
    protected static int jniCmntyBindDevLabel(int cmntyHandle, long sn, short[] bindLabel) {
        return SimCloud.get().bindDevLabels(cmntyHandle, sn, bindLabel);
    }

    @Implementation
    protected static int jniCmntySetActive(int cmntyHandle) {
        return SimCloud.get().setActive(cmntyHandle);
    }

    @Implementation
    protected static int jniScanSafeAddDev(int labelId, int cmntyHandle, long sn) {
        // called as (handle, home id, sn)
        return SimCloud.get().safeAddDev(labelId, sn);
    }

    @Implementation
    protected static int jniConfAddWifiDev(String ssid, String pswd) {
        // called as (sn, password)
        return SimCloud.get().addWifiDev(ssid, pswd);
    }

    @Implementation
    protected static int jniCmntyDelWifiDev(int cmntyHandle, int labelId, long sn, boolean groupSs2All) {
        return SimCloud.get().delWifiDev(cmntyHandle, sn);
    }

    @Implementation
    protected static int jniGetServerNotify(ClibServerNotify notify, String mobileDeviceId) {
        SimCloud.get().fillNotice(notify);
        return 0;
    }

    @Implementation
    protected static int jniCmtyEditLevel(int cmntyHandle, int userId, int memberId, byte level,
                                          byte lanId, String nickname) {
        // called as (handle, home id, member id, member role id, new level, name)
        return SimCloud.get().editLevel(cmntyHandle, memberId, lanId);
    }

    @Implementation
    protected static int jniCmtyHisLogQuery(int cmntyId) {
        return SimCloud.get().queryHistory(cmntyId);
    }

    @Implementation
    protected static int jniDictQuery(int cmntyId, byte[] key) {
        return SimCloud.get().dictQuery(cmntyId, key);
    }

    @Implementation
    protected static int jniDictSet(int cmntyId, byte[] key, byte[] value) {
        return SimCloud.get().dictSet(cmntyId, key, value);
    }

    @Implementation
    protected static int jniDictDel(int cmntyId, byte[] key) {
        return SimCloud.get().dictDel(cmntyId, key);
    }
}
