/*
 * Converts bolt history records into description text, a background color and list-row data,
 * choosing the output from the record's mType and mValue. Types 0 (door state), 3 (battery) and 4
 * (lock) are handled here, and other types are passed to CommMcbHisRecdParser. Lock rows name what
 * triggered the action from mExType. For remote controllers, the name is looked up on the slave
 * device found through mHandle. checkHisItem admits only types 0, 1, 3 and 4 to the base check.
 */
package com.galmevo.bolt.impl;

import android.text.SpannableString;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bolt.R;
import com.galmevo.bolt.data.ClibBoltController;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbBoltHisRecdParser extends CommMcbHisRecdParser {
    /**
     * Battery extension types. Lock-source extension types reuse the values 1 and 2; mType decides
     * which set applies.
     */
    private static final byte EX_TYPE_POWER_LOW = 1;
    private static final byte EX_TYPE_POWER_EMPTY = 2;

    private static final byte EX_TYPE_LOCK_APP = 1; //APP锁门
    private static final byte EX_TYPE_LOCK_REMOTER = 2; //遥控器锁门
    private static final byte EX_TYPE_LOCK_MANUAL = 3; //人工锁门
    private static final byte EX_TYPE_LOCK_WIFI = 4; //wifi锁响应
    private static final byte EX_TYPE_LOCK_SYSTEM = 5; //系统锁定
    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        // Stays empty for a door or lock record whose value is neither 0 nor 1.
        String result = "";
        int type = item.mType;
        switch (type) {
            case 0: // 门状态
                if(item.mValue == 1) {
                    result = ThemeManager.getString(R.string.bolt_door_open);
                } else if(item.mValue == 0) {
                    result = ThemeManager.getString(R.string.bolt_door_close);
                }
                break;
            case 4: // 门锁
                StringBuilder desc = new StringBuilder();
                if(item.mValue == 1) {
                    // 当为开状态时，锁标志为开
                    desc.append(ThemeManager.getString(R.string.bolt_lock_on));
                } else if(item.mValue == 0) {
                    desc.append(ThemeManager.getString(R.string.bolt_lock_off));
                }
                result = desc.toString();
                break;
            default:
                result = super.parseHisItemDesc(item);
                break;
        }
        return result;
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem item) {
        // Yellow is the fallback, so door or lock records with other values keep it. Battery
        // records are always rose red, whatever their value.
        int color = ThemeManager.getColor(R.color.bolt_his_yellow);
        int type = item.mType;
        switch (type) {
            case 0: // 门状态
                if (item.mValue == 1) {
                    color = ThemeManager.getColor(R.color.bolt_his_light_red);
                } else if (item.mValue == 0) {
                    color = ThemeManager.getColor(R.color.bolt_his_light_blue);
                }
                break;
            case 4: // 门锁
                if (item.mValue == 1) {
                    // 当为开状态时，锁标志为开
                    color = ThemeManager.getColor(R.color.bolt_his_deep_red);
                } else if (item.mValue == 0) {
                    color = ThemeManager.getColor(R.color.bolt_his_yellow);
                }
                break;
            case 3: // 电量
                color = ThemeManager.getColor(R.color.bolt_his_rose_red);
                break;
            default:
                color = super.getBgColor(item);
                break;
        }
        return color;
    }

    /**
     * 使用列表排版方式。
     * @param item 历史记录项
     * @return 列表显示数据
     */
    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        // A battery record with an unknown extension type is handed entirely to the base parser. A
        // door record with another value keeps only its timestamp. Any type not listed yields
        // null.
        HisRecordLvItemData itemData = null;
        switch (item.mType) {
            case 3: // 电量
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_power);
                if(item.mExType == EX_TYPE_POWER_LOW) {
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.ORANGE);
                    // mExValue is substituted into the localized format string.
                    String lower = SysUtils.Text.format(ThemeManager.getString(R.string.bolt_low_battery), item.mExValue);
                    itemData.itemDesc = new SpannableString(lower);
                } else if(item.mExType == EX_TYPE_POWER_EMPTY) {
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BROWN);
                    String empty = SysUtils.Text.format(ThemeManager.getString(R.string.bolt_lower_battery), item.mExValue);
                    itemData.itemDesc = new SpannableString(empty);
                } else {
                    itemData = super.parseHisItemLv(item);
                }
                break;
            case 0: // 门状态
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                if(item.mValue == 1) {
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.LIGHT_RED);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.bolt_open_door));
                } else if(item.mValue == 0) {
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_off);
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.bolt_close_door));
                }
                break;
            case 4: // 门锁
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                // The description is a source prefix followed by the action. For example, mExType
                // 2 with mExValue 3 and an unknown controller gives the remote-controller string
                // plus "3", then the open-lock text. An unknown mExType adds no prefix.
                StringBuilder descBuilder = new StringBuilder();
                if (item.mExType == EX_TYPE_LOCK_APP) { //APP
                    descBuilder.append(ThemeManager.getString(R.string.bolt_hisrecd_app));
                } else if (item.mExType == EX_TYPE_LOCK_REMOTER) { //遥控器
                    descBuilder.append(getControllerName(item.mExValue));
                } else if (item.mExType == EX_TYPE_LOCK_MANUAL) { //人工
                    descBuilder.append(ThemeManager.getString(R.string.bolt_hisrecd_manual));
                } else if (item.mExType == EX_TYPE_LOCK_SYSTEM) { //系统
                    descBuilder.append(ThemeManager.getString(R.string.bolt_hisrecd_system));
                } else if (item.mExType == EX_TYPE_LOCK_WIFI) { //wifi
                    descBuilder.append(ThemeManager.getString(R.string.bolt_hisrecd_wifi));
                }
                if(item.mValue == 1) {
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.RED);
                    descBuilder.append(ThemeManager.getString(R.string.bolt_open_lock));
                } else if(item.mValue == 0) {
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_off);
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.VIOLET);
                    descBuilder.append(ThemeManager.getString(R.string.bolt_close_lock));
                }
                itemData.itemDesc = new SpannableString(descBuilder);
                break;
            case 1:
                itemData = super.parseHisItemLv(item);
                break;
            default:
                itemData = null;
                break;
        }
        return itemData;
    }

    /** 通过遥控器ID获取遥控器名字，找不到时返回默认名字加ID */
    private String getControllerName(int controllerId) {
        String nickName = null;
        // A handle of 0 skips the lookup. The loop does not break, so the last controller matching
        // the ID wins. A missing or empty name falls back to the prefix plus the ID.
        BaseDev dev = mHandle != 0 ? UiShareData.sApiFactory.getDev(mHandle) : null;
        if (dev instanceof McbBoltSlave) {
            ClibBoltController[] controllers = ((McbBoltSlave) dev).getControllers();
            if (!SysUtils.Arrays.isEmpty(controllers)) {
                for (ClibBoltController controller : controllers) {
                    if (controller != null && controller.getId() == controllerId) {
                        nickName = controller.getShowName();
                    }
                }
            }
        }
        if (SysUtils.Text.isEmpty(nickName)) {
            String prefix = ThemeManager.getString(R.string.bolt_remote_controller);
            nickName = prefix + controllerId;
        }
        return nickName;
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        // Every other type returns null without calling the base check.
        switch (item.mType) {
            case 0:
            case 1:
            case 3:
            case 4:
                return super.checkHisItem(item);
            default:
                return null;
        }
    }
}
