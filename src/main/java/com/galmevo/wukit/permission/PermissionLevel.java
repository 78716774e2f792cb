package com.galmevo.wukit.permission;

/**
 * 权限级别, 由低到高
 */
public enum PermissionLevel {
    /** 所有成员都具备 */
    EVERY_ONE,
    /** 管理员 */
    ADMIN,
    /** 超级用户 */
    SU
}
