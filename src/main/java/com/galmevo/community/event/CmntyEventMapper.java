/*
 * Translates raw native event numbers and error codes into this module's CME_* event ids and
 * negative error codes. doMapEvent picks the event id with one switch and returns -2 for any raw
 * number it does not list. mapError either passes the raw error code through, substitutes a fixed
 * negative code, or sends login and account codes through mapLnkgLoginErrNo. Any error case that
 * works out to 0 is handed to the parent mapper, so what a caller finally sees can come from
 * either class.
 */
package com.galmevo.community.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class CmntyEventMapper extends BaseClibEventMapper {

    /**
     * Event ids returned by doMapEvent; the values do not follow declaration order (create success
     * is 552, wait auth 550), so a new id must be checked against every value here to avoid a
     * clash.
     */
    public static final int CME_INFO_NOTIFY_ALL = 501;
    public static final int CME_CMNTY_INFO_NOTIFY = 502;
    public static final int CME_CMNTY_CREATE_FAIL = 503;
    public static final int CME_CMNTY_CREATE_SUCCESS = 552;
    public static final int CME_CMNTY_DEL_FAIL = 504;
    public static final int CME_CMNTY_EDIT_NAME_FAIL = 505;
    public static final int CME_CMNTY_ADD_DEV_FAIL = 506;
    public static final int CME_CMNTY_DEL_DEV_FAIL = 507;
    public static final int CME_CMNTY_MEMBER_EDIT_FAIL = 508;
    public static final int CME_CMNTY_MEMBER_DEL_FAIL = 509;
    public static final int CME_CMNTY_JOIN_OK = 510;
    public static final int CME_CMNTY_JOIN_FAIL = 511;
    public static final int CME_CMNTY_RECYCLED = 512;
    public static final int CME_CMNTY_REQ_QRCODE_OK = 513;
    public static final int CME_CMNTY_REQ_QRCODE_FAIL = 514;
    public static final int CME_CMNTY_LABEL_ADD_OK = 515;
    public static final int CME_CMNTY_LABEL_ADD_FAIL = 516;
    public static final int CME_CMNTY_LABEL_DEL_OK = 517;
    public static final int CME_CMNTY_LABEL_DEL_FAIL = 518;
    public static final int CME_CMNTY_LABEL_BIND_OK = 519;
    public static final int CME_CMNTY_LABEL_BIND_FAIL = 520;
    public static final int CME_CMNTY_SHARE_OK = 554;
    // 以下属于小区用户处理相关事件
    public static final int CME_SERVER_MSG = 543;
    public static final int CME_SERVER_REJECT = 544;
    public static final int CME_SHARE_ADD_CMTY = 545;
    public static final int CME_USER_NICKNAME_CHANGE_OK = 546;
    public static final int CME_USER_NICKNAME_CHANGE_FAIL = 547;
    public static final int CME_USER_ROLE_CHANGE_OK= 548;
    public static final int CME_USER_ROLE_CHANGE_FAIL= 549;
    public static final int CME_USER_MEMBER_LOG_CHANGED = 551;
    public static final int CME_USER_LEVEL_CHANGE= 553;
    public static final int CME_USER_WAIT_AUTH= 550;
    public static final int CME_USER_SAFE_ADD_DEV_RESULT= 555;
    public static final int CME_USER_ADD_OR_MODIFY_PNONE= 556;
    public static final int CME_USER_BIND_PHONE_RESULT= 557;
    public static final int CME_USER_ADD_OR_MODIFY_DESC= 558;
    public static final int CME_USER_CHECK_PHONE_REPLY= 559;
    public static final int CME_USER_REQUEST_PHONE_CODE_REPLY= 560;
    public static final int CME_USER_RETRIEVE_PHONE_REPLY= 561;
    public static final int CME_USER_MODIFY_PHONE_PWD_REPLY= 562;
    public static final int CME_USER_CHECK_PHONE_CODE_REPLY= 563;


    public static final int CUS_DEV_REMOVED_SYNCHROLIZE= 564;
    public static final int CUS_CMNTY_REMOVED_SYNCHROLIZE= 565;

    public static final int CME_VOICE_TEMPLATE_UPDATE= 566;

    public static final int CME_USER_CREATE_OK = 529;
    public static final int CME_USER_CREATE_FAIL = 530;
    public static final int CME_USER_LOGIN_OK = 531;
    public static final int CME_USER_LOGIN_FAIL = 532;
    public static final int CME_USER_LOGOUT_OK = 533;
    public static final int CME_USER_LOGOUT_FAIL = 534;
    public static final int CME_USER_PWD_MODIFY_FAIL = 535;
    public static final int CME_USER_PWD_MODIFY_OK = 536;

    /**
     * These result codes sit in the 0 to 5 range, apart from the 5xx event ids.
     */
    public static final int SAVEDEV_RES_HOME_ILLEGAL = 1;

    public static final int SAVEDEV_RES_SN_ILLEGAL = 2;

    public static final int SAVEDEV_RES_SYSTEMERR = 3;

    public static final int SAVEDEV_RES_DEV_BELONG = 4;


    public static final int SAVEDEV_RES_USER_ILLEGAL = 5;

    public static final int SAFEDEV_RES_NONE = 0;
    /**
     * Only forwards to the base mapper; this subclass keeps no state of its own.
     */
    public CmntyEventMapper(String name, int what, int errCode) {
        super(name, what, errCode);
    }

    /**
     * Starts from -1, replaces it with a case-specific code, and asks super.mapError only when the
     * switch leaves 0. Example: what 2132 gives -24 whatever errCode is, while an unlisted what
     * such as 2101 gives 0 and so gets the parent's result.
     */
    @Override
    public int mapError(int what, int errCode) {
        // -1 survives only for 2104 with a nonzero errCode and for 2137 with errCode other than
        // 16; since it is not 0, the parent is not consulted for those.
        int newNo = -1;
        switch (what) {
            // 这些事件直接透传原始错误码
            case 2102:
            case 2105:
            case 2118:
            case 2140:
            case 2142:
            case 2203:
            case 2205:
            case 2207:
            case 2208:
            case 2209:
            case 2210:
            case 2211:
            case 2236:
            case 2238:
                // A passed-through errCode of 0 leaves newNo at 0, so for example what 2203 with
                // errCode 0 returns the parent's mapping instead of 0.
                newNo = errCode;
                break;
            // errCode 0 becomes -3; any other value, say 5, leaves -1.
            case 2104:
                if (errCode == 0) {
                    newNo = -3;
                }
                break;
            case 2111:
                newNo = -3;
                break;
            // mapLnkgLoginErrNo never returns 0, so the parent mapper is never reached for these
            // two events.
            case 2120:
            case 2122:
                newNo = mapLnkgLoginErrNo(errCode);
                break;
            case 2132:
                newNo = -24;
                break;
            case 2133:
                newNo = -14;
                break;
            // Only errCode 16 is translated to -3; every other code stays -1.
            case 2137:
                if (errCode == 16) {
                    newNo = -3;
                }
                break;
            case 2151:
                newNo = -23;
                break;
            case 2154:
                newNo = -18;
                break;
            // doMapEvent has no case for 2176 to 2181, so these events get -2 as their event id
            // even though their error codes are mapped here.
            case 2176:
                newNo = -4;
                break;
            case 2177:
                newNo = -25;
                break;
            case 2178:
                newNo = -3;
                break;
            case 2180:
                newNo = -15;
                break;
            case 2181:
                newNo = -9;
                break;
            // 0 marks the event as unmapped here so the fallback below runs.
            default:
                newNo = 0;
                break;
        }

        // 0 表示未映射，交给父类处理
        if (newNo == 0) {
            newNo = super.mapError(what, errCode);
        }

        // The result is the raw errCode, a fixed negative code, -1, or whatever the parent
        // returned.
        return newNo;
    }

    /**
     * Turns the raw error number of events 2120 and 2122 into a negative code: 1, 3 and 5 all give
     * -3, 21 gives -37, 31 gives -39. Every other number gives -1, so the result is never 0.
     */
    private int mapLnkgLoginErrNo(int errNo) {
        int rc = -1;
        switch (errNo) {
            case 1:
            case 3:
            case 5:
                rc = -3;
                break;

            case 2:
                rc = -14;
                break;

            case 4:
                rc = -5;
                break;

            case 7:
                rc = -11;
                break;
            case 8:
                rc = -18;
                break;

            case 11:
                rc = -9;
                break;
            case 21:
                rc = -37;
                break;
            case 22:
                rc = -38;
                break;

            case 24:
                rc = -40;
                break;

            case 31:
                rc = -39;
                break;

            // These listed codes give the same -1 as any unknown code.
            case 0:
            case 6:
            case 9:
            case 10:
            case 99:
            default:
                rc = -1;
                break;
            }
        return rc;
    }


    /**
     * Looks up the event id only; errCode is not read here. Several raw numbers can share one id,
     * and mapError is what tells them apart. Unknown numbers return -2.
     */
    @Override
    public int doMapEvent(int what, int errCode) {
        switch (what) {
            // 2101 and 2237 both become CME_INFO_NOTIFY_ALL (501).
            case 2101:
            case 2237:
                return CME_INFO_NOTIFY_ALL;
            case 2102:
            case 2105:
            case 2236:
                return CME_CMNTY_INFO_NOTIFY;
            case 2103:
                return CME_CMNTY_DEL_FAIL;
            case 2104:
                return CME_CMNTY_ADD_DEV_FAIL;
            case 2106:
                return CME_CMNTY_DEL_DEV_FAIL;
            case 2107:
                return CME_CMNTY_JOIN_OK;
            case 2108:
                return CME_CMNTY_MEMBER_EDIT_FAIL;
            case 2109:
                return CME_CMNTY_MEMBER_DEL_FAIL;
            case 2110:
                return CME_CMNTY_CREATE_FAIL;
            // Four raw events fold into one join failure; mapError separates them: 2111 gives -3,
            // 2133 gives -14, 2137 gives -3 only for errCode 16, and 2119 falls through to the
            // parent.
            case 2111:
            case 2119:
            case 2133:
            case 2137:
                return CME_CMNTY_JOIN_FAIL;
            case 2113:
            case 2136:
                return CME_CMNTY_REQ_QRCODE_OK;
            case 2116:
                return CME_CMNTY_EDIT_NAME_FAIL;
            case 2117:
                return CME_CMNTY_CREATE_SUCCESS;
            case 2118:
                return CME_CMNTY_RECYCLED;
            case 2120:
                return CME_USER_CREATE_FAIL;
            case 2121:
                return CME_USER_CREATE_OK;
            case 2122:
                return CME_USER_LOGIN_FAIL;
            case 2123:
                return CME_USER_LOGIN_OK;
            case 2124:
                return CME_USER_LOGOUT_FAIL;
            case 2125:
                return CME_USER_LOGOUT_OK;
            case 2130:
                return CME_USER_PWD_MODIFY_OK;
            case 2131:
                return CME_USER_PWD_MODIFY_FAIL;
            // All three become CME_SERVER_REJECT, with mapError giving -24, -23 and -18
            // respectively.
            case 2132:
            case 2151:
            case 2154:
                return CME_SERVER_REJECT;
            case 2134:
            case 2135:
                return CME_CMNTY_REQ_QRCODE_FAIL;
            case 2138:
                return CME_CMNTY_SHARE_OK;
            case 2139:
                return CME_SHARE_ADD_CMTY;

            // 小区标签
            case 2140:
                // The OK cases 2140 and 2142 pass the raw errCode through in mapError, while the
                // fail cases 2141 and 2143 leave it to the parent.
                return CME_CMNTY_LABEL_ADD_OK;
            case 2141:
                return CME_CMNTY_LABEL_ADD_FAIL;
            case 2142:
                return CME_CMNTY_LABEL_DEL_OK;
            case 2143:
                return CME_CMNTY_LABEL_DEL_FAIL;
            case 2144:
                return CME_CMNTY_LABEL_BIND_OK;
            case 2145:
                return CME_CMNTY_LABEL_BIND_FAIL;

            case 2150:
                return CME_SERVER_MSG;
            case 2192:
                return CME_USER_WAIT_AUTH;
            case 2193:
                return CME_USER_LEVEL_CHANGE;

            case 2198:
                return CME_USER_NICKNAME_CHANGE_OK;
            case 2199:
                return CME_USER_NICKNAME_CHANGE_FAIL;
            case 2200:
                return CME_USER_ROLE_CHANGE_OK;
            case 2201:
                return CME_USER_ROLE_CHANGE_FAIL;
            case 2202:
                return CME_USER_MEMBER_LOG_CHANGED;

            // From 2203 to 2211, mapError passes the raw errCode through for 2203, 2205 and 2207
            // to 2211, but not for 2204 or 2206.
            case 2203:
                return CME_USER_SAFE_ADD_DEV_RESULT;
            case 2204:
                return CME_USER_ADD_OR_MODIFY_PNONE;
            case 2205:
                return CME_USER_BIND_PHONE_RESULT;
            case 2206:
                return CME_USER_ADD_OR_MODIFY_DESC;
            case 2207:
                return CME_USER_CHECK_PHONE_REPLY;
            case 2208:
                return CME_USER_REQUEST_PHONE_CODE_REPLY;
            case 2209:
                return CME_USER_RETRIEVE_PHONE_REPLY;
            case 2210:
                return CME_USER_MODIFY_PHONE_PWD_REPLY;
            case 2211:
                return CME_USER_CHECK_PHONE_CODE_REPLY;

            case 2238:
                return   CME_VOICE_TEMPLATE_UPDATE;

            // -2 for an unknown event is kept distinct from the -1 used by mapError.
            default:
                return -2;
        }
    }

}
