/*
 * Device record for one lock under the gateway. It adds status, unlock methods and alarm details
 * to the inherited slave info. clone deep copies these parts. A static generator wraps a record in
 * a McbBldLockSlave, and the record reports itself as a security appliance. The dictionary helpers
 * use the serial number key and the reset count. A static helper maps a lock result code to a
 * message string. Native calls bind or unbind keys, unlock remotely and set the temporary
 * password.
 */
package com.galmevo.bldlock.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bldlock.R;
import com.galmevo.bldlock.dev.McbBldLockSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

/**
 * 与模块交互设备信息结构体
 */
public class McbBldLockInfo extends McbSlaveInfo implements DictInterface, LockErrCode {

    public ClibBldLockStat mStat;
    public ClibBldLockKey[] mKeys;
    public ClibMcbCommAlarmInfo mCommAlarmInfo;         // 每个设备的异常状态详细信息

    /**
     * Lists the inherited mDigest and mCommonInfo before the lock's own fields, and the native
     * copy depends on this order.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mStat",
                "mKeys",
                "mCommAlarmInfo" };
    }

    @Override
    public McbBldLockInfo clone() {
        // The superclass clone copies the fields by reference, so the steps below replace each
        // shared part with its own copy.
        McbBldLockInfo info = (McbBldLockInfo) super.clone();
        try {
            info.mStat = mStat == null ? null : mStat.clone();
            if (mKeys != null) {
                // Cloning the array alone would still share the key objects, so the loop also
                // clones each element.
                info.mKeys = mKeys.clone();
                for (int i = 0; i < mKeys.length; i++) {
                    info.mKeys[i] = mKeys[i].clone();
                }
            }
            info.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    // =============================================================================================

    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            // The cast needs info to be a McbBldLockInfo, which holds when it comes from
            // createDevInterface below.
            return new McbBldLockSlave((McbBldLockInfo) info);
        }
    };

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.SECURITY;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // Unbound devices leave data untouched, so only bound locks report their online state.
        if (isUnbindStat()) {
            return;
        }
        data.setData(isOnline());
    }

    // =============================================================================================

    @Override
    public String[] getDictKeys() {
        // One key per device, taken from its serial number. getIdName in ClibBldLockKey uses the
        // same key.
        return new String[]{ DictUtils.getDefaultKey(getSn()) };
    }

    @Override
    public int getDictValidNum() {
        // The valid count follows the device reset count for this handle.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    /**
     * 将门锁接口返回的故障码转换成指定的字符串
     */
    public static String getLockErrCode(int errCode) {
        // The success tip is the default, so ERR_OK and any unlisted code, such as 0x0B, give the
        // success text. For example, 0x07 gives bldl_error_add_repeat.
        int strId = R.string.bsvw_comm_apply_success_tips;
        if (errCode == ERR_BAD_PWD) {
            strId = R.string.bldl_error_pwd;
        } else if (errCode == ERR_UNLOCK_FAILED) {
            strId = R.string.bldl_error_remote_unlock;
        } else if (errCode == ERR_INVALID_PARAM) {
            strId = R.string.bldl_error_parm;
        } else if (errCode == ERR_FORBID) {
            strId = R.string.bldl_error_add_admin;
        } else if (errCode == ERR_UNKNOWN) {
            strId = R.string.bldl_error_unsupport;
        } else if (errCode == ERR_REDUPLICATE) {
            strId = R.string.bldl_error_add_repeat;
        } else if (errCode == ERR_NUMBER) {
            strId = R.string.bldl_error_code;
        } else if (errCode == ERR_INSIDE_LOCK) {
            strId = R.string.bldl_error_unlock;
        } else if (errCode == ERR_SYS_LOCKED) {
            strId = R.string.bldl_error_lock;
        } else if (errCode == ERR_NO_FREE) {
            strId = R.string.bldl_error_memory_full;
        } else if (errCode == ERR_WAIT_MORE) {
            strId = R.string.bldl_error_data;
        }
        return ThemeManager.getString(strId);
    }

    /**
     * 门锁绑定或解绑钥匙
     * @param subType 子命令类型
     * @param keyid 钥匙id
     * @param isBind 是否绑定
     */
    public static native int jniBindLockKey(int subType, int keyid, int isBind);

    /**
     * 远程解锁
     * @param pwd 远程解锁密码
     */
    public static native int jniRemoteUnlock(int type, String pwd);

    // 设置临时密码
    public static native int jniSetTempPwd(int remainTimes, String uuid, String pwd,
                                          int unixLow, int unixHigh);
}
