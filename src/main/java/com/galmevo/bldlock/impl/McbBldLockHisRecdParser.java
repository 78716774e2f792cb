/*
 * Turns lock history records into list rows: description text, background color, type label and
 * icon. The first curve byte of each record is its type code. For unlock records, the type byte
 * and the next two bytes form a user id. That id is resolved through the lock device, which
 * setHandle looks up from the shared API factory. Alarm records map their second byte through
 * getAlarmDesc. checkHisItem keeps only the lock types, and getBgColor and parseHisItemLv pass
 * other types to CommMcbHisRecdParser.
 */
package com.galmevo.bldlock.impl;

import android.text.SpannableString;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bldlock.R;
import com.galmevo.bldlock.dev.McbBldLockSlave;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbBldLockHisRecdParser extends CommMcbHisRecdParser
{
    public static final byte TYPE_ALARM_TEAR		= 0x01;     // 撬锁
    public static final byte TYPE_ALARM_ILLEGAL	= 0x02;     // 非法开锁（机械等）
    public static final byte TYPE_ALARM_LOW_POWER	= 0x03;     // 锁电量低警报
    public static final byte TYPE_ALARM_COERCION	= 0x04;     // 胁迫开锁
    public static final byte TYPE_ALARM_FORCE	    = 0x05;     // 暴力开锁
    public static final byte TYPE_ALARM_UNLOCK	    = 0x06;     // 误锁门
    public static final byte TYPE_ALARM_UNCLOSE    = 0x07;     // 门敞开提示
    public static final byte TYPE_ALARM_HAVE_BODY  = 0x08;     // 有人移动
    public static final byte TYPE_ALARM_UNKEY      = 0x09;     // 未知钥匙开锁
    public static final byte TYPE_ALARM_OPEN_LOCK  = 0x0A;     // 开锁失败
    public static final byte TYPE_ALARM_ERROR      = 0x0B;     // 连续错误
    public static final byte TYPE_ALARM_OPEN       = 0x0C;     // 开启警报

    public static final int TYPE_LOCK_ALARM			= 17;	 // 锁警报

    public static final int TYPE_LOCK_FINGER 		= 11;	// 指纹开锁触发
    public static final int TYPE_LOCK_PASSWORD 		= 12;	// 密码开锁触发
    public static final int TYPE_LOCK_CARD 			= 14;	// 卡开锁触发
    public static final int TYPE_LOCK_REMOTE 		= 18;	// 手机远程开锁触发
    public static final int TYPE_LOCK_KEY 			= 42;	// 钥匙开锁触发
    /**
     * 0x8A is 138, which is above the signed byte range. A record byte matches it only after being
     * widened with & 0xff.
     */
    public static final int TYPE_LOCK_APP 			= 0x8A;	// APP开锁触发

    /**
     * Stays null until setHandle finds a McbBldLockSlave for the handle. A handle for another kind
     * of device leaves the earlier value in place.
     */
    private McbBldLockSlave mMcbHmLockSlave;

    @Override
    public void setHandle(int handle) {
        super.setHandle(handle);

        // Looked up again on every handle change, so user names come from the device for the
        // current handle.
        refreshLockSlave();
    }

    private void refreshLockSlave(){
        BaseDev  baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbBldLockSlave){
            mMcbHmLockSlave = (McbBldLockSlave) baseDev;
        }
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item){
        // Requires at least four bytes, though only the first three are read. Shorter records and
        // unknown types give null.
        if (item.mCurve != null && item.mCurve.length > 3){
            switch (item.mCurve[0] & 0xff) {
                case TYPE_LOCK_FINGER:
                case TYPE_LOCK_PASSWORD:
                case TYPE_LOCK_CARD:
                case TYPE_LOCK_REMOTE:
                case TYPE_LOCK_KEY:
                    // Each byte is masked with 0xff before shifting so negative bytes don't
                    // sign-extend. Type 11 with bytes 0x00 and 0x03 gives 0x0B0003.
                    int userId = ((item.mCurve[0] & 0xff) << 16) |((item.mCurve[1] & 0xff) << 8) | ((item.mCurve[2] & 0xFF));
                    String userName = McbBldLockSlave.parseUserName(mMcbHmLockSlave, userId);
                    return SysUtils.Text.format(ThemeManager.getString(R.string.bldl_his_open_lock), userName);
                case TYPE_LOCK_APP:
                    return SysUtils.Text.format(ThemeManager.getString(R.string.bldl_his_open_lock), "");
                case TYPE_LOCK_ALARM:
                    // Byte 1 is the alarm kind. Byte 2 is the count that getAlarmDesc prints
                    // before the consecutive-error text.
                    return SysUtils.Text.format(ThemeManager.getString(R.string.bldl_his_alarm), getAlarmDesc(item.mCurve[1], item.mCurve[2]));
                default:
                    super.parseHisItemDesc(item);
                    break;
            }
        }
        return null;
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem item)
    {
        // Stays 0 when the record has no curve bytes.
        int bgColor = 0;
        if (item.mCurve != null && item.mCurve.length > 0) {
            switch (item.mCurve[0] & 0xff) {
                case TYPE_LOCK_APP:
                case TYPE_LOCK_CARD:
                case TYPE_LOCK_FINGER:
                case TYPE_LOCK_PASSWORD:
                case TYPE_LOCK_REMOTE:
                case TYPE_LOCK_KEY:
                    bgColor = ThemeManager.getColor(R.color.bldl_his_lock_onoff);
                    break;
                case TYPE_LOCK_ALARM:
                    bgColor = ThemeManager.getColor(R.color.bldl_his_lock_force);
                    break;
                default:
                    bgColor = super.getBgColor(item);
            }
        }
        return bgColor;
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item)
    {
        HisRecordLvItemData data = null;

        // The do/while(false) lets the empty-record check break out to the final return of null.
        do
        {
            if (item.mCurve == null || item.mCurve.length <= 0) {
                break;
            }

            // Masking gives a value from 0 to 255. For example, byte 0x8A (−118 signed) becomes
            // 138 and matches TYPE_LOCK_APP.
            int type = getHisRecdType(item.mCurve[0]);
            switch (type){
                case TYPE_LOCK_APP:
                case TYPE_LOCK_CARD:
                case TYPE_LOCK_FINGER:
                case TYPE_LOCK_PASSWORD:
                case TYPE_LOCK_REMOTE:
                case TYPE_LOCK_ALARM:
                case TYPE_LOCK_KEY:
                    data = new HisRecordLvItemData(item.mTimeStamp);
                    data.itemTypeColor = getBgColor(item);
                    String itemDesc = parseHisItemDesc(item);
                    // A null description becomes an empty string so the SpannableString is never
                    // built from null.
                    data.itemDesc = new SpannableString(itemDesc == null ? "" : itemDesc);
                    // Alarm rows get the alarm label, and every unlock type gets the shared "on"
                    // label.
                    if (type == TYPE_LOCK_ALARM){
                        data.itemTypeDesc = ThemeManager.getString(R.string.bldl_desc_alarm);
                    } else {
                        data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
                    }
                    if (type == TYPE_LOCK_FINGER){
                        data.iconRid = R.drawable.bldl_type_fingerprint;
                    } else if (type == TYPE_LOCK_PASSWORD){
                        data.iconRid = R.drawable.bldl_type_password;
                    } else if (type == TYPE_LOCK_CARD){
                        data.iconRid = R.drawable.bldl_type_card;
                    } else if (type == TYPE_LOCK_REMOTE){
                        data.iconRid = R.drawable.bldl_type_remote;
                    } else if (type == TYPE_LOCK_KEY){
                        data.iconRid = R.drawable.bldl_type_key;
                    } else if (type == TYPE_LOCK_APP){
                        data.iconRid = R.drawable.bldl_type_app;
                    } else {
                        data.iconRid = 0;
                    }

                    return data;
                default:
                    return super.parseHisItemLv(item);
            }

        } while (false);

        return data;
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item)
    {
        // Works as a filter: lock types go through the base check, while any other type or an
        // empty record is dropped as null.
        if (item.mCurve != null && item.mCurve.length > 0) {
            int type = getHisRecdType(item.mCurve[0]);
            switch (type){
                case TYPE_LOCK_APP:
                case TYPE_LOCK_CARD:
                case TYPE_LOCK_FINGER:
                case TYPE_LOCK_PASSWORD:
                case TYPE_LOCK_REMOTE:
                case TYPE_LOCK_ALARM:
                case TYPE_LOCK_KEY:
                     return super.checkHisItem(item);
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Unknown kinds give an empty string rather than null. For TYPE_ALARM_ERROR, errorMax is
     * printed as a signed decimal before the text, so 5 yields "5" followed by the string.
     */
    public static String getAlarmDesc(byte type, byte errorMax) {
        String strAlarm = null;

        switch (type) {
            case TYPE_ALARM_TEAR:
                strAlarm = ThemeManager.getString(R.string.bldl_his_tear_alarm);
                break;

            case TYPE_ALARM_ILLEGAL:
                strAlarm = ThemeManager.getString(R.string.bldl_his_illegal_alarm);
                break;

            case TYPE_ALARM_LOW_POWER:
                strAlarm = ThemeManager.getString(R.string.bldl_his_low_power);
                break;

            case TYPE_ALARM_COERCION:
                strAlarm = ThemeManager.getString(R.string.bldl_his_coercion_alarm);
                break;

            case TYPE_ALARM_FORCE:
                strAlarm = ThemeManager.getString(R.string.bldl_his_force_alarm);
                break;

            case TYPE_ALARM_UNLOCK:
                strAlarm = ThemeManager.getString(R.string.bldl_his_unlock_alarm);
                break;

            case TYPE_ALARM_UNCLOSE:
                strAlarm = ThemeManager.getString(R.string.bldl_his_unclose_alarm);
                break;

            case TYPE_ALARM_HAVE_BODY:
                strAlarm = ThemeManager.getString(R.string.bldl_his_have_body);
                break;

            case TYPE_ALARM_UNKEY:
                strAlarm = ThemeManager.getString(R.string.bldl_his_unkey_alarm);
                break;

            case TYPE_ALARM_OPEN_LOCK:
                strAlarm = ThemeManager.getString(R.string.bldl_his_open_lock_alarm);
                break;

            case TYPE_ALARM_ERROR:
                strAlarm = errorMax + ThemeManager.getString(R.string.bldl_his_error_alarm);
                break;

            case TYPE_ALARM_OPEN:
                strAlarm = ThemeManager.getString(R.string.bldl_his_open_alarm);
                break;

            default:
                strAlarm = "";
                break;
        }
        return strAlarm;
    }

    /**
     * Widens a signed record byte to its unsigned value so it can be compared with the int type
     * codes.
     */
    private int getHisRecdType(byte type){
        return  (type & 0xff);
    }
}
