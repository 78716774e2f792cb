/*
 * Turns device objects and handles into display strings and status resource ids. A name comes from
 * the nickname when it differs from the serial number, otherwise from the device type's string
 * resource, with getDefaultName adding a bracketed serial suffix. Handle-based lookups go through
 * UiShareData.sApiFactory and end in getDevShowName(BaseDev). Version getters read the upgrade
 * block of the device's state info and return null when either level is missing. Reset and reboot
 * counters come from a native state query.
 */
package com.galmevo.base.ui.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevCommState;
import com.galmevo.wukit.data.ClibDevStateUpgrade;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * <p>
 *     关于设备功能类
 * </p>
 */
public class DevUtil {
    private DevUtil() {}

    static DevUtil newInstance() {
        return new DevUtil();
    }

    /**
     * 获取设备默认的名称
     * @param dev 设备数据对象
     * @return
     */
    @NonNull
    public String getDefaultName(@NonNull BaseDev dev) {
        StringBuilder nameBd = new StringBuilder();
        int nameRid = dev.getNameRid();
        // Throws instead of returning a bare suffix, so a device that reaches this needs a
        // non-zero name resource; the result is the type name followed by the formatted serial
        // tail in brackets.
        if (nameRid == 0) {
            throw new IllegalArgumentException("The device name rid is zero,dev_sn = " + dev.getSn());
        }
        return nameBd.append(ThemeManager.getString(nameRid))
                .append("[")
                .append(BsLogicUtils.Business.formatLastSn(dev.getSn()))
                .append("]").toString();
    }

    /**
     * 获取设备名称描述
     * @param dev 设备对象，可以为空
     * @return 如果设备为空则返回空<br/>如果设备的昵称为空则返回设备类型名称
     */
    public String getDevName(BaseDev dev) {
        if (dev == null) {
            return "";
        }

        // 得到设备名称
        String devName = "";
        // Branch devices ignore nicknames and yield "" when their name resource is 0, without
        // throwing.
        if (dev instanceof BranchDev) {
            int nameRid = dev.getNameRid();
            if (nameRid != 0) {
                devName = ThemeManager.getString(nameRid);
            }
        } else {
            // 得到设备昵称
            String devNickname = dev.getNickName();

            // A nickname equal to the decimal serial number counts as no nickname.
            if (!TextUtils.isEmpty(devNickname) && !devNickname.equals(String.valueOf(dev.getSn()))) {
                // 有昵称
                devName = devNickname;
            } else {
                // Unlike getDevShowName(BaseDev), this fallback returns the type name alone,
                // without the serial suffix, and still throws when the resource id is 0.
                int nameRid = dev.getNameRid();
                if (nameRid == 0) {
                    throw new IllegalArgumentException("The device name rid is zero,dev_sn = " + dev.getSn());
                }

                // 无昵称，则返回默认名称
                devName = ThemeManager.getString(nameRid);
            }
        }
        return devName;
    }

    /**
     * 获取序列号的格式名称
     * @param sn 设备序列号
     * @return 返回格式名字 [序列号后缀]
     */
    public String getFormatNum(long sn) {
        StringBuilder sbForm = new StringBuilder();
        // Produces the same bracketed part that getDefaultName appends after the type name.
        sbForm.append("[").append(BsLogicUtils.Business.formatLastSn(sn)).append("]");
        return sbForm.toString();
    }

    /**
     * 通过设备句柄获取设备的展示名称
     * @param handle 设备句柄
     * @return 如果存在有效的设备则返回其展示名称<br/>
     * 如果不存在有效的则返回空
     */
    public String getDevShowName(int handle) {
        // With the int overload a missing device gives ""; the long overload below can return the
        // handle itself instead.
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (dev == null) {
            return "";
        }
        return getDevShowName(dev);
    }

    /**
     * 获取设备的展示名称
     * 通过句柄获取设备信息，在没有设备的情况下也返回句柄值
     * @param handle 设备句柄
     * @return
     */
    public String getDevShowName(long handle) {
        return getDevShowName(handle, true);
    }

    public String getDevShowName(long handle, boolean showHandle) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (dev == null) {
            // When showHandle is true, an unknown handle 42 is shown as "42", so the caller still
            // sees something identifiable.
            return showHandle ? String.valueOf(handle) : "";
        }
        return getDevShowName(dev);
    }

    /**
     * 获取显示的设备序列号
     *
     * @param dev 设备
     * @return 返回后缀序列号
     */
    public String getDevShowSn(BaseDev dev) {
        if (dev == null) {
            return "";
        }
        // A null device gives "" rather than reaching formatSnShow.
        return BsLogicUtils.Business.formatSnShow(dev.getSn());
    }

    @NonNull
    public String getSlaveShowName(Slave slave) {
        if (slave == null) {
            return "";
        }

        String slaveName = "";
        // Slaves that are devices are named directly; others are looked up by handle, so an
        // unregistered slave gets whatever the matching overload returns for a missing device.
        if (slave instanceof BaseDev) {
            slaveName = getDevShowName((BaseDev) slave);
        } else {
            slaveName = getDevShowName(slave.getHandle());
        }
        return slaveName;
    }

    /**
     * 获取设备的展示名称<br>
     * 如果设备的昵称存在且不为设备的SN号则返回昵称<br>
     * 否则返回默认名称
     *
     * @param dev 设备对象
     */
    @NonNull
    public String getDevShowName(BaseDev dev) {
        if (dev == null) {
            return "";
        }

        // 得到设备名称
        String devName = "";
        // Same choice as getDevName, except the no-nickname case calls getDefaultName, which adds
        // the serial suffix and throws if the name resource is 0.
        if (dev instanceof BranchDev) {
            int nameRid = dev.getNameRid();
            if (nameRid != 0) {
                devName = ThemeManager.getString(nameRid);
            }
        } else {
            // 得到设备昵称
            String devNickname = dev.getNickName();
            if (!TextUtils.isEmpty(devNickname) && !devNickname.equals(String.valueOf(dev.getSn()))) {
                // 有昵称
                devName = devNickname;
            } else {
                // 无昵称，则显示默认名字: [设备名称+设备Sn后缀]
                devName = getDefaultName(dev);
            }
        }
        return devName;
    }

    /**
     * 获取设备当前的软件版本号
     * @param dev 设备，不可为空
     * @return 返回当前设备的软件版本号，如果设备暂时不支持版本更新功能则返回空
     */
    @Nullable
    public String getDevSoftVersion(@NonNull BaseDev dev) {
        // Null covers both a missing state info and a missing upgrade block.
        String devVer = null;
        DevStateInfo stateInfo = dev.getStateInfo();
        if (null != stateInfo) {
            ClibDevStateUpgrade stUpgrade = stateInfo.getUpgrade();
            if (null != stUpgrade) {
                devVer = stUpgrade.mSoftVersion;
            }
        }
        return devVer;
    }

    /**
     * 获取设备提供的最新版本号
     * @param dev 设备，不可为空
     * @return 如果当前设备不可更新或者暂时不支持获取设备更新信息则返回空
     */
    @Nullable
    public String getDevUpgradeVersion(@NonNull BaseDev dev) {
        DevStateInfo stateInfo = dev.getStateInfo();
        if (null != stateInfo) {
            ClibDevStateUpgrade stUpgrade = stateInfo.getUpgrade();
            // A new version string is returned only while mCanUpdate is true; otherwise null, the
            // same as when no upgrade data exists.
            if (null != stUpgrade && stUpgrade.mCanUpdate) {
                return stUpgrade.mNewVersion;
            }
        }
        return null;
    }

    /**
     * 获取设备模块当前的软件版本号
     * @param dev 设备，不可为空
     * @return 返回当前设备模块的软件版本号，如果设备暂时不支持版本更新功能则返回空
     */
    @Nullable
    public String getStmSoftVersion(@NonNull BaseDev dev) {
        // Same lookup as getDevSoftVersion, but reads the module's current version field
        // mStmCurVersion.
        String stmVer = null;
        DevStateInfo stateInfo = dev.getStateInfo();
        if (null != stateInfo) {
            ClibDevStateUpgrade stUpgrade = stateInfo.getUpgrade();
            if (null != stUpgrade) {
                stmVer = stUpgrade.mStmCurVersion;
            }
        }
        return stmVer;
    }

    /**
     * 获取设备模块提供的最新版本号
     * @param dev 设备，不可为空
     * @return 如果当前设备模块不可更新或者暂时不支持获取设备模块更新信息则返回空
     */
    @Nullable
    public String getStmUpgradeVersion(@NonNull BaseDev dev) {
        DevStateInfo stateInfo = dev.getStateInfo();
        if (null != stateInfo) {
            ClibDevStateUpgrade stUpgrade = stateInfo.getUpgrade();
            // Gated by mStmCanUpdate, separate from the main device's mCanUpdate flag.
            if (null != stUpgrade && stUpgrade.mStmCanUpdate) {
                return stUpgrade.mStmNewestVersion;
            }
        }
        return null;
    }

    /**
     * 获取设备当前状态描述的字符资源id
     * @param comm
     * @return 如果存在该状态则返回对应的资源id<br/>否则返回0
     */
    @StringRes
    public int getDevStatusRid(int comm) {
        // Two codes share the bad-network text; any code not listed returns 0, which callers must
        // test before resolving the string.
        switch (comm) {
            case -11:
            case -20:
                return R.string.bsvw_comm_bad_net;

            case -14:
                return R.string.bsvw_comm_connecting;

            case -31:
                return R.string.bsvw_comm_not_auth;

            case -17:
                return R.string.bsvw_comm_bad_nickname;

            case -16:
                return R.string.bsvw_comm_bad_sn;

            case -18:
                return R.string.bsvw_comm_bad_password;

            case -21:
                return R.string.bsvw_comm_clone_dev;

            default:
                return 0;
        }
    }

    /**
     * 获取设备的状态信息
     * @param devHandle 设备句柄
     * @return 获取到设备后返回设备状态信息,未获取到返回null
     */
    @Nullable
    public ClibDevCommState getDevCommState(int devHandle) {
        // Asks the native layer for this handle's state, passing the JNI class name so it can
        // build a ClibDevCommState; null when no device is found.
        return Clib.jniGetDevState(devHandle, JniUtil.toJniClassName(ClibDevCommState.class));
    }

    /**
     * 获取设备的复位次数
     * @param devHandle 设备句柄
     * @return 如果获取到则返回当前设备的复位次数，未获取到返回0
     */
    public int getDevResetNum(int devHandle) {
        ClibDevCommState devCommState = getDevCommState(devHandle);
        // 0 is returned both when the state is missing and when the real count is 0, so the two
        // cannot be told apart.
        return devCommState != null ? devCommState.getResetNum() : 0;
    }

    /**
     * 获取设备的重启次数
     * @param devHandle 设备句柄
     * @return 如果获取到则返回当前设备的重启次数，未获取到返回0
     */
    public int getDevRebootNum(int devHandle) {
        ClibDevCommState devCommState = getDevCommState(devHandle);
        return devCommState != null ? devCommState.getRebootNum() : 0;
    }

    /**
     * 获取告警描述string的rid
     * @param warnLevel
     * @return
     */
    public int getAlarmDescRid(int warnLevel) {
        int msgRid = 0;
        // Only levels 4, 3 and 2 have text; any other level leaves msgRid at 0.
        switch (warnLevel) {
            case 4:
                msgRid = R.string.bsvw_comm_alarm_warn;
                break;

            case 3:
                msgRid = R.string.bsvw_comm_alarm_pause;
                break;

            case 2:
                msgRid = R.string.bsvw_comm_alarm_power;
                break;

            default:
                break;
        }
        return msgRid;
    }

    /**
     * 记录Fragment接收到的Kit事件
     * @param frag 接收消息的Fragment对象
     * @param event Kit事件
     * @param handle 事件句柄
     * @param errCode 错误号
     */
    public void logKitEvent(@NonNull BaseFragment frag, int event, int handle, int errCode) {
        // Logs under the runtime subclass name, not BaseFragment.
        Class<? extends BaseFragment> klass = frag.getClass();
        logKitEvent(klass, event, handle, errCode);
    }

    /**
     * 记录Class接收到的Kit事件
     * @param klass 接收消息的Class对象
     * @param event Kit事件
     * @param handle 事件句柄
     * @param errCode 错误号
     */
    public void logKitEvent(@NonNull Class<?> klass, int event, int handle, int errCode) {
        // The handle is printed as hex, e.g. 255 appears as 0xff; event and error stay decimal.
        Log.Fragment.i("%s Recv Event,kitEvent=%d,handle=0x%x,kitError=%d.",
                klass.getSimpleName(), event, handle, errCode);
    }

    /**
     * 是否为低电量报警<br>
     * 报警ID为103，或在(0, 15)区间内时均视为低电量报警
     */
    public boolean isLowPowerAlarm(byte alarmId) {
        // The cast values are 103 and 15; because byte is signed, negative ids fail the range
        // test, and ids 1 to 14 pass.
        return alarmId == (byte) 0x67 || (alarmId > 0 && alarmId < (byte) 0x0F);
    }

}
