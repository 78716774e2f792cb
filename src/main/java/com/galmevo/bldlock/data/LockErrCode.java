/*
 * Result codes returned by the lock interface. getLockErrCode turns each one into a message.
 */
package com.galmevo.bldlock.data;

public interface LockErrCode {
    /**
     * Success is 0x01, not 0, so a zero result is not ERR_OK.
     */
    int ERR_OK = 0x01;

    /** 用户密码不正确，或者密码不在授权范围内 */
    int ERR_BAD_PWD = 0x02;
    /** 门锁开门失败（可能卡舌、未检测到门已开启等）*/
    int ERR_UNLOCK_FAILED = 0x03;
    /** 参数不正确 */
    int ERR_INVALID_PARAM = 0x04;
    /** 未知子命令id（不支持的子命令），或者发送该命令是权限不够 */
    int ERR_FORBID = 0x05;
    /**
     * 0x0B to 0x0D have no constant here, so getLockErrCode treats them like success.
     */
    int ERR_UNKNOWN = 0x06;
    /** 键盘信息或卡信息重复*/
    int ERR_REDUPLICATE =0x07;
    /** 该门锁未保存该命令中的数量对应的用户信息*/
    int ERR_NUMBER = 0x08;
    /** 门锁内部门锁已开启 */
    int ERR_INSIDE_LOCK = 0x09;
    /** 门锁管理系统锁定门锁端（本地） */
    int ERR_SYS_LOCKED = 0x0A;

    /** 开/关门失败的故障码： 存储空间已满*/
    int ERR_NO_FREE = 0x0E;
    /** 开/关门失败的故障码： 需要进一步验证*/
    int ERR_WAIT_MORE = 0x0F;
}
