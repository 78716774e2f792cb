/*
 * Translates event and error numbers from the native clib layer into this layer's user event ids.
 * doMapEvent renumbers known clib user events into the UE_ constants and returns -2 for anything
 * else. mapError passes a fixed set of error values straight back as the event and hands all
 * others to the base mapper.
 */
package com.galmevo.wukit.event;

public class UserEventMapper extends BaseClibEventMapper {
    /**
     * Local ids differ from the clib values: clib 11 becomes UE_LOGIN_FAIL (1), and clib 5 becomes
     * UE_PWD_MODIFY_OK (7) while clib 7 becomes UE_NICKNAME_MODIFY_OK (5).
     */
    public static final int UE_LOGIN_FAIL               = 1;    // 登录失败
    public static final int UE_DEV_LOGIN_OFFLINE        = 2;    // 设备离线
    public static final int UE_DEV_LOGIN_ONLINE         = 3;    // 设备在线
    public static final int UE_INFO_NOTIFY              = 4;    // 信息(天气、城市) 更新

    public static final int UE_NICKNAME_MODIFY_OK       = 5;    // 修改昵称成功
    public static final int UE_NICKNAME_MODIFY_FAIL     = 6;    // 修改昵称失败

    public static final int UE_PWD_MODIFY_OK            = 7;    // 修改密码成功
    public static final int UE_PWD_MODIFY_FAIL          = 8;    // 修改密码失败
    public static final int UE_ADD_DEV_FINISH           = 9;    // 添加设备完毕

    public static final int UE_QUERY_CITY               = 10;   // 查询天气信息
    public static final int UE_CONFIG_CITY              = 11;    // 设置天气信息

    public static final int UE_STATE_NOTIFY             = 12;    // 用户状态变更、设备登录登出

    public static final int UE_EB_SET_WORK_OK           = 13;    // 易被配每日行程设置结果
    public static final int UE_EB_SET_WORK_FAIL         = 14;
    public static final int UE_BE_SET_TIMER_OK          = 15;    // 易被配闹钟设置结果
    public static final int UE_BE_SET_TIMER_FAIL        = 16;

    public static final int UE_DEL_DEV_FINISH           = 17;   // 删除设备完毕事件

    public static final int UE_STATIS_DATA_EVENT        = 18;   // 统计新的数据事件

    public static final int UE_INIT_FINISH              = 19;   // 初始化结束

    public static final int UE_DEV_AUTH_STAT            = 20;   // 设备内部授权状态

    public static final int UE_MACBEE_BIND_ONLINE       = 21;
    public static final int UE_USER_EMAIL_MODIFY        = 22;   // 绑定/解绑

    public static final int UE_APNS_PUSH_CONFIG         = 23;
    public static final int UE_APNS_PUSH_CONFIG_MULTI   = 24;

    public static final int UE_APNS_PUSH_CONFIG_BY_SN_OK     = 25;
    public static final int UE_APNS_PUSH_CONFIG_BY_SN_FAIL   = 26;

    public static final int UE_DEV_SERVER_IP            = 27;

    /**
     * Tag, class handle and filter are only forwarded to the base mapper.
     */
    public UserEventMapper(String tag, int classHandle, int filter) {
        super(tag, classHandle, filter);
    }

    /**
     * Overrides the base error mapping for seven clib values, which are the same numbers
     * doMapEvent translates for the city query, push configuration, server address and auth state
     * events.
     */
    @Override
    public int mapError(int clibErr, int event) {
        switch (clibErr) {
            // 这些事件的错误值原样返回，不做转换
            case 28:
            case 41:
            case 42:
            case 43:
            case 57:
            case 58:
            case 86:
                return event;
            default:
                // Every other error value keeps the base mapper's behaviour.
                return super.mapError(clibErr, event);
        }
    }

    /**
     * Maps a clib user event number to a UE_ id through a fixed switch, and the user argument does
     * not affect the result.
     */
    @Override
    public int doMapEvent(int userEvent, int user) {
        // clib 用户事件值 -> 本层事件
        switch (userEvent) {
            case 2:
                return UE_DEV_LOGIN_OFFLINE;
            case 3:
                return UE_DEV_LOGIN_ONLINE;
            case 4:
                return UE_INFO_NOTIFY;
            case 5:
                return UE_PWD_MODIFY_OK;
            case 6:
                return UE_PWD_MODIFY_FAIL;
            case 7:
                return UE_NICKNAME_MODIFY_OK;
            case 8:
                return UE_NICKNAME_MODIFY_FAIL;
            case 11:
                return UE_LOGIN_FAIL;
            case 26:
                return UE_ADD_DEV_FINISH;
            case 27:
                return UE_DEL_DEV_FINISH;
            case 28:
                return UE_QUERY_CITY;
            case 29:
                return UE_CONFIG_CITY;
            case 41:
                return UE_APNS_PUSH_CONFIG;
            case 42:
                return UE_APNS_PUSH_CONFIG_MULTI;
            case 43:
                return UE_DEV_SERVER_IP;
            case 57:
                return UE_APNS_PUSH_CONFIG_BY_SN_OK;
            case 58:
                return UE_APNS_PUSH_CONFIG_BY_SN_FAIL;
            case 86:
                return UE_DEV_AUTH_STAT;
            case 88:
                return UE_MACBEE_BIND_ONLINE;
            // A second clib pair, 1214 and 1260, yields the same nickname results as clib 7 and 8,
            // so callers receive one id for either source.
            case 1214:
                return UE_NICKNAME_MODIFY_OK;
            case 1260:
                return UE_NICKNAME_MODIFY_FAIL;
            // Clib 1801 to 1804 map in order to the work and timer set results, which are local
            // ids 13 to 16.
            case 1801:
                return UE_EB_SET_WORK_OK;
            case 1802:
                return UE_EB_SET_WORK_FAIL;
            case 1803:
                return UE_BE_SET_TIMER_OK;
            case 1804:
                return UE_BE_SET_TIMER_FAIL;
            case 2189:
                return UE_INIT_FINISH;
            case 10001:
                return UE_STATE_NOTIFY;
            case 10002:
                return UE_USER_EMAIL_MODIFY;

            default:
                // -2 marks an unknown clib event and lies outside the UE_ range of 1 to 27.
                return -2;
        }
    }
}
