/*
 * Holds the integer codes shared with a native library and the static entry points into it. Calls
 * return int status values, mostly from the RS_ family. Later outcomes arrive as event numbers
 * grouped into families (CE, EBE, LDPE, UASC, TM, SAE, LNKE, COMMON_UE, UE, VE). Each family is
 * bounded by a BEGIN and an END constant, and these ranges do not overlap, so an event number
 * alone places it in one family. Incoming events reach Java through callback, which passes them to
 * the dispatcher held in ShareData. Almost every other method is native; the few Java bodies only
 * add fixed arguments to, or map the result of, a native call.
 */
package com.galmevo.wukit.data;

import android.graphics.Bitmap;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * Every member is static, so callers use the class directly and it keeps no per-instance state.
 * The native methods have no Java body and are bound to the native library at run time, so calling
 * one before that library is loaded throws UnsatisfiedLinkError.
 */
public class Clib {

    // 网络类型
    public static final int NET_TYPE_NONE        = 0;
    /**
     * Network-type codes run from 0 (NET_TYPE_NONE) to 4 with no gaps, and jniSetNetType takes
     * them as its first argument; a value above 4 matches none of them.
     */
    public static final int NET_TYPE_WIFI        = 1;
    public static final int NET_TYPE_3G          = 2;
    public static final int NET_TYPE_ETH         = 3;
    public static final int NET_TYPE_HOST_AP     = 4;

    // 线程退出
    public static final int GE_THREAD_QUIT       = -1;

    // 返回码
    public static final int RS_OK                = 0;
    /**
     * In this family zero is success, negative values are generic failures and positive values
     * report a specific condition. A check such as result < 0 therefore catches RS_ERROR or
     * RS_INVALID_PARAM, but not RS_OFFLINE (4) or RS_DEV_NOT_AUTH (10); only result != RS_OK
     * catches every failure.
     */
    public static final int RS_ERROR            = -1;
    public static final int RS_EXIST            = 1;
    public static final int RS_NOT_FOUND        = 2;
    public static final int RS_INVALID_LICENSE    = 3;
    public static final int RS_OFFLINE            = 4;
    public static final int RS_HOME_DEL_FAILED    = 5; // 远程/本地删除家庭失败
    public static final int RS_IR_SYNING        = 6; // 自定义红外正在自学习
    public static final int RS_IR_HAVE_NO_MATCH    = 7; // 找不到匹配的红外
    public static final int RS_DATA_TOO_BIG        = 8; // 数据块太大不能一包完成

    /**
     * The positive codes 9 to 13 are spread over this block and the next and are not listed in
     * numeric order. When adding a code, check both blocks so that a number from 1 to 13 is not
     * used twice.
     */
    public static final int RS_SLAVE_NOT_AUTH    = 11;   // SLAVE访问被拒,因为MASTER没有授权
    public static final int RS_DEV_NOT_AUTH        = 10;    // 设备没有授权
    public static final int RS_NOT_LAN_LOGIN    = 9;    // 没有进行局域网登陆

    /**
     * Together with RS_ERROR these make the negative codes a contiguous run from -5 to -1.
     */
    public static final int RS_INVALID_PARAM    = -5;   // 无效的参数
    public static final int RS_NOT_LOGIN        = -4;   // 未登录
    public static final int RS_NOT_SUPPORT        = -3;    // 暂不支持的操作
    public static final int RS_NOT_INIT            = -2;    // 未初始化
    public static final int RS_APP_NOT_AUTH        = 13;    // APP 授权错误
    public static final int RS_APP_IDENTIFIER_FAILED = 12;   // APP设别码获取失败，
                                                             // 平台服务密码不正确等

    // 手机账号/家庭操作错误码
    public static final int LA_ERR_OTHER_HOME                   = 0;
    /**
     * Account and home error codes run from 0 to 11 with no gaps, then jump to 16 and 99. Value 0
     * here equals RS_OK, NET_TYPE_NONE and ULGE_NONE, so which table a 0 belongs to must come from
     * where the value was obtained.
     */
    public static final int LA_PHONE_ACOUNT_EXIST               = 1;
    public static final int LA_PHONE_ALL_SESSION_OFFLINE        = 2;
    public static final int LA_PHOME_LOGIN_FAILED_LOGINED       = 3;
    public static final int LA_PHONE_NOT_EXIST                  = 4;
    public static final int LA_PHONE_CREATE_FAILED_EXIST        = 5;
    public static final int LA_PHONE_REPLACE_FAILED             = 6;
    public static final int LA_PHONE_DEFAULT_HOME_SERVER_OFFLINE = 7;
    public static final int LA_PHONE_LOGIN_PASSWD_ERR           = 8;
    public static final int LA_HOME_DEL_FAILED_DEF              = 9;
    public static final int LA_HOME_REG_SESSION_IS_OFFLINE      = 10;
    public static final int LA_NET_TIMEOUT                      = 11;
    public static final int LA_ERR_SHRAE_HOME_EXIST             = 16;
    public static final int LA_APP_VER_IS_TOO_SMALL             = 99;

    // clib 事件码
    public static final int CE_BEGIN                        = 10000;
    /**
     * CE codes sit at 10000 to 10099, far above every other event family, so they cannot clash
     * with the smaller ranges.
     */
    public static final int CE_DEV_STATE_MODIFY                = 10001;
    public static final int CE_USER_EMAIL_MODIFY            = 10002;
    public static final int CE_DEV_REMOVED_SYNCHROLIZE        = 10003;

    /**
     * This is the highest CE code in use. New CE codes must stay below CE_END (10099) to remain
     * inside the family.
     */
    public static final int CE_CMNTY_REMOVED_SYNCHROLIZE	= 10004;  // 家庭删除结果同步
    public static final int CE_END                            = 10099;

    // PUSH 消息码
    /// scene err msg
    public static final short EBE_BEGIN                        = 1800;
    /**
     * The EBE constants are short, unlike the int constants of the other families. Comparing one
     * with an int event widens it, so event == EBE_SET_WORK_OK is true for 1801. The range 1800 to
     * 1899 fits well inside a short.
     */
    public static final short EBE_SET_WORK_OK                = 1801;
    public static final short EBE_SET_WORK_FAULT            = 1802;
    public static final short EBE_SET_TIMER_OK                = 1803;
    public static final short EBE_SET_TIMER_FAULT            = 1804;
    public static final short EBE_END                        = 1899;

    /// user state change
    public static final int LDPE_BEGIN                        = 900;
    /**
     * Only 901 and 907 are given names inside 900 to 999, so numbers such as 902 to 906 have no
     * constant in this class.
     */
    public static final int LDPE_DEVICE_CHANGED                = 901;
    public static final int LDPE_PHONE_CONFIG_DEV_OK        = 907;
    public static final int LDPE_END                        = 999;

    /// UASC(UdpApScan)
    public static final int UASC_BEGIN                        = 2500;
    /**
     * The three UASC codes are consecutive. The range starts right after TM_END (2499) with no
     * overlap.
     */
    public static final int UASC_START_CONNECT                = 2501;
    public static final int UASC_CONNECT_OK                    = 2502;
    public static final int UASC_PUSH_STAT_OK                = 2503;
    public static final int UASC_END                        = 2599;

    // 设备产生的事件
    public static final int TM_BEGIN                        = 2400;
    /**
     * The TM codes come in success/failure pairs: success is odd and failure is the next even
     * number, from 2401/2402 through 2413/2414. The two dictionary codes, 2417 and 2418, break
     * that pattern, and 2415 and 2416 are left free.
     */
    public static final int TM_MAX_INDEX_QUERY_SUCCESS        = 2401;
    public static final int TM_MAX_INDEX_QUERY_FAILED        = 2402;
    public static final int TM_DATA_QUERY_SUCCESS            = 2403;
    public static final int TM_DATA_QUERY_FAILED            = 2404;
    public static final int TM_DATA_DEL_SUCCESS                = 2405;
    public static final int TM_DATA_DEL_FAILED                = 2406;
    /**
     * The V2 pairs 2407/2408 and 2409/2410 follow the same order as the first max-index and data
     * pairs (2401/2402, 2403/2404), offset by six.
     */
    public static final int TM_MAX_INDEX_QUERY_V2_SUCCESS    = 2407;
    public static final int TM_MAX_INDEX_QUERY_V2_FAILED    = 2408;
    public static final int TM_DATA_QUERY_V2_SUCCESS        = 2409;
    public static final int TM_DATA_QUERY_V2_FAILED            = 2410;
    public static final int TM_BACKUP_LIST_QUERY_SUCCESS    = 2411;
    public static final int TM_BACKUP_LIST_QUERY_FAILED        = 2412;
    public static final int TM_BACKUP_DATA_QUERY_SUCCESS    = 2413;
    public static final int TM_BACKUP_DATA_QUERY_FAILED        = 2414;
    public static final int TM_DICT_SUMMARY                    = 2417;
    public static final int TM_DICT_DATA                    = 2418;
    public static final int TM_END                            = 2499;

    // 设备事件
    public static final int SAE_BEGIN                               = 1200;
    /**
     * Device event codes are sparse, and an outcome is not always next to its failure. Code-match
     * success is 1213 but its failure is 1259, and nickname success is 1214 but its failure is
     * 1260. A failure code cannot be found by adding one to the success code.
     */
    public static final int SAE_CODE_MATCH_DEV_READY_OK             = 1209;
    public static final int SAE_CODE_MATCH_DEV_RECV_CODE            = 1210;
    public static final int SAE_CODE_MATCH_STAT_MODIFY              = 1211;
    public static final int SAE_CODE_MATCH_STOP_OK                  = 1212;
    public static final int SAE_CODE_MATCH_OK                       = 1213;
    public static final int SAE_SET_NICK_NAME_OK                    = 1214;
    /**
     * From 1218 to 1231 the lock codes alternate, with the OK code even and the failure on the
     * next odd number (1218/1219 up to 1230/1231). The PIN pair later repeats the order at
     * 1237/1238.
     */
    public static final int SAE_HTLLOCK_ADMIN_LOGIN_OK              = 1218;
    public static final int SAE_HTLLOCK_ADMIN_LOGIN_FAIL            = 1219;
    public static final int SAE_HTLLOCK_SET_NAME_OK                 = 1220;
    public static final int SAE_HTLLOCK_SET_NAME_FAILED             = 1221;
    public static final int SAE_HTLLOCK_SET_PIC_OK                  = 1222;
    public static final int SAE_HTLLOCK_SET_PIC_FAILED              = 1223;
    public static final int SAE_HTLLOCK_SET_BIND_OK                 = 1224;
    public static final int SAE_HTLLOCK_SET_BIND_FAILED             = 1225;
    public static final int SAE_HTLLOCK_SET_UNBIND_OK               = 1226;
    public static final int SAE_HTLLOCK_SET_UNBIND_FAILED           = 1227;
    public static final int SAE_HTLLOCK_SET_INFO_NOTICE_OK          = 1228;
    public static final int SAE_HTLLOCK_SET_INFO_NOTICE_FAILED      = 1229;
    public static final int SAE_HTLLOCK_SET_REMINDER_ONOFF_OK       = 1230;
    public static final int SAE_HTLLOCK_SET_REMINDER_ONOFF_FAILED   = 1231;
    public static final int SAE_ZKCLEANNER_DAY_DATA                 = 1233;
    public static final int SAE_ZKCLEANNER_MONTH_DATA               = 1234;
    public static final int SAE_HTLLOCK_SET_PIN_OK                  = 1237;
    public static final int SAE_HTLLOCK_SET_PIN_FAILED              = 1238;
    public static final int SAE_HTLLOCK_UNLOCK_OK                   = 1239;
    public static final int SAE_HTLLOCK_PIN_REPLY                   = 1240;
    public static final int SAE_DEV_COMM_HISTORY_SUMMARY            = 1241;
    public static final int SAE_DEV_COMM_HISTORY_ITEM               = 1242;
    public static final int SAE_CODE_MATCH_START_FAILED             = 1257;
    public static final int SAE_CODE_MATCH_STOP_FAILED              = 1258;
    public static final int SAE_CODE_MATCH_FAILED                   = 1259;
    public static final int SAE_SET_NICK_NAME_FAILED                = 1260;
    public static final int SAE_AIR_CTRL_NOT_MATCH                  = 1261;
    /**
     * The learn-key codes run 1265 to 1268, then skip to 1272, leaving 1269 to 1271 free.
     */
    public static final int SAE_LEARN_KEY_DEV_READY_OK              = 1265;
    public static final int SAE_LEARN_KEY_DEV_BUSY                  = 1266;
    public static final int SAE_LEARN_KEY_WAIT_TIME_OUT             = 1267;
    public static final int SAE_LEARN_KEY_SUCCESSED                 = 1268;
    public static final int SAE_LEARN_KEY_NEED_NEXT_KEY             = 1272;
    public static final int SAE_RF_DEV_ALARM_INFO                   = 1275;
    /**
     * These six lock codes are contiguous, 1276 to 1281: one control OK, two password OKs, then
     * three errors.
     */
    public static final int SAE_YT_LOCK_CTRL_OK                     = 1276;
    public static final int SAE_YT_LOCK_SET_PASSWD_OK               = 1277;
    public static final int SAE_YT_LOCK_CHANGE_PASSWD_OK            = 1278;
    public static final int SAE_YT_LOCK_CTRL_PASSWD_ERR             = 1279;
    public static final int SAE_YT_LOCK_PASSWD_ERR                  = 1280;
    public static final int SAE_YT_LOCK_CTRL_NO_PASSWD              = 1281;
    public static final int SAE_RF_DEV_COMM_ALARM_INFO              = 1284;
    public static final int SAE_RF_DEV_COMM_HISTORY_SUMMARY         = 1285;
    public static final int SAE_RF_DEV_COMM_HISTORY_ITEM            = 1286;
    public static final int SAE_CODE_MATCH_START_DOWNLOAD_CODE      = 1287;
    public static final int SAE_CODE_MATCH_START_NOTIFY_DEV         = 1288;
    public static final int SAE_RF_DEV_DOOR_LOCK_CONTROLLER         = 1289;
    public static final int SAE_CODE_MATCH_START_RECV_IR_CODE       = 1290;
    public static final int SAE_RF_DEV_COMM_HISTORY_ITEM_V2         = 1291;
    public static final int SAE_WIFI_DEV_SSID_CONF_SUCCESSED        = 1292;
    public static final int SAE_WIFI_DEV_SSID_CONF_FAILED           = 1293;
    public static final int SAE_RF_DEV_HISCURVE_SUMMARY             = 1294;
    /**
     * The common control pair takes 1297 and 1298, directly under SAE_END (1299). New device
     * events must therefore use the free numbers lower in the range.
     */
    public static final int SAE_COMMON_CTRL_OK                      = 1297;
    public static final int SAE_COMMON_CTRL_FAILED                  = 1298;
    public static final int SAE_END                                 = 1299;

    // LNK
    /// 操作结果类
    public static final int LNKE_BEGIN                        = 2100;
    /**
     * LNKE is the widest family, 2100 to 2299, and its declaration order is not numeric. The block
     * from 2150 to 2154 is declared after 2238, and 2146 to 2149 and 2155 to 2158 carry no
     * constant.
     */
    public static final int LNKE_ALL_INFO_CHANGE            = 2101;
    public static final int LNKE_CMNTY_INFO_CHANGE            = 2102;
    public static final int LNKE_CMNTY_DEL_FAIL                = 2103;
    public static final int LNKE_CMNTY_DEV_ADD_FAIL            = 2104;
    public static final int LNKE_CMNTY_DEV_CHANGED            = 2105;
    public static final int LNKE_CMNTY_DEV_DEL_FAIL            = 2106;
    public static final int LNKE_CMNTY_JOIN_OK                = 2107;
    public static final int LNKE_CMNTY_MEMBER_MODIFY_FAIL    = 2108;
    public static final int LNKE_CMNTY_MEMBER_DEL_FAIL        = 2109;
    public static final int LNKE_CMNTY_CREATE_FAIL            = 2110;
    public static final int LNKE_CMNTY_ALREADY_EXIST        = 2111; // 家庭已存在(对方设定安全模式后需要认证码认证)
    public static final int LNKE_RULE_EXEC_FAIL                = 2112; // 手机规则执行失败
    public static final int LNKE_CMNTY_REQ_SHARE_OK            = 2113; // 手机家庭申请共享成功
    public static final int LNKE_CMNTY_MOVE_DEV_FAIL        = 2114; // 手机迁移设备失败
    public static final int LNKE_RULE_EXEC_OK                = 2115; // 手机规则执行成功
    public static final int LNKE_CMNTY_NAME_MODIFY_FAIL        = 2116; // 修改家庭名字失败
    public static final int LNKE_CMNTY_CREATE_OK            = 2117; // 新建家庭成功
    public static final int LNKE_CMNTY_RECYCLED                = 2118; // 家庭回收成功
    public static final int LNKE_CMNTY_JONI_FAIL            = 2119; // 请求加入家庭失败
    /**
     * The user account codes 2120 to 2129 come as FAIL/OK pairs, with FAIL even and OK on the next
     * odd number (e.g. 2122 login fail, 2123 login OK). The password pair right after reverses
     * this, with OK at 2130 and FAIL at 2131.
     */
    public static final int LNKE_USER_CREATE_FAIL            = 2120;
    public static final int LNKE_USER_CREATE_OK                = 2121;
    public static final int LNKE_USER_LOGIN_FAIL            = 2122;
    public static final int LNKE_USER_LOGIN_OK                = 2123;
    public static final int LNKE_USER_LOGOUT_FAIL            = 2124;
    public static final int LNKE_USER_LOGOUT_OK                = 2125;
    public static final int LNKE_USER_DEL_FAIL                = 2126;
    public static final int LNKE_USER_DEL_OK                = 2127;
    public static final int LNKE_USER_SWITCH_FAIL            = 2128;
    public static final int LNKE_USER_SWITCH_OK                = 2129;
    public static final int LNKE_USER_MODIFY_PWD_OK            = 2130;
    public static final int LNKE_USER_MODIFY_PWD_FAIL        = 2131;
    public static final int LNKE_USER_KICKED                = 2132;
    public static final int LNKE_CMNTY_JONI_OFFLINE            = 2133; // 加入家庭时对端不在线
    public static final int LNKE_CMNTY_REQ_SHARE_FAIL        = 2134; // 分享家庭失败/服务器返回失败
    public static final int LNKE_CMNTY_REQ_JOIN_FAIL        = 2135; // 请求到对方家庭失败/服务器返回失败
    public static final int LNKE_CMNTY_REQ_JOIN_OK            = 2136; // 请求加入到家庭(云服务接受后等另一方确认)
    public static final int LNKE_CMNTY_PASSIVE_JOIN_FAIL    = 2137;
    public static final int LNKE_CMNTY_PASSIVE_JOIN_OK        = 2138;
    public static final int LNKE_USER_PASSIVE_ADD_CMNTY        = 2139;
    /// 标签事件
    public static final int LNKE_LABEL_ADD_OK                = 2140;
    /**
     * The label codes 2140 to 2145 pair each OK (even) with a FAIL on the next odd number: add,
     * delete, bind.
     */
    public static final int LNKE_LABEL_ADD_FAIL                = 2141;
    public static final int LNKE_LABEL_DEL_OK                = 2142;
    public static final int LNKE_LABEL_DEL_FAIL                = 2143;
    public static final int LNKE_LABEL_BIND_OK                = 2144;
    public static final int LNKE_LABEL_BIND_FAIL            = 2145;
    /// 场景事件
    public static final int LNKE_SCENE_ADD_OK                = 2159;
    /**
     * With LNKE_SCENE_ADD_OK (2159), the scene add and delete codes pair the OK (odd) with a FAIL
     * on the next even number. This is the reverse of the label pairs above.
     */
    public static final int LNKE_SCENE_ADD_FAIL                = 2160;
    public static final int LNKE_SCENE_DEL_OK                = 2161;
    public static final int LNKE_SCENE_DEL_FAIL                = 2162;
    /// 服务器字典类
    public static final int LNKE_DICT_CHANGE                = 2163;
    public static final int LNKE_DICT_SET_OK                = 2164;
    public static final int LNKE_DICT_SET_FAIL                = 2165;
    public static final int LNKE_DICT_DEL_OK                = 2166;
    /// 场景类
    public static final int LNKE_SCENE_MODIFY_OK            = 2167;
    /**
     * The scene-modify pair sits at 2167/2168, after the dictionary codes, so scene events do not
     * form one contiguous block.
     */
    public static final int LNKE_SCENE_MODIFY_FAIL            = 2168;
    /// 规则执行日志
    public static final int LNKE_EXEC_LOG_QUERY_OK            = 2169;
    public static final int LNKE_DEV_MOVE_LOG_QUERY_OK        = 2170;
    /**
     * The dictionary codes are split in two: 2163 to 2166, and 2171 to 2172 here. The delete
     * failure (2171) is therefore five away from the delete OK (2166).
     */
    public static final int LNKE_DICT_DEL_FAIL                = 2171;
    public static final int LNKE_DICT_QUERY_FAIL            = 2172;
    public static final int LNKE_RULE_LOG_DIGEST_CHANGE        = 2173;
    public static final int LNKE_WIDGET_KEY_DONAME_CHANGE    = 2174;
    /// 用户相关
    public static final int LNKE_USER_EMAIL_VCODE_SEND_OK    = 2175;
    public static final int LNKE_USER_EMAIL_VCODE_SEND_FAIL    = 2176;
    public static final int LNKE_USER_EMAIL_OCCUPPY            = 2177;
    public static final int LNKE_USER_EMAIL_EXIST            = 2178;
    public static final int LNKE_USER_EMAIL_VERIFY_OK        = 2179;
    public static final int LNKE_USER_EMAIL_VERIFY_FAIL_INVALID = 2180;
    public static final int LNKE_USER_EMAIL_VERIFY_FAIL_OUT_OF_DATE = 2181;
    public static final int LNKE_USER_EMAIL_MODIFY            = 2182;
    public static final int LNKE_USER_EMAIL_NONE            = 2183;
    public static final int LNKE_USER_PHONE_MODIFY            = 2184;
    public static final int LNKE_USER_PHONE_NONE            = 2185;
    public static final int LNKE_USER_UNBIND_EMAIL_OK        = 2186;
    public static final int LNKE_USER_UNBIND_PHONE_OK        = 2187;
    public static final int LNKE_USER_LOGOUT_BY_SERVER        = 2188;
    public static final int LNKE_INIT_FINISH                = 2189;
    public static final int LNKE_RULE_CHANGED                = 2190;
    public static final int LNKE_CMNTY_TYPE_CHANGE            = 2191;	// 家庭类型发生改变
    public static final int LNKE_CMNTY_REGISTER_WAIT_AUTH	 = 2192;	// 手机端初始化过程中发现有家庭待解绑认证
    public static final int LNKE_CMNTY_LEVEL_CHANGED		= 2193;  // 手机级家庭级别变化
    /**
     * The run jumps from 2193 to 2198, so 2194 to 2197 carry no constant. Nickname and role codes
     * then pair OK before FAIL.
     */
    public static final int LNKE_USER_NICKNAME_CHANGE_OK    = 2198;
    public static final int LNKE_USER_NICKNAME_CHANGE_FAIL  = 2199;
    public static final int LNKE_USER_ROLE_CHANGE_OK        = 2200;
    public static final int LNKE_USER_ROLE_CHANGE_FAIL      = 2201;
    public static final int LNKE_USER_MEMBER_LOG_CHANGED    = 2202; // 家庭成员日志发生变化
    public static final int LNKE_HOME_SAFE_ADDDEV_RESULT    = 2203;  // 家庭添加安全设备的结果
    public static final int LNKE_USER_BIND_PHONE_ADD_MODIFY_RET = 2204;  // 云管家家庭向手机发验证码的结果
    public static final int LNKE_USER_BIND_PHONE_CHECK_RET  = 2205;  // 验证云管家验证码结果
    public static final int LNKE_USER_DESC_ADD_MODIFY_RET	= 2206; // 云管家家庭描述修改结果
    public static final int LNKE_PHONE_ACCOUNT_PROB_REPLY	= 2207;
    public static final int LNKE_IDENTIFY_CODE_REPLY		= 2208; // 云管家家庭身份认证发送验证码结果
    public static final int LNKE_IDENTIFY_CODE_PASSWD_REPLY	= 2209; // 云管家家庭身份认证验证密码结果
    public static final int LNKE_IDENTIFY_CODE_PASSWD_MODIFY_REPLY = 2210; // 云管家家庭身份认证修改密码结果
    public static final int LNKE_IDENTIFY_CODE_CHECK_REPLY  = 2211; // 云管家家庭身份认证验证结果
    /**
     * The rule-ID preallocation pair is success 2212 and failure 2213. The next block resumes at
     * 2214 with no gap.
     */
    public static final int LNKE_CONF_RULEID_PREALLOC_SUCCESS	= 2212;	// 预分配rule标示成功
    public static final int LNKE_CONF_RULEID_PREALLOC_FAILED	= 2213;	// 预分配rule标示失败

    /**
     * The SMS-related replies take the contiguous run 2214 to 2234. Each is a single reply code,
     * not a success/failure pair, so the outcome must come from the accompanying error value
     * rather than from the event number.
     */
    public static final int LNKE_SMS_PHONE_IDENTIFY_REPLY	= 2214; // 手机身份认证结果
    public static final int LNKE_SMS_PACKAGE_LIST_REPLY		= 2215; // 短信包的包列表回复
    public static final int LNKE_SMS_PACKAGE_BALANCE_REPLY	= 2216; // 短信包余额回复
    public static final int LNKE_SMS_PACKAGE_STAT_REPLY		= 2217; // 短信包状态查询回复
    public static final int LNKE_SMS_PACKAGE_HISTORY_REPLY	= 2218; // 短信包充值历史查询
    public static final int LNKE_SMS_HOME_PUSH_ONOFF_REPLY	= 2219; // 查询家庭手机模拟短信通道开关回复
    public static final int LNKE_SMS_HOME_PUSH_ONOFF_EDIT_REPLY	= 2220; // 设置家庭手机模拟短信通道开关回复
    public static final int LNKE_SMS_HOME_PUSH_ALARM_REPLY	= 2221; // 查询家庭手机模拟短信报警回复
    public static final int LNKE_SMS_HOME_PUSH_ALARM_EDIT_REPLY	= 2222; // 设置家庭手机模拟短信报警回复
    public static final int LNKE_SMS_HOME_MEMBER_ALARM_ONOFF_REPLY	= 2223; // 获取家庭成员开关
    public static final int LNKE_SMS_HOME_MEMBER_ALARM_ONOFF_EDIT_REPLY = 2224; // 设置家庭成员开关
    public static final int LNKE_SMS_IDENTIFY_PHONE_REGISTER_REPLY	     = 2225; // 手机认证-设备注册结果回复
    public static final int LNKE_SMS_USER_BIND_PHONE_REPLY		= 2226; 	// 绑定手机事件回复
    public static final int LNKE_SMS_PAY_CONF_UPLOAD_REPLY		= 2227; 	// 支付账号配置上传回复
    public static final int LNKE_SMS_IDENDIFY_CHECK_REPLY		= 2228; 	// 校验身份回复
    public static final int LNKE_SMS_IDENDIFY_PASSWD_RESET_REPLY= 2229;  //提交输入的密码回复
    public static final int LNKE_SMS_DEVCONF_MTIME_QUERY_REPLY	= 2230; // 绑定手机页查询设备配置最后更新时间
    public static final int LNKE_SMS_DEVCONF_QUERY_REPLY		= 2231; // 绑定手机页查询设备配置
    public static final int LNKE_SMS_BIND_PHONE_NAME_QUERY_REPLY= 2232; // 绑定手机页查询设备配置本地有布防的手机号的名字
    public static final int LNKE_SMS_HOME_ALARM_LOG_QUERY_REPLY	= 2233; // 模拟短信发送前查询最新日志
    public static final int LNKE_SMS_BIND_PHONE_NAME_REPLY		= 2234;	// 查询模拟通知支持的设备返回
    /**
     * Codes 2235 to 2238 are the highest LNKE numbers used, well below LNKE_END (2299).
     */
    public static final int LNKE_IRT_CHANNEL_INFO_MODIFY 		= 2235; // 红外转发器 关机 映射 修改结果
    public static final int LNKE_DEVLIST_UPDATE_FINISHED 		= 2236; // 设备列表更新完成
    public static final int LNKE_HOMELIST_UPDATE_FINISHED       = 2237; // 家庭列表更新完成
    public static final int LNKE_VOICE_TEMPLATE_UPDATE			= 2238; // APP 语音库模板更新
    /**
     * This code and the four around it fill 2150 to 2154 but are declared out of order: 2153 comes
     * before 2150, 2151, 2152 and 2154.
     */
    public static final int LNKE_RSA_REQ				 	 = 2153; // rsa 请求
    public static final int LNKE_SERVER_PUSH_MSG            = 2150;
    public static final int LNKE_SERVER_LINK_FAIL           = 2151;
    public static final int LNKE_CAP_FILE_CHANGE            = 2152;
    public static final int LNKE_USER_PWD_ERROR             = 2154; //用户密码已修改或者密码输入错误
    /**
     * LNKE_END closes the range opened at 2100. Together with COMMON_UE (2000 to 2099) the two
     * families cover 2000 to 2299 with no gap and no overlap.
     */
    public static final int LNKE_END                        = 2299;

    /// COMMON APP UI EVENTS
    public static final int COMMON_UE_BEGIN                        = 2000;
    /**
     * The COMMON_UE codes are declared in no numeric order across 2001 to 2084. Some of them are
     * placed further down, after the login error codes: the KK codes 2064 to 2068 still belong
     * here because they fall below COMMON_UE_END.
     */
    public static final int COMMON_UE_DEV_ERR_PUSH_MSG            = 2001;
    public static final int COMMON_UE_DEV_COMM_TIMER_ADD_FAILED    = 2002;
    public static final int COMMON_UE_DEV_COMM_TIMER_DEL_FAILED    = 2003;
    public static final int COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT = 2004; // 定时设置冲突
    public static final int COMMON_UE_DEV_IRT_CUSTOM_LEARN        = 2005; // 自定义设备学习状态改变
    public static final int COMMON_UE_DEV_IRT_CUSTOM_WAIT_IR    = 2041; // 自定义设备等待遥控器控制
    public static final int COMMON_UE_DEV_RC_SEARCH_START		= 2042; // 开始搜索全能遥控器
    public static final int COMMON_UE_DEV_RC_ADD_RET			= 2043; // 添加全能遥控器结果
    public static final int COMM_UE_HLS_UNLOCK_CNT				= 2044; // 门锁开锁次数结果
    public static final int COMM_UE_UNION_CTRL_ADD				= 2046; // 合并控制口
    /**
     * The backup codes take 2015 to 2022. The export/import results and their progress messages
     * are contiguous, with the progress codes last.
     */
    public static final int COMMON_UE_CONF_BAKCUP_ADD_OK		= 2015;
    public static final int COMMON_UE_CONF_BAKCUP_MODIFY		= 2016;
    public static final int COMMON_UE_CONF_BAKCUP_EXPORT_FINISH	= 2017;
    public static final int COMMON_UE_CONF_BAKCUP_EXPORT_FAILED	= 2018;
    public static final int COMMON_UE_CONF_BAKCUP_IMPORT_FINISH	= 2019;
    public static final int COMMON_UE_CONF_BAKCUP_IMPORT_FAILED	= 2020;
    public static final int COMMON_UE_CONF_BAKCUP_EXPORT_PROCESS= 2021; // 导出进度消息
    public static final int COMMON_UE_CONF_BAKCUP_IMPORT_PROCESS= 2022; // 应用进度消息
    // 音乐播放组
    public static final int COMM_UE_PADMUSIC_CREATE_PLAY_GROUP  = 2026;
    public static final int COMM_UE_PADMUSIC_UPDATE_MUSIC       = 2027;
    public static final int COMM_UE_PADMUSIC_UPDATE_PLAY_GROUP  = 2028;
    // 红外转发的消息
    public static final int COMM_UE_IRTV_CREATE_DEV			 = 2049; // 创建电视设备通知消息
    public static final int COMM_UE_IRTV_IRLIST				 = 2050; // IR 转发器搜索红外信息列表
    public static final int COMM_UE_IRTV_MATCH_START		 = 2051; // IR 转发器启动匹配消息
    public static final int COMM_UE_IRTV_TRY_KEY			 = 2052; // IR 转发测试码
    public static final int COMM_UE_IRTV_IR_CONFIRM			 = 2053; // IR 转发确认测试码对应的按钮

    public static final int COMM_UE_HUKONG_QUERY			= 2056; // 查询幻控配置
    public static final int COMM_UE_HUKONG_CONFIG			= 2057; // 幻控配置结果

    /**
     * Declared after 2056 and 2057 but numerically lower, 2037 to 2039 sit just above the door
     * lock block at 2032 to 2036.
     */
    public static final int COMM_UE_CBV2_CREATE_DEV_OK		= 2037; // V2创建设备成功消息
    public static final int COMM_UE_CBV2_CREATE_DEV_FAILED = 2038; // V2创建设备失败消息
    public static final int COMM_UE_HLS_HIS					= 2039; // 门锁历史信息

    /**
     * The IR controller codes run 2070 to 2074. The in-progress code is 2079, after the history
     * and lock codes at 2075 to 2078, not next to its start and result codes.
     */
    public static final int COMMON_UE_QSWIR_DEV_CREATE_OK	 = 2070;	// 红外控制器创建设备成功
    public static final int COMMON_UE_QSWIR_DEV_CREATE_FAIL	 = 2071;	// 红外控制器创建设备失败
    public static final int COMMON_UE_QSWIR_EXT_CREAT_FAIL   = 2072;  	// 红外扩展设备创建失败
    public static final int COMMON_UE_QSWIR_START_LEARN	 	=2073;  	// 开始学习红外
    public static final int COMMON_UE_QSWIR_LEARN_RET	 	=2074;  	// 红外学习结果
    public static final int COMMON_UE_QSWIR_LEARNING	 	=2079;  	// 红外学习中

    public static final int COMMON_UE_GHJ_HIS_ITEM 	=2075;  	// 历史记录条目
    public static final int COMMON_UE_GHJ_HIS_CHANGED 	=2076;  	// 历史记录改变

    public static final int COMMON_UE_L11LOCK_UNLOCK_RET 	=2077;  	// 门锁开锁结果消息
    public static final int COMMON_UE_L11LOCK_SET_TEMP_PWD_RET 	=2078;  	// 门锁设置临时密码结果消息

    public static final int COMMON_UE_TYPE_DATA_DONE 		=2080;  	// 类别数据下载完成

    public static final int COMMON_UE_COMMON_DEV_ALARM_PUSH 	=2084;  	// 设备告警推送

    /**
     * The door lock codes 2032 to 2036 are contiguous. They are declared last in this family even
     * though they are among its lower numbers.
     */
    public static final int COMM_UE_HMLOCK_NEED_LOGIN 			=2032;  	// 门锁需要登录
    public static final int COMM_UE_HMLOCK_LOGIN_RET 			=2033;  	// 门锁登录结果
    public static final int COMM_UE_HMLOCK_ADD_USER_RET 		=2034;  	// 门锁添加用户结果
    public static final int COMM_UE_HMLOCK_MOD_USER_PWD_RET 	=2035;  	// 门锁修改用户密码结果
    public static final int COMM_UE_HMLOCK_SET_TEMP_PWD_RET 	=2036;  	// 门锁设置临时密码结果

    // 用户事件
    public static final int UE_BEGIN                            = 0;
    /**
     * User events start at UE_BEGIN (0), the same value as RS_OK. The declared codes, 1 to 88, all
     * fall below UE_END (99).
     */
    public static final int UE_LOGOUT                           = 1;
    public static final int UE_LOGIN_OFFLINE                    = 2;
    public static final int UE_LOGIN_ONLINE                     = 3;
    public static final int UE_INFO_MODIFY                      = 4;
    public static final int UE_MODIFY_PASSWD_OK                 = 5;
    public static final int UE_MODIFY_PASSWD_FAIL               = 6;
    public static final int UE_MODIFY_NICKNAME_OK               = 7;
    public static final int UE_MODIFY_NICKNAME_FAIL             = 8;
    public static final int UE_LOGIN_ERROR                      = 11;
    public static final int UE_APNS_CONFIG                      = 23;
    public static final int UE_PHONE_USER_ADD_DEV_FINISH        = 26;
    public static final int UE_PHONE_USER_DEL_DEV_FINISH        = 27;
    public static final int UE_QUERY_CITY                       = 28;
    public static final int UE_SET_CITY                         = 29;
    public static final int UE_APNS_CONFIG_FAIL                 = 33;

    // 主从机设备升级状态
    public static final int UE_DEV_UPGRADE_READY				= 34;
    /**
     * The upgrade status codes 34 to 39 are consecutive: ready, set OK/fail, now OK/fail, then
     * progress.
     */
    public static final int UE_DEV_UPGRADE_SET_OK				= 35;
    public static final int UE_DEV_UPGRADE_SET_FAIL 			= 36;
    public static final int UE_DEV_UPGRADE_NOW_OK				= 37;
    public static final int UE_DEV_UPGRADE_NOW_FAIL 			= 38;
    public static final int UE_DEV_UPGRADE_PROGRESS 			= 39;

    public static final int UE_APNS_ANDROID_CONFIG              = 41;
    public static final int UE_APNS_ANDROID_MULTI_CONFIG        = 42;
    public static final int UE_DEV_SERVERIP                     = 43;
    public static final int UE_RFGW_DEV_UPGRDE_ERR              = 52;
    public static final int UE_APNS_ANDROID_CONFIG_BY_SN_OK     = 57;
    public static final int UE_APNS_ANDROID_CONFIG_BY_SN_FAILED = 58;
    public static final int UE_DWYK_NEED_UPGRADE                = 63;
    public static final int UE_WKAIR_CHECK_STATUS               = 68;
    public static final int UE_WKAIR_AUTO_SHOCK_CHECK           = 70;
    public static final int UE_WKAIR_NEW_AUTO_SHOCK_CHECK       = 79;
    public static final int UE_RF_UPGRADE_SUCCESSED             = 82;
    public static final int UE_AUTH_STAT                        = 86;
    public static final int UE_SLAVE_BIND_ONLINE                = 88;
    public static final int UE_END                              = 99;

    // 用户登录错误码
    public static final int ULGE_NONE                           = 0;
    /**
     * Login error codes reuse numbers found in other tables. For example, 13 is ULGE_DEV_OFFLINE
     * but also RS_APP_NOT_AUTH and the UE value gap between 11 and 23. Interpreting a value
     * depends on knowing which call or event produced it.
     */
    public static final int ULGE_BAD_SN                         = 1;
    public static final int ULGE_BAD_NICKNAME                   = 2;
    public static final int ULGE_BAD_PASSWORD                   = 3;
    public static final int ULGE_BAD_PHONE_NUM                  = 4;
    public static final int ULGE_NEED_BIND                      = 5;
    public static final int ULGE_FULL_BIND                      = 6;
    public static final int ULGE_OTHER_BIND                     = 7;
    public static final int ULGE_NETWORK_ERROR                  = 8;
    public static final int ULGE_SERVER_BUSY                    = 9;
    public static final int ULGE_DEV_OFFLINE                    = 13;
    public static final int ULGE_CLONE_DEV                      = 14;
    public static final int ULGE_APP_NOT_AUTH                   = 16;
    public static final int ULGE_LOGIN_NOT_FOUND_IDENTIFY       = 21;
    public static final int ULGE_LOGIN_IDENTIFY_TIMEOUT         = 22;
    public static final int ULGE_LOGIN_PHONE_NOT_BIND           = 24;
    public static final int ULGE_LOGIN_IDENTIFY_ERROR           = 31;

    /**
     * Although declared among the login codes, the KK values 2064 to 2068 lie in the COMMON_UE
     * range. Code that checks that range counts them as COMMON_UE events.
     */
    public static final int COMMOM_UE_KK_ROLE_PROGRESS          = 2064; // APP ->ROLE 使用进度，最小为1%, 最大为100%

    public static final int COMMOM_UE_KK_RULE_PROGRESS          = 2065; // KK 配置一步到位，执行规则执行进度
    public static final int COMMOM_UE_KK_ROLE_FAIL              = 2066; // KK 配置ROLE失败
    public static final int COMMOM_UE_KK_RULE_FAIL              = 2067; // KK 配置KK规则执行失败
    public static final int COMMOM_UE_KK_DEV_POSITION           = 2068;  // KK 设备位置到KK子类并通知UI


    /**
     * COMMON_UE_END (2099) is the upper bound. The highest COMMON_UE code in use is 2084.
     */
    public static final int COMMON_UE_END                        = 2099;


    // VIDEO EVENT TYPE
    public static final int VE_BEGIN                            = 200;
    /**
     * Video codes below 250 are successes (201 to 210, with 206 free) and most at 250 or above are
     * failures. However, 254 (VTAP_GET_LIST_OK) is a success among the failures, so a test like
     * code >= 250 misreads it.
     */
    public static final int VE_ESTABLISH                        = 201;
    public static final int VE_GET_PICTURE                      = 202;
    public static final int VE_GET_SOUND                        = 203;
    public static final int VE_TALK_REQ_SUCCESS                 = 204;
    public static final int VE_OPTION_REQ_SUCCESS               = 205;
    public static final int VE_CHANGE_REQ_SUCCESS               = 207;
    public static final int VE_SET_V4L2_OK                      = 208;
    public static final int VE_SET_ROLL_SPEED_OK                = 209;
    public static final int VE_ROLL_GET_POS                     = 210;  /* 云台方位查询 */
    public static final int VE_VTAP_GET_LIST_OK                 = 254;
    public static final int VE_VTAP_CHECK_ERR                   = 257;
    public static final int VE_ERROR                            = 250;
    public static final int VE_TALK_REQ_FAILED                  = 251;
    public static final int VE_SET_V4L2_FAILED                  = 252;
    public static final int VE_SET_ROLL_SPEED_FAILED            = 253;
    public static final int VE_VTAP_GET_LIST_FAILED             = 255;
    public static final int VE_VTAP_SET_POS_FAILED              = 256;
    public static final int VE_END                              = 299;

    // clib event dispatch
    public static void callback(int event, int handle, int errno) {
        // The dispatcher is read from the static ShareData field on every call, so one installed
        // or replaced later applies from the next event onward. If the field is null, the event is
        // dropped without error or return value.
        if (ShareData.sClibEventDispatcher != null) {
            // procEvent receives the three arguments unchanged and in the same order, so any check
            // of which family the event belongs to is made in the dispatcher, not here.
            ShareData.sClibEventDispatcher.procEvent(event, handle, errno);
        }
    }

    /**
     * clib 模块初始化
     * @param in 模块初始化参数
     * @return 初始化结果
     */
    public static native int jniInit(ClibInitParam in);

    /**
     * Unlike jniInit, this takes no parameter object and returns only an int status.
     */
    public static native int jniInitModule();

    /**
     * 获取字符串的 UTF 编码长度
     *
     * @param str
     * @return
     */
    public static native int jniGetStringUTFCharsLength(String str);

    /**
     * 设置开发者id
     *
     * @param in
     * @return
     */
    public static native int jniSetDevelopId(String in);

    /**
     * 获取名字项的长度
     *
     * @param type
     * @param lang
     * @return
     */
    public static native int jniGetMaxNameLen(int type, int lang);

    /**
     * 对图片进行高斯模糊
     * @param in 输入图片
     * @param blur 模糊系数
     */
    public static native void jniBlurBitmap(Bitmap in, int blur);

    //////////////////////////////////////////////////////////////////////////////////////////////
    /// DEVELOP功能
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 获取错误信息
     * @return clib 内部错误集合对象
     */
    public static native ClibInfo jniGetClibInfo();

    /**
     * 检查数据是否有错误
     *
     * @return 简要错误信息
     */
    public static native int jniCheck();

    /**
     * 检查线程分配的缓冲区是否正确
     *
     * @return
     */
    public static native int jniCheckThreadBuf();

    /**
     * 释放线程分配的缓冲区
     *
     * @return 0 : 成功
     */
    public static native int jniReleaseThreadBuf();

    /**
     * 发送内存等调试信息
     *
     * @param flag GC_DEV_SEND_SESSION_DUMP | GC_DEV_SEND_THREAD_DUMP | GC_DEV_SEND_SUSPEND_BUFFER |  GC_DEV_SEND_BUFFER | GC_DEV_SEND_FLOW,
     * @return
     */
    private static native int jniSetDevDebug(boolean send, int flag);

    /**
     * 设置云管家二进制调试信息
     *
     * @param info 是否发送
     * @return 0 : 成功
     */
    public static int jniSetDevDebug(boolean info) {
        // Delegates to the private native overload with the boolean passed through as send and a
        // single fixed flag value. Callers of this public form cannot choose the flag.
        return jniSetDevDebug(info, 0x200000);
    }

    /**
     * 增加主从网关
     * @param inputDevId 主从网关ID 以后显示用
     * @param hwInfo 主从网关配对秘文
     * @return 增加结果
     */
    public static native int jniAddWifiDev(String inputDevId, String hwInfo);

    /**
     * 输入密文增加主从网关
     * @param inputDevId 主机的设备ID
     * @param ssidInfo 输入的密文
     * @param bssid 检索到的SSID列表
     * @return 开始事件错误码
     */
    public static native int jniLanDevSetApSsid(int inputDevId, String ssidInfo,
                                                String among, ClibSmartConfigSsidInfo[] bssid);

    /**
     * 修改子网关名称
     * @param devId 子网关ID
     * @param name  子网关新名称
     * @return 增加结果
     */
    public static native int jniModifyAddWifiDev(int devId, String name);

    /**
     * 删除主从网关, 回收接口
     * @param devId 网关ID
     * @return 删除结果
     */
    public static native int jniDelWifiDev(int devId);


    /**
     * 创建局域网采用密文重置SSID
     * 该密文是在MASTER上生成(通过增加网关方式生成)
     * 请注意，该密文对于MASTER来说只能使用一次
     * @param devId 网关ID
     * @param newSsid SSID名称
     * @param ssidInfo SSID密文，在增加设备时生成
     * @return 增加结果
     */
    public static native int jniResetDevWiFi(int devId, String newSsid, String ssidInfo);
    /**
     * Same operation as jniResetDevWiFi, but the SSID is passed as a byte array instead of a
     * String, matching the byte[] ssid taken by jniStartSmartConfig.
     */
    public static native int jniResetDevWiFiRaw(int devId, byte[] newSsid, String ssidInfo);

    /**
     * 启动连接云报
     */
    public static native int jniStartConnectAppServer();

    /**
     * 应用标识
     * @return
     */
    public static native int jniConfigAppAuthCode(String authCode);

    /**
     * 上报 APP 信息
     * @param info APP 信息
     * @return
     */
    public static native int jniPushAppInfo(ClibAppInfo info);


    //////////////////////////////////////////////////////////////////////////////////////////////
    /// UDPAP功能
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 开始探测ap网关信息
     * @return
     */
    public static native int jniStartProbeDevice();

    /**
     * 停止探测ap网关信息
     * @return
     */
    public static native int jniStopProbeDevice();

    /**
     * 获取搜索结果
     * @return
     */
    public static native int jniGetProbeDevs(ArrayList<ProbeDevInfo> devList, String uuid);


    //////////////////////////////////////////////////////////////////////////////////////////////
    /// USER功能
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 检测家庭内是否采用相同密码
     * @param devID 设备Id
     * @param pwd 密码
     */
    public static native boolean jniCheckSamePwd(int devID, String pwd);

    /**
     * 通过指定的父id获取provinceItem的数组
     * @param parentId parent id
     * @return province item array
     */
    public static native ClibProvinceItem[] jniGetProvinceItem(String parentId);

    /**
     * 获取所有阻塞授权设备
     * @return 所有阻塞授权设备
     */
    public static native long[] jniGetAuthFailedDev();

    /**
     * 通过指定的设备id获取设备的摘要信息digest, 具体的信息可以参考ClibDevDigest类
     * @param devID 设备ID
     * @return 返回指定设备的摘要信息
     */
    public static native ClibDevDigest jniGetDevDigest(int devID);

    /**
     * 设置手机是否处于后台运行
     * @param patchBackground 是否后台运行
     * @return 操作结果
     */
    public static native int jniSetPhoneBackground(boolean patchBackground);

    // 设置设备服务器域名
    public static native int jniSetDeviceServerDoname(String doname);


    /**
     * The full form takes seven arguments. The three-argument Java overload below fills in the
     * last four.
     */
    public static native int jniStartSmartConfig(byte[] ssid, String pwd, int retrySecond, int mode
            , int sendCountPerUdpLen, int udpInterval, int udpRetryCount);
    /**
     * The hotspot form takes only the SSID bytes and the password, with no retry, mode or UDP
     * timing arguments.
     */
    public static native int jniStartSmartConfigHotSpot(byte[] ssid, String pwd);
    /**
     * @param ssid 要配置的ssid
     * @param pwd  admin密码
     * @param retrySecond 设置发送多久时间超时
     * @return 设置结果
     */
    public static int jniStartSmartConfig(byte[] ssid, String pwd, int retrySecond) {
        // Traced: jniStartSmartConfig(ssid, pwd, 60) calls the native form with retrySecond 60
        // unchanged, mode 20, sendCountPerUdpLen 0, udpInterval 30 and udpRetryCount 0. The native
        // return value is passed back as is.
        return jniStartSmartConfig(ssid, pwd, retrySecond, 20, 0, 30, 0);
    }

    /**
     * Takes no arguments, so it stops the smart config run started by either jniStartSmartConfig
     * or jniStartSmartConfigHotSpot.
     */
    public static native int jniStopSmartConfig();

    /**
     * funcKey selects what is updated and stat is typed Object. The compiler checks nothing about
     * stat, so a wrong class for a given funcKey can only show up at run time.
     */
    public static native int jniUpdateDevStat(int devId, String funcKey, Object stat);

    /**
     * Same shape as jniUpdateDevStat: an Object payload keyed by funcKey, with its type unchecked
     * at compile time.
     */
    public static native int jniUpdateDevInfo(int devId, String funcKey, Object info);


    //--------------------------------------------------------------------------------------------//
    // 校验注册手机验证码
    public static native int jniCheckRegistePhoneCode(String phoneSN, byte[] phoneCode);

    //修改手机号认证
    public static native int jniCheckModifyPhoneCode(String phoneSN, byte[] phoneCode);


    //--------------------------------------------------------------------------------------------//
    // 查询设备服务器IP
    public static native int jniQueryDevServerIp(int devId);

    //--------------------------------------------------------------------------------------------//
    // 设备所在城市
    public static native int jniQueryDevInCity(int devId);

    /**
     * Setting the city takes a String. jniQueryDevInCity only returns an int status, while
     * jniGetDevInCity returns the city value as a String.
     */
    public static native int jniSetDevInCity(int devId, String city);

    /**
     * Returns the city directly as a String, not a status code, so a failure cannot be told apart
     * from a value by an RS_ code.
     */
    public static native String jniGetDevInCity(int devId);

    //--------------------------------------------------------------------------------------------//
    // 登录优先级设置
    public static native int jniPriorLogin(long loginPri);

    //--------------------------------------------------------------------------------------------//
    // 扫码登录
    public static native int jniScanQrLogin(String qrCode);

    //--------------------------------------------------------------------------------------------//
    // 解绑或者找回密码(email or sms)
    public static native int jniRetrievePhonePwd(String phoneKey);

    //--------------------------------------------------------------------------------------------//
    // 注册手机账号
    public static native int jniRegistePhoneAccout(String phoneSn, String pwd, String nickname
            , byte[] phoneNoticeInfo);

    //--------------------------------------------------------------------------------------------//
    // 修改手机账号密码
    public static native int jniModifyPhonePwd(String phoneSN, String pwd, byte[] code);

    //--------------------------------------------------------------------------------------------//
    // 请求手机验证码
    public static native int jniRequestPhoneCode(String phoneSN);

    //--------------------------------------------------------------------------------------------//
    // 设置WiFi 设备授权模式
    public static native int jniCtrlWiFiMode(int devId, byte mode);

    //--------------------------------------------------------------------------------------------//
    // 设置网络类型 (NET_TYPE_*)
    public static native int jniSetNetType(int netType, String ssid);

    //--------------------------------------------------------------------------------------------//
    // 快捷定时操作
    public static native int jniDevShortcutPower(int devId, boolean isPowerOn, boolean isUseTimer
            , int timerInterval);

    //--------------------------------------------------------------------------------------------//
    // 恢复出厂设置请求, 不等于wifi设备重置
    public static native int jniDevRestoreFactory(int devId);

    //--------------------------------------------------------------------------------------------//
    // wifi 重置请求
    public static native int jniRebootWiFiDevice(int devId);

    //--------------------------------------------------------------------------------------------//
    // 检查设备升级文件版本
    public static native int jniDevUpgradeCheck(int devId, int devType);

    //--------------------------------------------------------------------------------------------//
    // wifi 固件升级请求
    public static native int jniDevUpgrade(int devId, String fwPath);

    //--------------------------------------------------------------------------------------------//
    // rf 单固件升级请求
    public static native int jniDevStmUpgrade(int devId, String fwPath);

    /**
     * Differs from jniDevStmUpgrade only by the extra slaveType argument, which picks the target
     * alongside devId.
     */
    public static native int jniMcbSlaveUpgrade(int devId, int slaveType, String fwPath);

    //--------------------------------------------------------------------------------------------//
    /// 获取系统文件大小
    public static native ClibFlashBlock[] jniGetFlashInfo(int devId, String filePath);

    //--------------------------------------------------------------------------------------------//
    /// 获取系统当前状况
    public static native ClibDevCommState jniGetDevState(int devId, String macAddr);

    //--------------------------------------------------------------------------------------------//
    /**
     * 注册类拷贝信息
     * @param list 类拷贝信息列表
     * @return 注册结果
     */
    public static native int jniRegesterClass(ArrayList<ClassCopyInfo> list);


    //--------------------------------------------------------------------------------------------//
    /**
     * 本地更新重复使用开关
     * @param isUseLocal
     */
    public static native int jniCtrlRepeatOnoff(int devId, boolean isUseLocal);


    //--------------------------------------------------------------------------------------------//
    /**
     * WAN配置
     */
    public static native int jniCtrlWanConfig(int devId, String wanPort, ClibWanConfigReqItem item);

    //--------------------------------------------------------------------------------------------//
    /**
     * AP配置
     */
    public static native int jniCtrlApConfig(int devId, String pkgItem, ClibApConfig item);


    //--------------------------------------------------------------------------------------------//
    /**
     * DHCP配置
     */
    public static native int jniCtrlDHCPConfig(int devId, String pkgItem, ClibDHCPConfig item);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 网络与连接状态
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static native int jniCleanCacheDNS();

    /**
     * Returns a boolean, unlike the int status codes of the methods around it, so no RS_ detail is
     * available from this call.
     */
    public static native boolean jniCheckNetwork();

    /**
     * A boolean result with no status code, like jniCheckNetwork.
     */
    public static native boolean jniAppServerConnected();

    /**
     * Returns an int for the given device ID, like the other device calls in this class.
     */
    public static native int jniCheckDevDisplayStat(int DevId);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 查询通信统计信息
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static native int jniQueryCommStatInfo(int DevId);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 修改nickname
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static native int jniModifyNickname(int devId, String nickname);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 修改 password
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static native int jniModifyPassword(int devId, String pwd);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 设置备份信息
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static native int jniUpdateSvrBackup(int devId, String className, ClibSvrCfgBackup item);
    /**
     * The public overload hides the class-name argument. It builds that name from ClibSvrCfgBackup
     * with JniUtil.toJniClassName and passes the native result through KitRs.clibRsMap, so unlike
     * most methods here it does not return the raw native code.
     */
    public static int jniUpdateSvrBackup(int devId, ClibSvrCfgBackup item) {
        // Traced: jniUpdateSvrBackup(id, item) calls the private native with (id, name of
        // ClibSvrCfgBackup, item), then returns clibRsMap of that native result.
        return KitRs.clibRsMap(jniUpdateSvrBackup(devId, JniUtil.toJniClassName(ClibSvrCfgBackup.class), item));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 云备份查询相关
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 查询指定设备下的所有云备份
     * @param devID
     * @return
     */
    public static native int jniQuerySvrBackupList(int devID);

    /**
     * 根据UUID查询指定的备份
     * @param devID 设备ID
     * @param uuid  环形备份uuid
     * @return
     */
    public static native int jniQuerySvrBackupData(int devID, long uuid);

}
