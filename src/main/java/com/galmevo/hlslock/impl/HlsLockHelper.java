/*
 * Static helpers for a smart lock that turn raw lock codes into display strings and hold a
 * process-wide store of history records. The store is a HashSet, so duplicates are dropped only as
 * far as ClibHlsLockHistory equality allows, and reads return copies. The parse methods map alarm
 * types, language, volume and unlock-method codes to themed strings. For unknown codes,
 * parseVolume and parseLocType return an empty string, parseLanguage falls back to Chinese, and
 * parseAlarmType returns null.
 */
package com.galmevo.hlslock.impl;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.data.ClibHlsLockHistory;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 智能锁帮助类
 */

public final class HlsLockHelper {

    /** 【返回值或告警类型】门铃响. hsl 门铃按键按下导致的告警. */
    private static final int HLS_LOCK_DOORBELL = 0x96;
    /** 【返回值或告警类型】开锁. */
    private static final int HLS_LOCK_OPEN_LOCK = 0x97;

    /** 锁历史记录的存储集合, 建议在这里做元素的去重操作 */
    private static Set<ClibHlsLockHistory> sHlsLockHisItems = new HashSet<>();

    /**
     * 添加门锁结构体数组
     */
    public static void addHisRecdItems(ClibHlsLockHistory... items) {
        // Input that SysUtils.Arrays.isEmpty reports as empty changes nothing. The log prints the
        // count held before adding.
        if (!SysUtils.Arrays.isEmpty(items)) {
            Log.Fragment.i("Recv history items, last items count : %d, newest count : %d.",
                    sHlsLockHisItems.size(), items.length);
            sHlsLockHisItems.addAll(Arrays.asList(items));
        }
    }

    /**
     * 清理所有门锁历史记录.
     */
    public static void clearHisRecdItems() {
        sHlsLockHisItems.clear();
    }

    /**
     * 获取历史记录的数量.
     * @return 历史记录的总数量
     */
    public static int getHisRecdItemNum() {
        return sHlsLockHisItems.size();
    }

    /**
     * 获取所有历史记录
     * @return 历史记录结构体列表
     */
    public static List<ClibHlsLockHistory> getHisRecdItems() {
        // Returns a fresh list on each call, so callers may change it without touching the store.
        // Its order follows the HashSet, not arrival.
        return new ArrayList<>(sHlsLockHisItems);
    }

    /**
     * 解析并获取从设备告警内容字符串.
     * @param alarm 通用中心告警对象.
     * @return 告警字符串.
     */
    public static String parseAlarmMsg(HlsLockSlave hlsLockSlave, ClibMcbCommAlarmInfo alarm) {
        String alarmMsg = null;
        switch (alarm.mType) {
            case HLS_LOCK_DOORBELL:
                /* 门锁门铃响 */
                alarmMsg = ThemeManager.getString(R.string.hlsl_alarm_doorbell_ring,
                        UiUtils.Dev.getDevShowName(hlsLockSlave));
                break;

            case HLS_LOCK_OPEN_LOCK:
                // The low 12 bits of mValue hold the user id, e.g. 0x1005 looks up user 5. An
                // unknown user leaves the name empty.
                ClibHlsLockUser lockUser = hlsLockSlave.findLockUser((short) (alarm.mValue & 0xFFF));
                String userName;
                if (lockUser != null) {
                    userName = lockUser.getIdName(hlsLockSlave.getSn());
                } else {
                    userName = "";
                }
                // 门锁开门
                alarmMsg = ThemeManager.getString(R.string.hlsl_alarm_unlock,
                        UiUtils.Dev.getDevShowName(hlsLockSlave), userName);
                break;
            default:
                break;
        }
        // Other alarm types leave alarmMsg null, which is handed to SysUtils.Text.stringNotNull.
        return SysUtils.Text.stringNotNull(alarmMsg);
    }

    /**
     * 获取语言字符串.
     * @param language 语言ID.
     * @return 语言字符串.
     */
    public static String parseLanguage(byte language) {
        String languageStr;
        // Only 0 gives English; every other value falls through to Chinese.
        switch (language) {
            case 0:
                languageStr = ThemeManager.getString(R.string.hlsl_lang_english);
                break;

            // -1(0xFF) 以及其他的数值
            case -1:
            default:
                languageStr = ThemeManager.getString(R.string.hlsl_lang_chinese);
                break;
        }
        return languageStr;
    }

    /**
     * 获取音量字符串.
     * @param volumeId 音量ID.
     * @return 音量字符串.
     */
    public static String parseVolume(byte volumeId) {
        String volumeStr = "";
        // Ids outside 0 to 4 return the empty string.
        switch (volumeId) {
            case 0:
                /* 关 */
                volumeStr = ThemeManager.getString(R.string.hlsl_vol_mute);
                break;

            case 1:
                /* 低 */
                volumeStr = ThemeManager.getString(R.string.hlsl_vol_low);
                break;

            case 2:
                /* 中 */
                volumeStr = ThemeManager.getString(R.string.hlsl_vol_mid);
                break;

            case 3:
                /* 高 */
                volumeStr = ThemeManager.getString(R.string.hlsl_vol_high);
                break;

            case 4:
                /* 最大 */
                volumeStr = ThemeManager.getString(R.string.hlsl_vol_max);
                break;

            default:
                break;
        }
        return volumeStr;
    }

    /**
     * 获取解锁方式字符串.
     * @param locType  解锁方式.
     * @return  解锁方式字符串.
     */
    public static String parseLocType(byte locType) {
        String lockTypeStr = "";
        // The byte casts are needed because byte case constants must fit -128 to 127, so 0x80,
        // 0x90 and 0xA0 become -128, -112 and -96. Unknown methods return the empty string.
        switch (locType) {
            /* 输入密码开锁 */
            case (byte) 0x80:
                lockTypeStr = ThemeManager.getString(R.string.hlsl_lock_type_pwd);
                break;

            /* 指纹开锁 */
            case (byte) 0x90:
                lockTypeStr = ThemeManager.getString(R.string.hlsl_lock_type_fp);
                break;

            /* 刷卡开锁 */
            case (byte) 0xA0:
                lockTypeStr = ThemeManager.getString(R.string.hlsl_lock_type_card);
                break;
            default:
                break;
        }
        return lockTypeStr;
    }

    /**
     * 获取设备支持的告警类型.
     * @return 类型数组.
     */
    public static int[] getSupportAlarmTypes() {
        // A new array is built on each call, so callers cannot alter the constants.
        return new int[]{HLS_LOCK_DOORBELL, HLS_LOCK_OPEN_LOCK};
    }

    /**
     * 获取告警类型描述.
     * @param alarmType 告警类型.
     * @return 告警类型描述.
     */
    public static String parseAlarmType(int alarmType) {
        String showStr = null;
        switch (alarmType) {
            case HLS_LOCK_DOORBELL:
                // The empty string fills the format placeholder, so the label reads without a
                // device name.
                showStr = ThemeManager.getString(R.string.hlsl_alarm_doorbell_ring, "");
                break;

            case HLS_LOCK_OPEN_LOCK:
                showStr = ThemeManager.getString(R.string.aicm_com_alarm_open_lock, "");
                break;

            default:
                break;
        }
        return showStr;
    }
}
