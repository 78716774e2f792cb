/*
 * One row of table t_comm_push_config per device serial, read and written by PushConfigManager.
 * Each row stores the family id, the server IP the device was registered on, the registration
 * status, the push language and the time of its last change. The column names are public constants
 * so that queries can filter on them.
 */
package com.galmevo.push;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

@Table(name = "t_comm_push_config")
public class PushConfig implements Serializable {
    public static final String COL_NAME_ID = "c_id";
    public static final String COL_NAME_DEV_SN = "c_dev_sn";
    public static final String COL_NAME_CMTY_ID = "c_cmty_id";
    public static final String COL_NAME_SERVER_IP = "c_server_ip";
    public static final String COL_NAME_REGIST_STATUS = "c_regist_status";
    public static final String COL_NAME_PUSH_LANGUAGE = "c_push_language";
    public static final String COL_NAME_MODIFY_TIME = "c_modify_time";

    @Id(column = COL_NAME_ID)
    public int _id = 0;

    @Column(column = COL_NAME_DEV_SN)
    public long mSn = 0;
    //家庭ID
    @Column(column = COL_NAME_CMTY_ID)
    public int mCmtyId = -1;
    //服务器IP
    @Column(column = COL_NAME_SERVER_IP)
    public int mServerIp = 0;
    //注册状态
    @Column(column = COL_NAME_REGIST_STATUS)
    public int mStatus = PushConfigManager.STATUS_NA;
    //推送语言
    @Column(column = COL_NAME_PUSH_LANGUAGE)
    public String mPushLanguage = PushConfigManager.SF_CH;
    //修改时间 (表的修改时间点)
    @Column(column = COL_NAME_MODIFY_TIME)
    public int mTime = SysUtils.Time.getUtcTime();
}
