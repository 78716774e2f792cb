package com.galmevo.ytlock.data;

/**
 * <p>描述: 门锁状态, filled through JNI in memberSequence() order
 */
public class CLibYtLockState implements Cloneable {
    /* 是否已布防 */
    public boolean mIsGuard;
    /* 门锁是否已打开 */
    public boolean mIsDoorOpen;
    /* 门锁是否已创建密码 */
    public boolean mIsSavedPwd;

    // 字段拷贝顺序, 别删除
    public static String[] memberSequence() {
        return new String[]{"mIsGuard", "mIsDoorOpen", "mIsSavedPwd"};
    }

    @Override
    public CLibYtLockState clone() throws CloneNotSupportedException {
        return (CLibYtLockState) super.clone();
    }
}
