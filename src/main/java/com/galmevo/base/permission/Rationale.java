package com.galmevo.base.permission;

/**
 * 权限申请前的提示: 用户同意后继续申请, 否则取消
 */
public interface Rationale {

    /** 继续申请权限 */
    void resume();

    /** 取消申请 */
    void cancel();
}
