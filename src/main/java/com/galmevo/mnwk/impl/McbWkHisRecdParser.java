/*
 * Converts one history record into display text and a list-row object. The curve bytes pack state:
 * byte 0 holds mode, power bit and history type; byte 1 holds temperature; byte 2 holds wind and
 * direction. Both public methods first replace a null curve with zeros. The text then comes from
 * the power bit, mode, temperature and wind fields, unless the type marks low battery, which
 * overrides everything. The list row adds a time-plus-source label, an on/off or low-power label
 * and a colour drawable, all derived from byte 0.
 */
package com.galmevo.mnwk.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.mnwk.R;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Arrays;

/**
 * 说明：悟空历史记录解析器
 *
 */
public class McbWkHisRecdParser extends CommMcbHisRecdParser {
    /*
     * <pre>
     * curve[0] ——低4位为模式，第4位为开关标志位（0为关，1为开），第5-7位为历史类型（见 SF_HIS_TYPE_*）
     * curve[1] ——温度值
     * curve[2] ——低4位风向，高4位风量
     * </pre>
     */
    private static final byte SF_HIS_TYPE_APP = 0;
    /**
     * History types use three bits, so values 0–7 are possible. Only 0–5 are named, and 6 or 7
     * fall through to defaults.
     */
    private static final byte SF_HIS_TYPE_LA = 1;
    private static final byte SF_HIS_TYPE_VIRB = 2;
    private static final byte SF_HIS_TYPE_TIMER = 3;
    private static final byte SF_HIS_TYPE_RMT = 4;
    private static final byte SF_HIS_TYPE_LOW_BATTERY = 5;

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        // Must run before getStateDesc, which reads curve[0] to curve[2].
        checkHisRecdItem(item);
        String deviceHisDesc = getStateDesc(item.mCurve); // 设备历史状态
        return deviceHisDesc;
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        checkHisRecdItem(item);

        // 创建lv数据对象
        HisRecordLvItemData lvData = new HisRecordLvItemData(item.mTimeStamp);
        // 生成时间格式
        String timeDesc = SysUtils.Time.getFormatTime("HH:mm:ss", item.mTimeStamp);
        // 记录被操作的设备类型
        String devType = getDevTypeMsg(item.mCurve[0]);
        // For example, "08:15:02 " followed by the source label. Low-battery and unnamed types
        // give an empty label.
        timeDesc = timeDesc + " " + devType;
        lvData.itemTimeStamp = new SpannableString(timeDesc);

        // 解析设备当前状态数据
        String devStateDesc = getStateDesc(item.mCurve);
        lvData.itemTypeDesc = getTypeDesc(item.mCurve[0]);
        lvData.itemTypeDrawable = getDevTypeDrawableRid(item.mCurve[0]);
        lvData.itemDesc = new SpannableString(devStateDesc);

        return lvData;
    }

    /**
     * 检查每条历史记录数据
     *
     * @param item 需要处理的单条历史记录数据
     */
    private void checkHisRecdItem(ClibMcbHisRecdItem item) {
        // After this, a missing record reads as type 0 with power off, so it is described as a
        // powered-off app record.
        if (item.mCurve == null) { // curve为空时，将curve长度置为4，并且清0
            item.mCurve = new byte[4];
            Arrays.fill(item.mCurve, (byte) 0);
        }
    }

    private int getDevTypeDrawableRid(byte devData) {
        byte hisType = getHisType(devData);
        // Low battery takes priority over the power bit: red. Otherwise the colour is green for on
        // and light yellow for off.
        if (hisType == SF_HIS_TYPE_LOW_BATTERY) { // 低压判断
            return HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.RED);
        }
        boolean isPowerOn = isPowerOn(devData);
        return isPowerOn
                ? HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.GREEN)
                : HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.LIGHT_YELLOW);
    }

    private String getTypeDesc(byte devData) {
        byte hisType = getHisType(devData);
        if (hisType == SF_HIS_TYPE_LOW_BATTERY) { // 低压判断
            return ThemeManager.getString(R.string.hsry_desc_power);
        }

        boolean isPowerOn = isPowerOn(devData);
        return isPowerOn
                ? ThemeManager.getString(R.string.hsry_desc_on)
                : ThemeManager.getString(R.string.hsry_desc_off);
    }

    private String getStateDesc(byte[] curve) {
        // A low-battery record shows only the low-power text; the mode, temperature and wind bytes
        // are ignored.
        byte hisType = getHisType(curve[0]);
        if (hisType == SF_HIS_TYPE_LOW_BATTERY) { // 低压判断
            return ThemeManager.getString(R.string.hsry_comm_low_power);
        }

        StringBuilder sb = new StringBuilder();
        boolean isPowerOn = isPowerOn(curve[0]);
        if (isPowerOn) {
            byte mode = getModeFromType(curve[0]);
            byte temp = curve[1];
            byte windDirect = (byte) (curve[2] & 0x0F);
            // For example, curve[2] = 0x35 gives direction 5 and wind 3. The swap below then turns
            // the wind into 1. The mask drops the sign bits that appear when a byte of 0x80 or
            // above is widened to int.
            byte wind = (byte) ((curve[2] >>> 4) & 0x0F);
            if (wind == 1) { // 风量值 1 与 3 互换后再解析
                wind = 3;
            } else if (wind == 3) {
                wind = 1;
            }
            sb.append(ThemeManager.getString(R.string.cmac_power_on));
            sb.append(ThemeManager.getString(R.string.cmac_alarm_separate));
            sb.append(AcUiUtil.parseModeDesc((mode)));
            sb.append(ThemeManager.getString(R.string.cmac_alarm_separate));
            // The temperature byte is signed, so stored values above 127 arrive here as negative
            // numbers.
            sb.append(UiUtils.TempHum.getCentTempDesc(temp));
            sb.append(ThemeManager.getString(R.string.cmac_alarm_separate));
            sb.append(AcUiUtil.parseWindDirDesc(windDirect));
            sb.append(ThemeManager.getString(R.string.cmac_alarm_separate));
            sb.append(AcUiUtil.parseWindDesc(wind));
        } else {
            sb.append(ThemeManager.getString(R.string.cmac_power_off));
        }
        return sb.toString();
    }

    /**
     * 获取设备类型字符串
     */
    private String getDevTypeMsg(byte devData) {
        byte type = getHisType(devData);
        // Remains empty for low battery (5) and for the unnamed values 6 and 7.
        String msg = "";
        switch (type) {
            case SF_HIS_TYPE_APP:
                msg = ThemeManager.getString(R.string.cmac_his_type_app);
                break;
            case SF_HIS_TYPE_LA:
                msg = ThemeManager.getString(R.string.cmac_his_type_la);
                break;
            case SF_HIS_TYPE_VIRB:
                msg = ThemeManager.getString(R.string.cmac_his_type_virb);
                break;
            case SF_HIS_TYPE_TIMER:
                msg = ThemeManager.getString(R.string.cmac_his_type_timer);
                break;
            case SF_HIS_TYPE_RMT:
                msg = ThemeManager.getString(R.string.cmac_his_type_rmt);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * 获取历史类型
     */
    private byte getHisType(byte devData) {
        // Example: 0xB3 is widened to 0xFFFFFFB3; shifting right by 5 and masking with 0x07 gives
        // 5, the low-battery type.
        return (byte) ((devData >> 5) & 0x07);
    }

    /**
     * 获取模式类型
     */
    private byte getModeFromType(byte devData) {
        // Example: 0xB3 gives mode 3.
        return (byte) (devData & 0x0F);
    }

    /**
     * 获取开关信息
     */
    private boolean isPowerOn(byte devData) {
        // Example: 0xB3 shifted by 4 has low bit 1, so the record is on.
        return ((devData >>> 4) & 0x01) != 0;
    }

    @Override
    public void setHandle(int handle) {
        super.setHandle(handle);
    }
}
