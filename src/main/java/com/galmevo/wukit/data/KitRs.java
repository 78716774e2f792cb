/*
 * Defines the platform layer's result codes, zero for success and negative values for failures,
 * along with two translators from the native library's numbers. clibRsMap handles general call
 * results and clibErrorMap handles error codes; the same native number means different things in
 * the two tables, and both return FAIL for any number they do not list.
 */
package com.galmevo.wukit.data;

/**
 * 底层定义的内核返回码，平台层跟随其做简单映射
 */
public class KitRs {

	/***************************************************************************
	 * 通用返回码
	 **************************************************************************/
	/** 成功 */
	public static final int OK = 0;
	/** 失败 */
	public static final int FAIL = -1;
	/** 不支持 */
	public static final int NOT_SUPPORT = -2;
	/** 已存在 */
	public static final int EXIST = -3;
	/** 内部异常 */
	public static final int INNER = -4;
	/** 未找到 */
	public static final int NOT_FOUND = -5;

	/***************************************************************************
	 * 设备配网返回码
	 **************************************************************************/
	/** WIFI被禁用 */
	public static final int WIFI_DISABLED = -6;
	/** ssid非法 */
	public static final int SSID_INVALID = -7;
	/** 路由器不支持该频率 */
	public static final int CONFIG_FREQ = -8;
	/** 配网超时（无法ping通设备或设备提示错误码超时）*/
	public static final int OVERTIME = -9;
	/** 正在配网 */
	public static final int PROCESSING = -10;
	/** 网络错误 */
	public static final int NET = -11;
	/** 网络库未初始化 */
	public static final int NOT_INIT = -12;
    /** 未登录 */
    public static final int NOT_LOGIN = -13;
    /** 设备离线 */
    public static final int OFF_LINE = -14;
	/** 参数无效 */
	public static final int PARAM_INVALID = -15;
	/** 服务器返回出厂码无效 */
	public static final int BAD_SN = -16;
    /** 服务器返回昵称无效 */
    public static final int BAD_NICKNAME = -17;
    /** 服务器返回授权码无效 */
    public static final int BAD_PASSWD = -18;
    /** 服务器返回电话号码无效 */
    public static final int BAD_PHONE_NUM = -19;
    /** 服务器繁忙、或出现错误 */
    public static final int SERVER_BUSY = -20;
    /** 设备不支持拷贝授权 */
    public static final int CLONE = -21;
    /** 不需要注册 */
    public static final int NOT_NEED = -22;
	/** 版本太旧 */
	public static final int VERSION_TOO_LOW = -23;
	/** 本地注册，非管理员踢别的注册设备 */
	public static final int KICKED = -24;
	/** WiFi模组被占用 */
	public static final int OCCUPIED = -25;
	/** 本地注册，非管理员删除别的注册设备 */
	public static final int DEF_CMTY_DEL_FAILED = -26;
	/** 正在学习 */
	public static final int IR_SYNING = -27;
    /** 没有遥控码可以退回 */
    public static final int IR_HAVE_NO_MATCH = -28;
    /** 发送缓存太大 */
    public static final int DATA_TOO_BIG = -29;
    /** 尚未局域网登录 */
    public static final int NOT_LAN_LOGIN = -30;
    /** WIFI设备未授权 */
    public static final int WIFI_DEV_NOT_AUTH = -31;
    /** 硬件设备未授权 */
    public static final int MACBEE_NOT_AUTH = -32;
    /** 设备记录验证失败 */
    public static final int APP_IDENTIFY_FAILED = -33;

    /** 应用场景注册，App没有注册 */
    public static final int APP_NOT_AUTH = -34;

    /** 配置ap失败 */
    public static final int CONFIG_AP_FAILED = -35;
    /** 配置wifi失败 */
    public static final int CONFIG_WIFI_FAILED = -35;

    /** 超出制定的范围 */
    public static final int OVERFLOW = -36;

    /** 找不到验证码 */
    public static final int VER_CODE_NOT_FIND = -37;
	/** 验证码超时 */
	public static final int VER_CODE_OVER_TIME = -38;
	/** 验证码输入错误 */
	public static final int VER_CODE_INPUT_ERR = -39;
	/** 手机号未绑定账号或未绑定手机 */
	public static final int VER_CODE_PHONE_NOT_BIND = -40;


	/***************************************************************************
	 * CLIB库异常码转换
	 **************************************************************************/
    /**
     * CLIB库的处理结果转换为平台层返回值
     * @param rs CLIB库的处理结果
     * @return 返回值，参见KitRs定义
     */
    public static int clibRsMap(int rs) {
        // Native numbers differ from KitRs values: native -2 becomes NOT_INIT (-12), native -3
        // becomes NOT_SUPPORT (-2) and native 4 becomes OFF_LINE (-14).
        switch (rs) {
            // Only native 0 maps to OK.
            case 0:
                return OK;
            case -2:
                return NOT_INIT;
            case -4:
                return NOT_LOGIN;
            // Positive native codes also become negative KitRs codes, e.g. 1 gives EXIST (-3) and
            // 8 gives DATA_TOO_BIG (-29).
            case 4:
                return OFF_LINE;
            case 1:
                return EXIST;
            case -3:
                return NOT_SUPPORT;
            case 2:
                return NOT_FOUND;
            case -5:
                return PARAM_INVALID;
            case 5:
                return DEF_CMTY_DEL_FAILED;
            case 6:
                return IR_SYNING;
            case 7:
                return IR_HAVE_NO_MATCH;
            case 8:
                return DATA_TOO_BIG;
            //需局域网登录
            case 9:
                return NOT_LAN_LOGIN;
            //wifi未授权
            case 10:
                return WIFI_DEV_NOT_AUTH;
            //路由器未授权
            case 11:
                return MACBEE_NOT_AUTH;
            //记录没找到(未注册)
            case 12:
                return APP_IDENTIFY_FAILED;
            //应用场景注册：并有注册
            case 13:
                return APP_NOT_AUTH;
        }

        // Any number not listed, such as 3 or -1, reaches here and gives FAIL (-1).
        return FAIL;
    }

    /**
     * CLIB页面定义的错误码，转换为手机上的错误码
     * @param clibErrCode CLIB库定义的错误码
     * @return 返回值，参见KitRs定义
     */
    public static int clibErrorMap(int clibErrCode) {
        // Use this only for error codes: clibErrorMap(4) gives BAD_PHONE_NUM (-19), while
        // clibRsMap(4) gives OFF_LINE (-14).
        switch (clibErrCode) {
            //成功
            case 0:
                return OK;
            case 1:
                return BAD_SN;
            case 3:
                return BAD_PASSWD;
            case 4:
                return BAD_PHONE_NUM;
            // EXIST comes from 7 here, whereas clibRsMap takes it from 1.
            case 7:
                return EXIST;
            //网络错误
            case 8:
                return NET;
            //服务器繁忙
            case 9:
                return SERVER_BUSY;
            //设备离线
            case 13:
                return OFF_LINE;
            //拷贝
            case 14:
                return CLONE;
            // 16 gives WIFI_DEV_NOT_AUTH (-31), which clibRsMap takes from 10.
            case 16:
                return WIFI_DEV_NOT_AUTH;
            // Unlisted codes such as 2, 5, 6, 10 to 12 and 15 all give FAIL.
            default:
                return FAIL;
        }
    }
}
