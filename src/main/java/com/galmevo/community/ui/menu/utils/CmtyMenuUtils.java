/*
 * Static helpers that menu screens use to read community data through the shared API factory: user
 * name, email and icon, the community list, members, roles and error text. Almost every lookup
 * first checks that UiShareData.sApiFactory is a CmntyApiFactory and that the interface it returns
 * is not null. It then falls back to "", 0, null or a localized default, so callers get no
 * exception when no community API is loaded. Member helpers build on getMembers, and role icons
 * come from one lazily filled array shared by all callers.
 */
package com.galmevo.community.ui.menu.utils;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.data.ClibCmntyMember;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 社区提供信息工具类
 */
public class CmtyMenuUtils {
    /** APP版本过小 */
    public static final int LA_APP_VER_IS_TOO_SMALL = 99;
    /** 账号不存在 */
    public static final int LA_PHONE_NOT_EXIST = 4;
    /** 账号已存在 */
    public static final int LA_PHONE_ACOUNT_EXIST = 1;
    /** 账号所有会话离线 */
    public static final int LA_PHONE_ALL_SESSION_OFFLINE = 2;
    /** 账号登录失败(已登录) */
    public static final int LA_PHOME_LOGIN_FAILED_LOGINED = 3;
    /** 账号创建失败(账号已存在) */
    public static final int LA_PHONE_CREATE_FAILED_EXIST = 5;
    /** 账号替换失败 */
    public static final int LA_PHONE_REPLACE_FAILED = 6;
    /** 账号默认服务器离线 */
    public static final int LA_PHONE_DEFAULT_HOME_SERVER_OFFLINE = 7;
    /** 账号登录密码错误 */
    public static final int LA_PHONE_LOGIN_PASSWD_ERR = 8;
    /** 不是该服务器下创建的账号 */
    public static final int LA_ERR_OTHER_HOME = 0;
    /** 移除服务器失败 */
    public static final int LA_HOME_DEL_FAILED_DEF = 9;
    /** 添加服务器失败(会话离线) */
    public static final int LA_HOME_REG_SESSION_IS_OFFLINE = 10;
    /** 网络超时 */
    public static final int LA_NET_TIMEOUT = 11;

    /** 社区成员的身份的图标的资源ID */
    @DrawableRes
    private static int[] mPortraitResIds = null;

    /**
     * Fills the array on first use, indexed by role id, so index i holds the icon for role i.
     */
    private static void checkInitPortraitResIds() {
        if(mPortraitResIds == null) {
            mPortraitResIds = new int[8];
            mPortraitResIds[0] =  R.drawable.cmty_ic_role_elder_borther;		// 哥哥 0
            mPortraitResIds[1] =  R.drawable.cmty_ic_role_father;	            // 爸爸 1
            mPortraitResIds[2] =  R.drawable.cmty_ic_role_grade_father;	        // 爷爷 2
            mPortraitResIds[3] =  R.drawable.cmty_ic_role_little_brother;	    // 弟弟 3
            mPortraitResIds[4] =  R.drawable.cmty_ic_role_elder_sister;	        // 姐姐 4
            mPortraitResIds[5] =  R.drawable.cmty_ic_role_mother;	            // 妈妈 5
            mPortraitResIds[6] =  R.drawable.cmty_ic_role_grade_mother;	        // 姥姥 6
            mPortraitResIds[7] =  R.drawable.cmty_ic_role_little_sister;	    // 妹妹 7
        }
    }

    /** 获取所有社区成员的身份的图标的资源ID */
    @DrawableRes
    @NonNull
    public static int[] getAllPortraitResIds() {
        // The array returned is the shared one itself, so writing into it changes what every later
        // icon lookup returns.
        checkInitPortraitResIds();
        return mPortraitResIds;
    }

    /**
     * 根据成员角色ID获取社区成员身份图标
     * @param roleId 账号角色ID
     */
    @DrawableRes
    public static int getMemberPortraitResByRoleId(int roleId) {
        checkInitPortraitResIds();
        // Only ids 1 to 7 index the array directly; 0, negatives and 8 or more all give index 0,
        // e.g. roleId 5 gives the mother icon and roleId 9 gives the elder-brother icon.
        return roleId > 0 && roleId < mPortraitResIds.length ? mPortraitResIds[roleId] : mPortraitResIds[0];
    }

    /** 获取用户名(可能为空) */
    @NonNull
    public static String getUserName() {
        // Stays "" when the factory is not a community factory, when it has no user interface, or
        // when the name it reports is null.
        String userName = "";
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            final CmntyUserInterface lnkgInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if (lnkgInterface != null) {
                userName = lnkgInterface.getUserName();
            }
        }
        return userName == null ? "" : userName;
    }

    /** 获取用户邮箱(可以为空) */
    public static String getEmail() {
        // Same fallbacks as getUserName, and null emails are also mapped to "".
        String email = "";
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            final CmntyUserInterface lnkgInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if (lnkgInterface != null) {
                email = lnkgInterface.getEmail();
            }

        }
        return email == null ? "" : email;
    }

    /** 获取用户头像资源ID */
    public static int getUserIcon() {
        // Uses the current community interface and the caller's own member entry to choose an icon
        // by role id.
        final CmntyInterface cmntyInterface = UiShareData.sApiFactory instanceof CmntyApiFactory ? ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface() : null;
        int portraitId = 0;
        if (cmntyInterface != null && cmntyInterface.getMyMemberInfo() != null) {
            portraitId = getMemberPortraitResByRoleId(cmntyInterface.getMyMemberInfo().mRoleId);
        }
        // When no member info is found, the result is the elder-brother icon, the same one index 0
        // gives.
        return portraitId == 0 ? R.drawable.cmty_ic_role_elder_borther : portraitId;
    }

    /**
     * 格式化用户名
     * @param name 原始用户名
     * @return {@code name == null ? "" :
     *                  isDefaultUserName(name) ?  格式化后的默认名字 : name}
     */
    public static String formatUserName(String name) {
        // Only a 32-hex-character name is reformatted, using its first six characters, e.g.
        // "0123456789abcdef0123456789abcdef" passes "012345" to the localized template; any other
        // name comes back unchanged and null becomes "".
        return isDefaultUserName(name) ?
                String.format(Locale.US, ThemeManager.getString(R.string.cmty_default_user_name_xx), name.substring(0, 6)) : name == null ? "" : name;
    }

    /** 是否为默认用户名 */
    public static boolean isDefaultUserName(String userName) {
        // Null or empty names count as non-default, which also keeps formatUserName's substring
        // from running on them.
        if(TextUtils.isEmpty(userName)) {
            return false;
        }
        // The whole name must be exactly 32 hex digits in either case; the pattern is compiled
        // again on each call.
        String patternStr = "^[a-fA-F0-9]{32}$";
        Pattern pattern = Pattern.compile(patternStr);
        return pattern.matcher(userName).matches();
    }

    /** 获取社区数量 */
    public static int getCmtyCount() {
        // Returns 0 both when no community API is available and when the user has no communities.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            final CmntyUserInterface lnkgInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if (lnkgInterface != null) {
                final List<CmntyUiInfo> cmntyList = lnkgInterface.getCmntyList();
                return cmntyList != null ? cmntyList.size() : 0;
            }
        }
        return 0;
    }

    @NonNull
    public static String getCmtyNameByHandle(int handle) {
        // Returns the first community whose handle matches; if none matches or its name is empty,
        // the localized default community name is used.
        String cmtyName = "";
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            final CmntyUserInterface lnkgInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if (lnkgInterface != null) {
                final List<CmntyUiInfo> cmntyList = lnkgInterface.getCmntyList();
                if (cmntyList != null) {
                    for (CmntyUiInfo info : cmntyList) {
                        if (info != null && info.getHandle() == handle) {
                            cmtyName = info.getName();
                            break;
                        }
                    }
                }
            }
        }
        return TextUtils.isEmpty(cmtyName) ? ThemeManager.getString(R.string.cmty_default_name) : cmtyName;
    }

    /**
     * Matches on community id, not handle, skips null entries, and returns null when nothing
     * matches.
     */
    public static CmntyUiInfo getCmtyById(int cmntyId) {
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            final CmntyUserInterface lnkgInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if (lnkgInterface != null) {
                final List<CmntyUiInfo> cmntyList = lnkgInterface.getCmntyList();
                if (cmntyList != null) {
                    for (CmntyUiInfo info : cmntyList) {
                        if (info != null && info.getId() == cmntyId) {
                            // 找到社区
                            return info;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    public static List<ClibCmntyMember> getMembers() {
        // Reads members of the current community only; getFamilyMembers reads those of the
        // community with the given handle.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {

            final CmntyInterface cmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            if (cmntyInterface != null) {
                return cmntyInterface.getMembers();
            }
        }
        return null;
    }

    @Nullable
    public static List<ClibCmntyMember> getFamilyMembers(int cmntyHandle) {
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            final CmntyInterface cmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterfacebyHandle(cmntyHandle);
            if (cmntyInterface != null) {
                return cmntyInterface.getMembers();
            }
        }
        return null;
    }

    /**
     * May return null, either from the fallback here or if the interface itself reports no list.
     */
    public static List<CmntyUiInfo> getCmntyUiList() {
        final CmntyUserInterface lnkgInterface = UiShareData.sApiFactory instanceof CmntyApiFactory ? ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface() : null;
        return lnkgInterface != null ? lnkgInterface.getCmntyList() : null;
    }

    public static int getMemberCount() {
        final List<ClibCmntyMember> members = getMembers();
        return members == null ? 0 : members.size();
    }

    /**
     * Returns the first member with the id and skips null entries; null means no member list or no
     * match.
     */
    public static ClibCmntyMember getMemberByMemberId(int memberId) {
        ClibCmntyMember clibCmntyMember = null;
        final List<ClibCmntyMember> members = getMembers();
        if (members != null) {
            for (ClibCmntyMember member : members) {
                if (member != null && memberId == member.mId) {
                    clibCmntyMember = member;
                    break;
                }
            }
        }
        return clibCmntyMember;
    }

    public static String getMemberNameByMemberId(int memberId) {
        final ClibCmntyMember memberByMemberId = getMemberByMemberId(memberId);
        // Returns null when the member is not found.
        return memberByMemberId != null ? memberByMemberId.mName : null;
    }

    public static int getMemberLevelByMemberId(int memberId) {
        final ClibCmntyMember memberByMemberId = getMemberByMemberId(memberId);
        // A missing member gives level 0, which callers cannot tell apart from a real level 0.
        return memberByMemberId != null ? memberByMemberId.mLevel : 0;
    }

    public static int getMemberRoleIdByMemberId(int memberId) {
        final ClibCmntyMember memberByMemberId = getMemberByMemberId(memberId);
        // A missing member gives role 0, and 0 maps to index 0 in the portrait lookup.
        return memberByMemberId != null ? memberByMemberId.mRoleId : 0;
    }

    public static boolean isMaster(int memberId) {
        // False when the list is null or empty or its first entry is null; otherwise only the
        // first member's id is compared.
        final List<ClibCmntyMember> members = getMembers();
        // 以第一个成员作为管理员
        return members != null && members.size() > 0 && members.get(0) != null ? members.get(0).mId == memberId : false;
    }

    public static boolean isFamilyMaster(int memberId, int familyHandle) {
        // Same rule as isMaster, applied to the members of the community with the given handle.
        final List<ClibCmntyMember> members = getFamilyMembers(familyHandle);
        // 以第一个成员作为管理员
        return members != null && members.size() > 0 && members.get(0) != null ? members.get(0).mId == memberId : false;
    }

    public static boolean hasNewJoinInfo(int cmntyHandle) {
        // Only the first community with a matching handle decides the result; false if there is no
        // list or no match.
        final List<CmntyUiInfo> cmntyUiList = getCmntyUiList();
        if (cmntyUiList == null) {
            return false;
        }
        for (CmntyUiInfo uiInfo : cmntyUiList) {
            if (uiInfo.getHandle() == cmntyHandle) {
                return uiInfo.hasNewMember();
            }
        }
        return false;
    }

    public static boolean hasNewJoinInfo() {
        // True as soon as any community reports a new member.
        final List<CmntyUiInfo> cmntyUiList = getCmntyUiList();
        if (cmntyUiList == null) {
            return false;
        }
        for (CmntyUiInfo uiInfo : cmntyUiList) {
            if (uiInfo.hasNewMember()) {
                return true;
            }
        }
        return false;
    }

    public static int getMemberRoleIconColor(int roleId) {
        // Role 1 and any unknown role both return 0, so only roles 2 and 3 get a theme color.
        if (1 == roleId) {
            return 0;
        } else if (2 == roleId) {
            return ThemeManager.getColor(R.color.cmty_menu_community_admin_green);
        } else if (3 == roleId) {
            return ThemeManager.getColor(R.color.cmty_menu_community_creator_yellow);
        }
        return 0;
    }

    public static String getMemberRoleDesc(int roleId) {
        // Roles 1 to 3 map to normal, admin and creator text; any other id gets the unknown-role
        // text.
        if (1 == roleId) {
            return ThemeManager.getString(R.string.cmty_edit_community_member_role_normal);
        } else if (2 == roleId) {
            return ThemeManager.getString(R.string.cmty_edit_community_member_role_admin);
        } else if (3 == roleId) {
            return ThemeManager.getString(R.string.cmty_edit_community_member_role_creator);
        }
        return ThemeManager.getString(R.string.cmty_edit_community_member_role_unknow);
    }

    /** 获取社区错误提示 */
    @Nullable
    public static String getLnkgErrMsg(int errCode) {
        // Codes not listed stay null, so callers must handle null or show their own generic
        // message.
        String result = null;
        switch (errCode) {
            // 账号不存在
            case -5:
                result = ThemeManager.getString(R.string.cmty_err_account_not_exist);
                break;
            // 账号已存在
            case -3:
                result = ThemeManager.getString(R.string.cmty_err_account_exist);
                break;
            // 密码不正确
            case -19:
            // Codes -19 and -18 fall through to the same wrong-password message.
            case -18:
                result = ThemeManager.getString(R.string.cmty_err_pwd_err);
                break;
            // 验证码错误
            case -39:
                result = ThemeManager.getString(R.string.cmty_err_ver_code_input_error);
                break;
            // 验证码未绑定
            case -40:
                result = ThemeManager.getString(R.string.cmty_err_ver_code_not_bind);
                break;
            // 验证码过期
            case -38:
                result = ThemeManager.getString(R.string.cmty_err_ver_code_over_time);
                break;
            // 验证码不存在
            case -37:
                result = ThemeManager.getString(R.string.cmty_err_ver_code_not_find);
                break;
            // 连接超时
            case -9:
                result = ThemeManager.getString(R.string.cmty_err_timeout);
                break;
            // 会话已离线
            case -11:
                result = ThemeManager.getString(R.string.cmty_err_session_offline);
                break;
            default:
                break;
        }
        return result;
    }

}
