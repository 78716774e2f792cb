/*
 * Decodes lock credential ids into icons and localized labels: bits 12–15 hold an unlock type and
 * bits 0–11 an index. It also turns alarm records and history timestamps into display text. Door
 * alarm messages find who acted by matching the decoded id against the slave's user list, and fall
 * back to a type-plus-index label. The admin login flow reads and writes the remembered password
 * through HtlLockConfigHelper, checks the entered code and calls the slave's admin login. It then
 * shows a blocking wait dialog driven by HtlLockLoginDialogImpl.
 */
package com.galmevo.htllock.helper;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLock617Slave;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.impl.HtlLockLoginDialogImpl;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDialogListener;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * @description: 密码锁辅助函数
 */
public final class HtlLockHelper {

    /** 限定管理员密码最长位数 */
    private static final int MAX_ADMIN_PWD_LENGTH = 8;
    /**
     * How long a remembered admin password stays prefilled, counted from when it was saved:
     * 1000*60*60*24*3 = 259,200,000 ms, three days.
     */
    private static final long MAX_PWD_SAVE_TIME = 1000l * 60 * 60 * 24 * 3;

    /**
     * Lock-specific alarm codes compared against the alarm record's mType; codes 9 and 10 are
     * matched as literals in the switches below.
     */
    private static final int HTL_ALARM_OPEN_DOOR = 20;
    private static final int HTL_ALARM_CLOSE_DOOR = 21;
    private static final int HTL_ALARM_NOT_LOCK = 22;
    private static final int HTL_ALARM_ERROR_PWD = 23;
    private static final int HTL_ALARM_ROB = 24;
    private static final int HTL_ALARM_MECH_LOCK = 25;
    private static final int HTL_ALARM_ERROR_FINGER = 26;
    private static final int HTL_ALARM_ERROR_CARD = 27;

    /**
     * 获取密码锁唯一标识
     * @param createId 密码锁Id
     * @return 低12位的序号
     */
    public static short getLockID(short createId) {
        // Keeps bits 0–11, so the result is always 0..4095; for example, 0x2007 gives 7.
        return (short) ((createId & 0xfff));
    }

    /**
     * 获取密码锁类型
     * @param createId 密码锁Id
     * @return 获取类型
     */
    public static byte getLockType(short createId) {
        // The short is sign-extended to int, but masking with 0xf000 before the shift leaves only
        // bits 12–15, so the result is 0..15. For example, 0x2007 gives 2 and 0x8001 gives 8.
        return (byte) ((createId & 0xf000) >> 12);
    }

    /**
     * 检查密码锁的Id是否有效
     * @param createId 密码锁Id
     * @return true有效，false无效
     */
    public static boolean checkCreateIdValid(short createId) {
        byte lockType = getLockType(createId);
        // Only types 1 to 5 count as valid; the index bits are not checked, so 0x5000 passes.
        return lockType == 1
                || lockType == 2
                || lockType == 3
                || lockType == 4
                || lockType == 5;
    }

    /**
     * 获取锁的Id
     */
    public static short getHtlLockCreateId(HtlLockSlave slave, int value) {
        short createId;
        if (slave instanceof HtlLock617Slave) {
            // The short cast keeps the low 16 bits, so for 617 slaves this mask clears bits 10 and
            // 11, which isAdminUser reads as the role field. For example, 0x1405 becomes 0x1005.
            createId = (short) (value & 0xFFF3ff);
        } else {
            // Other slaves use the low 16 bits unchanged.
            createId = (short) (value & 0xFFFF);
        }
        return createId;
    }

    /**
     * 根据开锁类型获取图标
     * @param createId 密码锁的Id
     * @return 对应图标的资源Id
     */
    public static @DrawableRes int getLockIcon(short createId) {
        // 获取开锁类型
        byte lockType = getLockType(createId);
        // The card icon is the default, so type 3 and any unknown type both map to it.
        int resId = R.drawable.hlck_door_type_card;
        // 根据类型获取图标
        switch (lockType) {
            case 1:
                resId = R.drawable.hlck_door_type_finger;
                break;
            case 2:
            case 4:
                resId = R.drawable.hlck_door_type_pwd;
                break;
            case 5:
                resId = R.drawable.hlck_door_type_remote;
                break;
            case 3:
            default:
                break;
        }
        return resId;
    }

    /**
     * 根据管理员类型获取图标
     * @param type 管理员类型
     * @return 对应图标的资源Id
     */
    public static @DrawableRes int getIdTypeIcon(byte type) {
        // Stays 0, meaning no drawable, for any type other than 1 to 3.
        int resId = 0;
        switch (type) {
            case 3:
                resId = R.drawable.hlck_id_type_force;
                break;
            case 2:
                resId = R.drawable.hlck_id_type_user;
                break;
            case 1:
                resId = R.drawable.hlck_id_type_admin;
                break;
            default:
                break;
        }
        return resId;
    }


    /**
     * 获取开锁类型名称
     * @param createId 管理员Id
     * @return 开锁名称
     */
    public static String parseLockType(short createId) {
        // 获取开锁类型
        byte lockType = getLockType(createId);
        // Stays empty for types outside 1 to 5.
        String desc = "";
        // 根据类型判断id
        switch (lockType) {
            case 1:
                desc = ThemeManager.getString(R.string.hlck_lock_type_finger);
                break;
            case 2:
                desc = ThemeManager.getString(R.string.hlck_lock_type_pwd);
                break;
            case 3:
                desc = ThemeManager.getString(R.string.hlck_lock_type_card);
                break;
            case 4:
                desc = ThemeManager.getString(R.string.hlck_lock_type_temp_pwd);
                break;
            case 5:
                desc = ThemeManager.getString(R.string.hlck_lock_type_remote_lock);
                break;
            default:
                break;
        }
        return desc;
    }

    /**
     * 获取开锁类型和ID
     * @param createId 管理员Id
     * @return 开锁类型和ID
     */
    public static String parseLockTypeID(short createId) {
        // 获取标识
        short id = getLockID(createId);
        // 获取开锁类型
        byte lockType = getLockType(createId);
        StringBuilder builder = new StringBuilder();
        //格式化占位字符,序号前加入一个空格
        String pos = " %02d";
        // 非中文需要去掉空格
        if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            // Non-Chinese text drops the leading space. For example, type 2 with index 7 gives the
            // password label, then "ID", then " 07" in Chinese or "07" otherwise.
            pos = "%02d";
        }
        // 根据开锁的类型加上ID后缀
        switch (lockType) {
            case 1:
                builder.append(ThemeManager.getString(R.string.hlck_lock_type_finger));
                builder.append("ID");
                builder.append(SysUtils.Text.format(pos, (int) id));
                break;
            case 2:
                builder.append(ThemeManager.getString(R.string.hlck_lock_type_pwd));
                builder.append("ID");
                builder.append(SysUtils.Text.format(pos, (int) id));
                break;
            case 3:
                builder.append(ThemeManager.getString(R.string.hlck_lock_type_card));
                builder.append("ID");
                builder.append(SysUtils.Text.format(pos, (int) id));
                break;
            case 4:
                builder.append(ThemeManager.getString(R.string.hlck_lock_type_temp_pwd));
                builder.append("ID");
                builder.append(SysUtils.Text.format(pos, (int) id));
                break;
            // Remote unlock gets only its label, with no ID suffix.
            case 5:
                builder.append(ThemeManager.getString(R.string.hlck_lock_type_remote_lock));
                break;
            default:
                break;
        }
        return builder.toString();
    }

    /**
     * 获取临时密码描述
     * @param admin 临时密码对象
     * @return 描述内容
     */
    public static String generateTempPwdDesc(@NonNull ClibHtlLockSetPin admin) {
        // Passes the remaining minutes, remaining count and display password to the overload
        // below.
        return generateTempPwdDesc(admin.getRemainTime(), admin.getRemainCount(), admin.getShowPwd());
    }

    /**
     * Fills the SMS format with three arguments in order: the count text, the expiry text, and the
     * password with a trailing "#".
     */
    public static String generateTempPwdDesc(int remainTime, int remainCount, String tmpPwd) {
        String timeStr = null;
        String countStr = null;
        String format = ThemeManager.getString(R.string.hlck_temp_pwd_sms_format);
        // 6060 分钟划分无时限与有时限
        if (remainTime >= 6060) {
            // At 6060 or more remaining minutes the expiry shows as unlimited, and the first match
            // of the "before" phrase is removed from the format; replaceFirst treats that phrase
            // as a regular expression.
            timeStr = ThemeManager.getString(R.string.hlck_pwd_time_no_limit);
            format = format.replaceFirst(ThemeManager.getString(R.string.hlck_sms_format_before), "");
        } else {
            // Created with an empty pattern; one of the four branches below always applies a real
            // pattern before formatting.
            SimpleDateFormat outFormat = new SimpleDateFormat("", Locale.getDefault());
            // 获取当前时间
            Calendar nowCalendar = Calendar.getInstance();
            int nowYear = nowCalendar.get(Calendar.YEAR);
            int nowMonth = nowCalendar.get(Calendar.MONTH);
            int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);

            // 获取超时时间
            nowCalendar.add(Calendar.MINUTE, remainTime);
            // Branches are tested in this order: year, then month or a gap of more than one day,
            // then exactly the next day, else today. For example, at 23:00 on the 10th with
            // remainTime 90, the expiry is 00:30 on the 11th in the same month and year; nowDay
            // equals 11 - 1, so the tomorrow pattern is used.
            if (nowYear == nowCalendar.get(Calendar.YEAR) - 1) {
                // 跨年才显示年
                outFormat.applyPattern(ThemeManager.getString(R.string.hlck_temp_pwd_sms_year_format));
            } else if (nowMonth < nowCalendar.get(Calendar.MONTH) || nowDay < nowCalendar.get(Calendar.DAY_OF_MONTH) - 1) {
                // 跨月份显示月份
                outFormat.applyPattern(ThemeManager.getString(R.string.hlck_temp_pwd_sms_month_format));
            } else if (nowDay == nowCalendar.get(Calendar.DAY_OF_MONTH) - 1) {
                // 跨一天显示明天
                outFormat.applyPattern(ThemeManager.getString(R.string.hlck_temp_pwd_sms_tomorrow));
            } else {
                // 当天显示精确时间
                outFormat.applyPattern(ThemeManager.getString(R.string.hlck_temp_pwd_sms_today));
            }
            // Formats the expiry moment, not the remaining duration.
            timeStr = outFormat.format(nowCalendar.getTime());
        }
        // Counts of 246 or more display as unlimited; smaller counts print as the number.
        countStr = remainCount >= 246
                    ? ThemeManager.getString(R.string.hlck_pwd_count_no_limit)
                    : String.valueOf(remainCount);
        return SysUtils.Text.format(format, countStr, timeStr, tmpPwd + "#");
    }

    /**
     * Returns the first entry whose index matches. It returns null for a null slave, a negative
     * index, an empty list or no match.
     */
    public static @Nullable ClibUserManage findUserMange(HtlLockSlave slave, int index) {
        if (slave == null || index < 0) {
            return null;
        }
        ClibUserManage[] manages = slave.getUserManages();
        if (manages == null || manages.length <= 0) {
            return null;
        }
        for (ClibUserManage item : manages) {
            if (item.getIndex() == index) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same search keyed by createId; 0 is rejected up front, so entries with createId 0 never
     * match.
     */
    public static @Nullable ClibUserManage findUserMange(HtlLockSlave slave, short createId) {
        if (slave == null || createId == 0) {
            return null;
        }
        ClibUserManage[] manages = slave.getUserManages();
        if (manages == null || manages.length <= 0) {
            return null;
        }
        for (ClibUserManage item : manages) {
            if (item.getCreateId() == createId) {
                return item;
            }
        }
        return null;
    }

    /**
     * 检测改用户Id是否为管理用户
     * @param id 用户Id
     * @return 是/否
     */
    private static boolean isAdminUser(HtlLockSlave slave, int id) {
        // For 617 slaves the role sits in bits 10–11 of the raw value, and 1 means admin. For
        // example, 0x1405 >> 10 is 5, and 5 & 3 is 1.
        if (slave instanceof HtlLock617Slave) {
            return (byte)((id >> 10) & 0x3) == 1;
        } else {
            // For other slaves, only the password type with index 0, that is createId 0x2000,
            // counts as admin.
            short createId = (short) (id & 0xFFFF);
            return HtlLockHelper.getLockType(createId) == 2 &&
                    HtlLockHelper.getLockID(createId) == 0;
        }
    }

    /**
     * 根据Id获取对应的开锁名
     * @param manages 所有管理员
     * @param id 管理员代表的Id
     */
    public static @Nullable String getNameByCreateId(ClibUserManage[] manages, short id) {
        // Ids whose type is outside 1 to 5 give null before the user list is looked at.
        if (! HtlLockHelper.checkCreateIdValid(id)) {
            return null;
        }
        // 判空
        if (SysUtils.Arrays.isEmpty(manages)) {
            // With no user list, the name falls back to the type label plus index.
            return HtlLockHelper.parseLockTypeID(id);
        }
        // 遍历获得指定管理员
        ClibUserManage admin = null;
        for (ClibUserManage item : manages) {
            // Entries with createId 0 are skipped, and the first exact match wins.
            if (item.getCreateId() == 0) {
                continue;
            }
            if (item.getCreateId() == id) {
                admin = item;
                break;
            }
        }
        if (admin == null) {
            return HtlLockHelper.parseLockTypeID(id);
        }
        // 判断是否为用户,是则有自己的名字
        if (admin.isUserObj()) {
            return admin.getShowName();
        }
        // 是管理员,如果有名字则使用,没有则取对应的开锁类型
        ClibUserManage father = null;
        for (ClibUserManage item : manages) {
            if (item.getIndex() == admin.getParentIndex()) {
                father = item;
                break;
            }
        }
        // Falls back to the type label when no parent is found or the parent's raw name is empty;
        // otherwise the parent's show name is returned.
        if (father == null || SysUtils.Text.isEmpty(father.getName())) {
            return HtlLockHelper.parseLockTypeID(id);
        }
        return father.getShowName();
    }

    public static int[] getSupportAlarmType() {
        // Builds a new array on each call, so callers may change it. The two literal codes come
        // first, then the eight lock-specific codes.
        return new int[] {
                9,
                10,
                HTL_ALARM_OPEN_DOOR,
                HTL_ALARM_CLOSE_DOOR,
                HTL_ALARM_NOT_LOCK,
                HTL_ALARM_ERROR_PWD,
                HTL_ALARM_ROB,
                HTL_ALARM_MECH_LOCK,
                HTL_ALARM_ERROR_FINGER,
                HTL_ALARM_ERROR_CARD,
        };
    }

    /**
     * 解析报警类型
     * @param type 报警类型
     */
    public static String parseAlarmType(int type) {
        String str;
        switch (type) {
            case 9: // 撬锁报警
                str = ThemeManager.getString(R.string.hlck_alarm_pry_alarm);
                break;
            case 10: // 密码锁低电压报警
                str = ThemeManager.getString(R.string.hlck_alarm_low_electric_alarm);
                break;
            case HTL_ALARM_OPEN_DOOR:   // 开门报警
                str = ThemeManager.getString(R.string.hlck_alarm_open_door_alarm);
                break;
            case HTL_ALARM_CLOSE_DOOR:  // 关门报警
                str = ThemeManager.getString(R.string.hlck_alarm_close_door_alarm);
                break;
            case HTL_ALARM_NOT_LOCK:    // 门没锁报警
                str = ThemeManager.getString(R.string.hlck_alarm_not_lock_alarm);
                break;
            case HTL_ALARM_ERROR_PWD:   // 密码错误报警
                str = ThemeManager.getString(R.string.hlck_alarm_error_pwd_alarm);
                break;
            case HTL_ALARM_ROB:         // 挟持报警
                str = ThemeManager.getString(R.string.hlck_alarm_rob_alarm);
                break;
            case HTL_ALARM_MECH_LOCK:   // 机械锁报警
                str = ThemeManager.getString(R.string.hlck_alarm_mechanical_lock_alarm);
                break;
            case HTL_ALARM_ERROR_FINGER: // 指纹错误报警
                str = ThemeManager.getString(R.string.hlck_alarm_error_finger_alarm);
                break;
            case HTL_ALARM_ERROR_CARD: // 卡错误报警
                str = ThemeManager.getString(R.string.hlck_alarm_error_card_alarm);
                break;
            default:
                // Any other code is handed to the shared alarm parser.
                str = ClibAlarm.parseCommAlarmType(type);
                break;
        }
        return str;
    }

    /**
     * 生成报警通知内容
     * @param slave 设备
     * @param alarmInfo 报警信息
     */
    public static String parseAlarmMsg(HtlLockSlave slave, ClibMcbCommAlarmInfo alarmInfo) {
        // Returns null when the slave, alarm record, device name, gateway name or message format
        // is missing; the last three cases are logged first.
        if (slave == null || alarmInfo == null) {
            return null;
        }

        String devName = UiUtils.Dev.getDevShowName(slave);
        if (SysUtils.Text.isEmpty(devName)) {
            Log.Tools.e("the htl device name is null, handle = %d.", slave.getHandle());
            return null;
        }
        // The gateway name comes from the slave's master handle and fills the first format
        // argument.
        String gatewayStr = UiUtils.Dev.getDevShowName(slave.getMasterHandle());
        if (SysUtils.Text.isEmpty(gatewayStr)) {
            Log.Tools.e("the htl find gateway name is null, gw_handle = %d.", slave.getMasterHandle());
            return null;
        }

        String showName = null;
        // Only open-door and close-door alarms resolve a user from mValue; for every other type
        // the name stays null.
        if (alarmInfo.mType == HTL_ALARM_OPEN_DOOR || alarmInfo.mType == HTL_ALARM_CLOSE_DOOR) {
            // 特殊处理远程开锁相关的名称显示
            short createId = getHtlLockCreateId(slave, alarmInfo.mValue);
            // Admin logins leave the name null, so no user name is looked up.
            if (! isAdminUser(slave, alarmInfo.mValue)) {
                showName = getNameByCreateId(slave.getUserManages(), createId);
            } else {
                showName = null;
            }
        }

        showName = SysUtils.Text.stringNotNull(showName);
        String format = null;
        switch (alarmInfo.mType) {
            case 9: // 撬锁报警
                format = ThemeManager.getString(R.string.hlck_notify_pry_alarm);
                break;
            case 10: // 密码锁低电压报警
                format = ThemeManager.getString(R.string.hlck_notify_low_electric_alarm);
                break;
            case HTL_ALARM_OPEN_DOOR:   // 开门报警
                format = ThemeManager.getString(R.string.hlck_notify_open_door_alarm);
                // In Chinese, when the name equals the remote-unlock label, the literal word in
                // the replace call is removed so that the open-door sentence reads naturally.
                if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH) &&
                        ThemeManager.getString(R.string.hlck_lock_type_remote_lock)
                                .equals(showName)) {
                    // 中文需要规整名字
                    showName = showName.replace("开锁", "");
                }
                break;
            case HTL_ALARM_CLOSE_DOOR:  // 关门报警
                format = ThemeManager.getString(R.string.hlck_notify_close_door_alarm);
                break;
            case HTL_ALARM_NOT_LOCK:    // 门没锁报警
                format = ThemeManager.getString(R.string.hlck_notify_not_lock_alarm);
                break;
            case HTL_ALARM_ERROR_PWD:   // 密码错误报警
                format = ThemeManager.getString(R.string.hlck_notify_error_pwd_alarm);
                break;
            case HTL_ALARM_ROB:         // 挟持报警
                format = ThemeManager.getString(R.string.hlck_notify_rob_alarm);
                break;
            case HTL_ALARM_MECH_LOCK:   // 机械锁报警
                format = ThemeManager.getString(R.string.hlck_notify_mechanical_lock_alarm);
                break;
            case HTL_ALARM_ERROR_FINGER: // 指纹错误报警
                format = ThemeManager.getString(R.string.hlck_notify_error_finger_alarm);
                break;
            case HTL_ALARM_ERROR_CARD: // 卡错误报警
                format = ThemeManager.getString(R.string.hlck_notify_error_card_alarm);
                break;
            default:
                break;
        }

        // Codes without a lock notification format, including common alarm codes, end here with
        // null.
        if (SysUtils.Text.isEmpty(format)) {
            Log.Tools.e("the htl alarm type is invalid. type = %d.", alarmInfo.mType);
            return null;
        }
        // Arguments in order: gateway name, device name, user name.
        return SysUtils.Text.format(format, gatewayStr, devName, showName);
    }

    /**
     * 显示输入管理员密码的弹窗
     * @param fragment 弹窗上下文
     * @param htlLockSlave 密码锁
     */
    public static void showInputPwdDialog(@NonNull final BaseFragment fragment
            , @NonNull final HtlLockSlave htlLockSlave) {
        // 弹窗输入密码
        final HtlLockConfigHelper configHelper = HtlLockConfigHelper.getInstance();
        // The default time 0 makes the age far larger than the window, so a lock with no saved
        // time gets an empty field and an unticked box.
        long adminTime = configHelper.takeAdminTime(htlLockSlave.getSn());
        // The password counts as remembered only if it was saved less than three days ago. For
        // example, a password saved two days ago gives true and is prefilled.
        final boolean isCheckPwd = System.currentTimeMillis() - adminTime < MAX_PWD_SAVE_TIME;
        String adminPwd = isCheckPwd ? configHelper.takeAdminPwd(htlLockSlave.getSn()) : "";

        final TextInputDialogFragment dialogFragment =
                DialogFactory.buildInputTextDialog(adminPwd, "");
        dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        dialogFragment.setTextMaxLength(MAX_ADMIN_PWD_LENGTH);
        dialogFragment.setShowCheckBox(true);
        dialogFragment.setCheckBoxChecked(isCheckPwd);
        // Auto dismiss is off so the dialog stays open after an invalid entry; the click handler
        // dismisses it itself.
        dialogFragment.setAutoDismiss(false);
        dialogFragment.setTitle(ThemeManager.getString(R.string.hlck_input_admin_pwd));
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String showTmp = dialogFragment.getCurrentValue();
                // Input must be exactly 8 characters and start with "00"; otherwise a hint is
                // shown and the dialog stays open.
                if (SysUtils.Text.isEmpty(showTmp) || showTmp.length() != MAX_ADMIN_PWD_LENGTH || ! showTmp.startsWith("00")) {
                    AlertToast.showAlert(fragment, ThemeManager.getString(R.string.hlck_input_admin_pwd_tips));
                    return;
                }

                // Only the 6 characters after the "00" prefix are sent to the lock, and a non-zero
                // result means a failed login.
                if (htlLockSlave.ctrlLoginAdmin(showTmp.substring(2)) != 0) {
                    AlertToast.showAlert(fragment, ThemeManager.getString(R.string.hlck_login_admin_fail));
                } else {
                    HtlLockConfigHelper configHelper = HtlLockConfigHelper.getInstance();
                    if (dialogFragment.isChecked()) {
                        // The full 8-character entry, prefix included, is stored so that it can
                        // prefill the field next time.
                        configHelper.saveAdminPwd(htlLockSlave.getSn(), showTmp);
                        // The time is written only when no valid remembered password existed. The
                        // three-day window therefore runs from the first save and is not extended
                        // by later logins.
                        if (! isCheckPwd) {
                            configHelper.saveAdminTime(htlLockSlave.getSn(), System.currentTimeMillis());
                        }
                    } else {
                        // Unticking the box forgets both values for this lock.
                        configHelper.removeAdminPwd(htlLockSlave.getSn());
                        configHelper.removeAdminTime(htlLockSlave.getSn());
                    }
                    // A successful login hands off to the wait dialog, whose listener is tied to
                    // this lock's handle.
                    showLoginWaitDialog(fragment, new HtlLockLoginDialogImpl(fragment, htlLockSlave.getHandle()));
                }

                // Reached after both login outcomes; only a failed validation returns early.
                dialogFragment.dismiss();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(fragment);
    }

    /**
     * 显示登陆等待弹窗
     * @param fragment 上下文
     * @param listener 监听器
     */
    private static void showLoginWaitDialog(@NonNull BaseFragment fragment, @NonNull OnDialogListener listener) {
        // Neither outside touches nor back can cancel this dialog, so closing it is left to the
        // listener.
        MsgDialogFragment dialogFragment = DialogFactory.buildLoadingDialog(ThemeManager.getString(R.string.bsvw_comm_logining_wait), null);
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setOnDialogListener(listener);
        dialogFragment.setCancelable(false);
        dialogFragment.setStyle((byte) 2);
        dialogFragment.setViewHzMode(false);
        dialogFragment.show(fragment);
    }

    /**
     * 获取显示的时间戳
     * @param timestamp 时间戳
     */
    public static String parseHisTimestamp(int timestamp) {
        // Negative timestamps mean no synced time and get a fixed label.
        if (timestamp < 0) {
            return ThemeManager.getString(R.string.hlck_history_unsync_time);
        }
        // Seconds are widened to long before multiplying; as an int, 1,700,000,000 * 1000 would
        // overflow.
        final long showTimeL = (long) timestamp * 1000;
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // 今天截至时间戳
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        // 时间戳与今天截至时间戳, 计算天数差
        long endTime = calendar.getTimeInMillis();
        // Counts whole days between the end of today and the timestamp. 08:00 today is about 16
        // hours back, giving 0; 22:00 yesterday is about 26 hours back, giving 1. Integer division
        // truncates toward zero, so a time less than a day past the end of today also gives 0.
        int deltaDay = (int) ((endTime - showTimeL) / (1000 * 60 * 60 * 24));

        StringBuilder builder = new StringBuilder();
        switch (deltaDay) {
            case 0:
                builder.append(ThemeManager.getString(R.string.fmwk_time_day_today));
                builder.append(" ");
                builder.append(SysUtils.Time.getFormatTime("HH:mm:ss", showTimeL));
                break;
            case 1:
                builder.append(ThemeManager.getString(R.string.fmwk_time_day_yesterday));
                builder.append(" ");
                builder.append(SysUtils.Time.getFormatTime("HH:mm:ss", showTimeL));
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // 用于获取对应的星期字符串
                calendar.add(Calendar.DAY_OF_MONTH, -deltaDay);
                // The calendar was just moved back deltaDay days from the end of today, so this
                // weekday matches the timestamp's day.
                builder.append(UiUtils.TimeEnh.getWeekFullDay(calendar.get(Calendar.DAY_OF_WEEK)));
                builder.append(" ");
                builder.append(SysUtils.Time.getFormatTime("HH:mm:ss", showTimeL));
                break;
            default:
                // Seven or more days back, or any other delta, uses the default full time format.
                builder.append(SysUtils.Time.getDefaultTime(showTimeL));
                break;
        }
        return builder.toString();
    }
}
