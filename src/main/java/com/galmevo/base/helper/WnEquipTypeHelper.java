/*
 * Maps device subtypes and per-device equipment categories to drawable and string resource ids.
 * Subtype lookups use fixed switch tables that return 0 for any unlisted subtype. The equipment
 * category is stored in the external data dictionary under the device serial as a decimal string
 * from 1000 to 1099, and subtracting 1000 gives an index into parallel resource arrays.
 * OnDefaultEquipType reads and writes that dictionary value for one device handle. The helper
 * itself is a lazily created singleton.
 */
package com.galmevo.base.helper;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

/**
 * 设备类型助手类.
 *
 */
public final class WnEquipTypeHelper {
    /**
     * volatile is needed by the double-checked locking in getInstance, so that other threads never
     * see a partly built instance.
     */
    private static volatile WnEquipTypeHelper sInstance = null;

    /**
     * 设备类型：无
     */
    public static final byte DEV_TYPE_NONE = 0;
    /**
     * 设备类型：插座
     */
    public static final byte DEV_TYPE_WN = 2;
    /**
     * 设备类型：墙插
     */
    public static final byte DEV_TYPE_QC = 3;
    /** 设备类型：转换器 */
    public static final byte DEV_TYPE_ZH = 4;
    /** 设备类型：排插 */
    public static final byte DEV_TYPE_PC = 5;
    /** 设备类型：空调 */
    public static final byte DEV_TYPE_KT = 6;
    /**
     * 设备字典字段范围：1000-1099
     */
    public static final int DICT_INDEX_EPLUG_START = 1000;
    /**
     * Inclusive bounds: a dictionary value of 1000 maps to index 0, and 1099 would map to index
     * 99.
     */
    public static final int DICT_INDEX_EPLUG_END = 1099;

    private WnEquipTypeHelper() {}

    public static WnEquipTypeHelper getInstance() {
        if(sInstance == null) {
            synchronized (WnEquipTypeHelper.class) {
                if(sInstance == null) {
                    sInstance = new WnEquipTypeHelper();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Indexed by category, that is dictionary value minus 1000; the last entry is the default used
     * by getDefEquipIconRid.
     */
    private int[] mEquipIcons =
        {
            R.drawable.bsvw_equip_type_yingshuiji,
            R.drawable.bsvw_equip_type_taideng,
            R.drawable.bsvw_equip_type_fengshan,
            R.drawable.bsvw_equip_type_reshuiqi,
            R.drawable.bsvw_equip_type_luyouqi,
            R.drawable.bsvw_equip_type_bingxiang,
            R.drawable.bsvw_equip_type_yingxiang,
            R.drawable.bsvw_equip_type_chazuo
        };

    /**
     * Seven entries, one fewer than mEquipIcons, so category index 7 resolves to 0 here.
     */
    private int[] mEquipDevIcons =
        {
            R.drawable.bsvw_equip_icon_yingshuiji,
            R.drawable.bsvw_equip_icon_taideng,
            R.drawable.bsvw_equip_icon_fengshan,
            R.drawable.bsvw_equip_icon_reshuiqi,
            R.drawable.bsvw_equip_icon_luyouqi,
            R.drawable.bsvw_equip_icon_bingxiang,
            R.drawable.bsvw_equip_icon_yingxiang
        };

    /**
     * Same length and order as mEquipDevIcons.
     */
    private int[] mEquipDevColorfulIcons =
        {
            R.drawable.bsvw_equip_icon_colorful_yingshuiji,
            R.drawable.bsvw_equip_icon_colorful_taideng,
            R.drawable.bsvw_equip_icon_colorful_fengshan,
            R.drawable.bsvw_equip_icon_colorful_reshuiqi,
            R.drawable.bsvw_equip_icon_colorful_luyouqi,
            R.drawable.bsvw_equip_icon_colorful_bingxiang,
            R.drawable.bsvw_equip_icon_colorful_yingxiang
        };

    /**
     * The last entry is returned by getEquipName, but getEquipDevNameRid never returns it.
     */
    private int[] mEquipNames =
        {
            R.string.bsvw_equip_type_yingshuiji,
            R.string.bsvw_equip_type_taideng,
            R.string.bsvw_equip_type_fengshan,
            R.string.bsvw_equip_type_reshuiqi,
            R.string.bsvw_equip_type_luyouqi,
            R.string.bsvw_equip_type_bingxiang,
            R.string.bsvw_equip_type_yingxiang,
            R.string.bsvw_equip_type_qita
        };

    /**
     * Only this table maps DEV_TYPE_WN; DEV_TYPE_NONE and unknown subtypes give 0 here and in the
     * three tables below.
     */
    public int getDevTypeIconRidInCtrlPage(int subtype) {
        int ret = 0;
        switch (subtype) {
            case WnEquipTypeHelper.DEV_TYPE_WN:
                ret = R.drawable.bsvw_equip_type_chazuo;
                break;
            case WnEquipTypeHelper.DEV_TYPE_QC:
                ret = R.drawable.bsvw_equip_type_qiangcha;
                break;
            case WnEquipTypeHelper.DEV_TYPE_ZH:
                ret = R.drawable.bsvw_equip_type_zhuanhuan;
                break;
            case WnEquipTypeHelper.DEV_TYPE_PC:
                ret = R.drawable.bsvw_equip_type_paicha;
                break;
            case WnEquipTypeHelper.DEV_TYPE_KT:
                ret = R.drawable.bsvw_equip_type_kongtiao;
                break;
            default:
                break;
        }
        return ret;
    }

    public int getDevTypeColorfulIconRid(int subtype) {
        int ret = 0;
        switch (subtype) {
            case WnEquipTypeHelper.DEV_TYPE_QC:
                ret = R.drawable.bsvw_equip_icon_colorful_qiangcha;
                break;
            case WnEquipTypeHelper.DEV_TYPE_ZH:
                ret = R.drawable.bsvw_equip_icon_colorful_zhuanhuan;
                break;
            case WnEquipTypeHelper.DEV_TYPE_PC:
                ret = R.drawable.bsvw_equip_icon_colorful_paicha;
                break;
            case WnEquipTypeHelper.DEV_TYPE_KT:
                ret = R.drawable.bsvw_equip_icon_colorful_kongtiao;
                break;
            default:
                break;
        }
        return ret;
    }

    public int getDevTypeIconRid(int subtype) {
        int ret = 0;
        switch (subtype) {
            case WnEquipTypeHelper.DEV_TYPE_QC:
                ret = R.drawable.bsvw_equip_icon_qiangcha;
                break;
            case WnEquipTypeHelper.DEV_TYPE_ZH:
                ret = R.drawable.bsvw_equip_icon_zhuanhuan;
                break;
            case WnEquipTypeHelper.DEV_TYPE_PC:
                ret = R.drawable.bsvw_equip_icon_paicha;
                break;
            case WnEquipTypeHelper.DEV_TYPE_KT:
                ret = R.drawable.bsvw_equip_icon_kongtiao;
                break;
            default:
                break;
        }
        return ret;
    }

    public int getDevTypeNameRid(int subtype) {
        int ret = 0;
        switch (subtype) {
            case WnEquipTypeHelper.DEV_TYPE_QC:
                ret = R.string.bsvw_dev_type_qiangcha;
                break;
            case WnEquipTypeHelper.DEV_TYPE_ZH:
                ret = R.string.bsvw_dev_type_zhuanhuan;
                break;
            case WnEquipTypeHelper.DEV_TYPE_PC:
                ret = R.string.bsvw_dev_type_paicha;
                break;
            case WnEquipTypeHelper.DEV_TYPE_KT:
                ret = R.string.bsvw_dev_type_kongtiao;
                break;
            default:
                break;
        }
        return ret;
    }

    public int getEquipTypeMax(){
        // Both arrays hold 8 entries, so this currently returns 8.
        return Math.min(mEquipIcons.length, mEquipNames.length);
    }

    @DrawableRes
    public int getDefEquipIconRid() {
        // Index 7, the last entry of mEquipIcons.
        return getEquipIconRid(mEquipIcons.length - 1);
    }

    @DrawableRes
    public int getEquipIconRid(int typeValue) {
        // Out-of-range indexes give 0 instead of an ArrayIndexOutOfBoundsException.
        if (typeValue >= 0 && typeValue < mEquipIcons.length) {
            return mEquipIcons[typeValue];
        } else {
            return 0;
        }
    }

    @DrawableRes
    private int getEquipDevIconRid(int typeValue) {
        if (typeValue >= 0 && typeValue < mEquipDevIcons.length) {
            return mEquipDevIcons[typeValue];
        } else {
            return 0;
        }
    }

    @DrawableRes
    private int getEquipColorfulDevIconRid(int typeValue) {
        if (typeValue >= 0 && typeValue < mEquipDevColorfulIcons.length) {
            return mEquipDevColorfulIcons[typeValue];
        } else {
            return 0;
        }
    }

    @DrawableRes
    public int getEquipDevIconRid(long devSn) {
        // For example, a dictionary value of "1003" gives index 3, which selects the fourth dev
        // icon.
        int index = getEquipNameIndex(devSn);
        if (index >= 0) {
            return getEquipDevIconRid(index);
        }
        return 0;
    }

    @DrawableRes
    public int getEquipColorfulDevIconRid(long devSn) {
        int index = getEquipNameIndex(devSn);
        if (index >= 0) {
            return getEquipColorfulDevIconRid(index);
        }
        return 0;
    }

    @DrawableRes
    public int getEquipIconRid(long devSn) {
        int index = getEquipNameIndex(devSn);
        if (index >= 0) {
            return getEquipIconRid(index);
        }
        return 0;
    }

    @StringRes
    public int getEquipDevNameRid(long devSn){
        int typeValue = getEquipNameIndex(devSn);
        // The upper bound is length - 1, so index 7 yields 0.
        if (typeValue >= 0 && typeValue < mEquipNames.length - 1) {
            return mEquipNames[typeValue];
        }
        return 0;
    }

    public String getEquipName(int typeValue) {
        if (typeValue >= 0 && typeValue < mEquipNames.length) {
            // The text is resolved through ThemeManager instead of returning the id, and an
            // invalid index gives an empty string.
            return ThemeManager.getString(mEquipNames[typeValue]);
        }

        return "";
    }

    @DrawableRes
    public int getEquipIcon(long devSn) {
        // Falls back to the last category icon when the device has no category in range.
        int ret = getEquipIconRid(devSn);
        if (ret == 0) {
            return  getDefEquipIconRid();
        }
        return ret;
    }

    /** 通过设备字典，查询设备分类 未识别到设备返回-1 */
    private int getEquipNameIndex(long devSn) {
        // The string is parsed to an int; any value outside 1000–1099 gives -1, for example 1100
        // gives -1 while 1000 gives 0.
        String string = ShareData.sExtDataManager.getDictValue(devSn);
        int value = SysUtils.Format.formatInt(string);
        if (value >= DICT_INDEX_EPLUG_START && value <= DICT_INDEX_EPLUG_END){
            return value - DICT_INDEX_EPLUG_START;
        }
        return -1;
    }

    /**
     * 设备小图标选择接口
     */
    public interface OnEquipTypeListener extends Serializable {
        /**
         * Returns the stored category index, or -1 when none is stored in range.
         */
        int getEquipTypeIndex();

        /**
         * Stores the given index as its dictionary value and returns the result of the dictionary
         * write.
         */
        int setEquipTypeIndex(int typeIndex);
    }

    /**
     * 默认的分类保存
     */
    public static class OnDefaultEquipType implements OnEquipTypeListener {
        /**
         * Handle used to look up the device once, in the constructor.
         */
        private int mHandle = 0;
        private long mDevSn;
        private int mResetNum;

        public OnDefaultEquipType(int handle) {
            mHandle = handle;
            BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
            // If no device matches the handle, mDevSn and mResetNum stay 0 and later reads and
            // writes use serial 0.
            if(dev != null) {
                mDevSn = dev.getSn();
                mResetNum = UiUtils.Dev.getDevResetNum(mHandle);
            }
        }

        @Override
        public int getEquipTypeIndex() {
            // Same decoding as getEquipNameIndex, but for this instance's serial.
            String string = ShareData.sExtDataManager.getDictValue(mDevSn);
            int value = SysUtils.Format.formatInt(string);
            if (value >= DICT_INDEX_EPLUG_START && value <= DICT_INDEX_EPLUG_END){
                return value - DICT_INDEX_EPLUG_START;
            }
            return -1;
        }

        @Override
        public int setEquipTypeIndex(int typeIndex) {
            // Adds 1000 back before storing, for example index 2 is stored as "1002", and passes
            // the reset number captured at construction.
            return  ShareData.sExtDataManager.setDictValue(mDevSn, String.valueOf(typeIndex + DICT_INDEX_EPLUG_START), mResetNum);
        }
    }
}
