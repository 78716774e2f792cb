/*
 * Sends APNS push add and delete requests for one or many device SNs on one server by filling this
 * object's fields and handing the whole object to the native jniConfigMultiPushApns call. It
 * inherits the token, phone type, language and other base fields from ClibApnsPushInfo and adds a
 * server IP and an SN array, and memberSequence lists all of them in the order the native side
 * reads them. Each add or delete overwrites mAction, mNeedPush, mServerIp and mDevSns before the
 * native call, so afterwards the object holds the values of the last request sent.
 */
package com.galmevo.push.data;

import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * apns推送配置接口多参数
 *
 */
public class ClibApnsMultiConfig extends ClibApnsPushInfo {
    // 接口支持的最大sn个数
    private static int MAX_SN_NUM = 100;

    public int mServerIp;        // 服务器的IP地址
    /**
     * SNs for the current native call; the list methods replace it with each batch in turn, so it
     * holds at most MAX_SN_NUM entries.
     */
    public long[] mDevSns;

    public ClibApnsMultiConfig(String language, byte phoneType, String token) {
        super(language, phoneType, token);
    }
    // 此方法用于Jni只读函数获取成员参数的顺序
    public static String[] memberSequence() {
        // Repeats the eight base-class names in the same order and then appends mServerIp and
        // mDevSns; each string must match a declared field name exactly.
        return new String[]{
                "mAction", "mPhoneType", "mNeedPush",
                "mToken", "mPhoneVer", "mMsgPrefix",
                "mApkName", "mLanguage", "mServerIp",
                "mDevSns",
        };
    }

    /**
     * Single-SN add: the SN is wrapped in a one-element array, and the mapped native result code
     * is returned rather than a boolean.
     */
    public int addConfigPush(int serverIp,long devSn) {
        Log.Tools.d( "Push      deleteConfigPush       mServerIp : " + serverIp + ", sn : " + devSn);
        this.mAction    = ACTION_ADD;
        this.mNeedPush  = true;
        this.mServerIp  = serverIp;
        this.mDevSns    = new long[] {devSn};
        String clsName  = JniUtil.toJniClassName(ClibApnsMultiConfig.class);
        return KitRs.clibRsMap(jniConfigMultiPushApns(clsName, this));
    }

    public boolean addConfigPush(int serverIp, List<Long> devSns) {
        Log.Tools.d( "Push      addConfigPush       mServerIp : " + serverIp + ", devSns : " + devSns.size());
        this.mAction    = ACTION_ADD;
        this.mNeedPush  = true;
        this.mServerIp  = serverIp;
        int len         = devSns.size();
        // For 250 SNs, num is 2 and lastNum is 50, so the loop sends packs covering indexes
        // [0,100), [100,200) and [200,250).
        int num         = len / MAX_SN_NUM;
        int lastNum     = len % MAX_SN_NUM;
        // 按最大sn个数分包下发
        for (int i = 0; i < num + 1; i++) {
            int packlen = (i == num ? lastNum : MAX_SN_NUM);
            this.mDevSns = SysUtils.Arrays.toArray(devSns.subList(i * MAX_SN_NUM, i * MAX_SN_NUM + packlen), long[].class);
            int rs = KitRs.clibRsMap(jniConfigMultiPushApns(JniUtil.toJniClassName(ClibApnsMultiConfig.class), this));
            // Stops at the first pack whose mapped result is non-zero; packs already sent are not
            // rolled back here, and later packs are never sent.
            if (rs != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors the single-SN add but uses ACTION_DELETE and clears mNeedPush.
     */
    public int deleteConfigPush(int serverIp, long devSn) {
        Log.Tools.d( "Push      deleteConfigPush       mServerIp : " + serverIp + ", sn : " + devSn);
        this.mAction    = ACTION_DELETE;
        this.mNeedPush  = false;
        this.mServerIp  = serverIp;
        this.mDevSns    = new long[] {devSn};
        String clsName  = JniUtil.toJniClassName(ClibApnsMultiConfig.class);
        return KitRs.clibRsMap(jniConfigMultiPushApns(clsName, this));
    }

    /**
     * Uses the same batching as the list add, with ACTION_DELETE and mNeedPush false, and likewise
     * returns false at the first failing pack.
     */
    public boolean deleteConfigPush(int serverIp, List<Long> devSns) {
        Log.Tools.d( "Push      deleteConfigPush       mServerIp : " + serverIp + ", devSns : " + devSns.size());
        this.mAction    = ACTION_DELETE;
        this.mNeedPush  = false;
        this.mServerIp  = serverIp;
        int len         = devSns.size();
        int num         = len / MAX_SN_NUM;
        int lastNum     = len % MAX_SN_NUM;
        // 按最大sn个数分包下发
        for (int i = 0; i < num + 1; i++) {
            int packlen = (i == num ? lastNum : MAX_SN_NUM);
            this.mDevSns = SysUtils.Arrays.toArray(devSns.subList(i * MAX_SN_NUM, i * MAX_SN_NUM + packlen), long[].class);
            int rs = KitRs.clibRsMap(jniConfigMultiPushApns(JniUtil.toJniClassName(ClibApnsMultiConfig.class), this));
            if (rs != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ClibApnsMultiConfig clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same mDevSns array with this object.
        return (ClibApnsMultiConfig) super.clone();
    }

}
