/*
 * Holds the logged-in user's language byte, user record and community list, and declares static
 * native entry points for account, community, label, device and dictionary operations. The natives
 * are implemented outside Java, and their library must be loaded before the first call or the JVM
 * throws UnsatisfiedLinkError. The two instance helpers walk mCommunities and return handles or
 * ids in array order as new lists.
 */
package com.galmevo.community.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class CmntyUserInfo {
    // 当前用户使用的语言
    public static final byte LANG_ZH = 1;// 简体中文
    public static final byte LANG_EN = 2;// 英文
    public static final byte LANG_SP = 3;// 西班牙语
    public static final byte LANG_PL = 4;//波兰语
    public static final byte LANG_TH = 5;//泰语

    public static final int APP_MISC_TYPE_SDL = 1;


    public byte mLanguage;
    public ClibCmntyUserInfo mUserInfo;
    public ClibCmnty[] mCommunities;

    public static byte LanguageMap(LanguageManager.LanguageId lid) {
        byte lang;
        // The case label names the LanguageManager.LanguageId enum constant, not the byte
        // constant. Only that value maps to LANG_ZH, and every other id maps to LANG_EN, so
        // LANG_SP, LANG_PL and LANG_TH are never returned here. A null id throws
        // NullPointerException at the switch.
        switch (lid) {
            case LANG_ZH:
                lang = LANG_ZH;
                break;
            default:
                lang = LANG_EN;
        }
        return lang;
    }

    public CmntyUserInfo() {
        // Only mUserInfo is created. mCommunities stays null until it is set, which the list
        // helpers treat as having no communities.
        mUserInfo = new ClibCmntyUserInfo();
    }

    public static String[] memberSequence() {
        return new String[] { "mLanguage", "mUserInfo", "mCommunities" };
    }

    public static native int jniSetLanguage(byte lang);

    @Deprecated
    public static native int jniUserCreate(String name, String pswd);

    /**
     * Takes a nickname in addition to the name and password used by the deprecated jniUserCreate.
     */
    public static native int jniUserCreateExt(String name, String pswd, String nickName);

    public static native int jniUserLogin(String name, String pswd);

    public static native int jniUserLogout(String ecode);

    public static native int jniUserRelogin();

    public static native int jniUserModifyNickName(String nickName);

    /**
     * Unlike the other natives, this returns a boolean rather than an int.
     */
    public static native boolean jniUserPwdVerify(String name, String pswd);

    public static native int jniUserModifyPwd(String oldPwd, String newPwd);

    public static native int jniUserModifyRole(byte role);

    public static native int jniUpdate(String eCode, CmntyUserInfo cmu);

    public static native int jniUpdateCmntyInfo(String eCode, ClibCmnty cmnty, int id);

    public static native int jniUpdateCmntyShareCode(ClibCmnty cmnty, int handle);

    public static native int jniUpdateCmntyUserInfo(String eCode, ClibCmntyUserInfo user);

    public static native int jniUpdateDictInfo(String eCode, ClibCmntyDict dict, int dictHandle);

    public static native int jniCmntyCreate(String name);

    public static native int jniCmntyCreateWithType(String authCode, byte homeType, byte homeCode);

    public static native int jniCmntyShareCodeReq(int cmntyHandle, int cmntyId);

    public static native int jniCmtyApproval(int cmntyHandle, boolean pass);

    public static native int jniCmntyDel(int userHandle, int cmntyId);

    public static native int jniCmntyJoin(int userHandle, int authType, String authCode,
                                          String authMsg);

    public static native int jniCmntyMemberEdit(int cmntyHandle, int roleId, int level, int userId,
                                                String userExtra);

    public static native int jniCmntyMemberDel(int cmntyHandle, int roleId, int userId);

    public static native int jniCmntyNameEdit(int cmntyHandle, int id, String newName);

    public static native int jniCmntySetLabel(int cmntyHandle, int labelId, String name, long[] sns);

    public static native int jniCmntyDelLable(int cmntyHandle, int dellabel);

    /**
     * Bound label ids are passed as a short array, while label ids elsewhere in this class are
     * int.
     */
    public static native int jniCmntyBindDevLabel(int cmntyHandle, long sn, short bindLabel[]);

    public static native int jniAppShareCreate();

    public static native String jniAppGetShare();

    public static native int jniCmntySetActive(int cmntyHandle);

    public static native int jniScanSafeAddDev(int labelId, int cmntyHandle, long sn);

    public static native int jniConfAddWifiDev(String ssid, String pswd);

    public static native int jniCmntyDelWifiDev(
            int cmntyHandle, int labelId, long sn, boolean groupSs2All);

    public static native int jniGetServerNotify(ClibServerNotify notify, String mobileDeviceId);

    public static native int jniCmtyEditLevel(int cmntyHandle, int userId, int memberId, byte level,
                                              byte lanId, @NonNull String nickname);

    public static native int jniCmtyHisLogQuery(int cmntyId);

    /**
     * Dictionary keys and values travel as raw bytes, the same form ClibCmntyDictItem stores.
     */
    public static native int jniDictQuery(int cmntyId, byte[] key);

    public static native int jniDictSet(int cmntyId, byte[] key, byte[] value);

    public static native int jniDictDel(int cmntyId, byte[] key);

    public List<Integer> getCommunityHandles() {
        List<Integer> handleList = new ArrayList<>();
        if (mCommunities != null) {
            // Order follows mCommunities, so index i of this list and index i of getCommunityIds
            // refer to the same community.
            for (ClibCmnty cmnty : mCommunities) {
                handleList.add(cmnty.getHandle());
            }
        }
        return handleList;
    }

    public List<Integer> getCommunityIds() {
        List<Integer> idList = new ArrayList<>();
        if (mCommunities != null) {
            for (ClibCmnty cmnty : mCommunities) {
                idList.add(cmnty.getId());
            }
        }
        return idList;
    }
}
