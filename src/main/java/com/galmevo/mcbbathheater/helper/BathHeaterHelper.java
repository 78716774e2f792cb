/*
 * Builds the rows of the bath heater function grid from a ClibBathHeaterStat snapshot, and answers
 * small questions about that snapshot: whether it is heating, at what level, and whether a room
 * temperature is in range. getModeItemFunc picks between the base list and the advanced list by
 * the stat's mode. Each list has six rows. Both fall back to closed-icon rows that are not
 * selected and have no click listener when the stat is null. One shared instance is created lazily
 * through getInstance. It keeps no per-device state, and every row label is read through the
 * application context held in ShareData.
 */
package com.galmevo.mcbbathheater.helper;

import android.support.annotation.StringRes;

import com.galmevo.mcbbathheater.R;
import com.galmevo.mcbbathheater.data.ClibBathHeaterStat;
import com.galmevo.mcbbathheater.ui.BthhFuncHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * 浴霸帮助类
 */

public final class BathHeaterHelper {

    /**
     * The single shared instance, null until the first getInstance call creates it under the class
     * lock.
     */
    private static BathHeaterHelper _instance ;

    /**
     * Values compared against stat.mMode; only BATH_ADV selects the advanced list, and any other
     * mode value falls through to the base list.
     */
    public static final int BATH_BASE   = 0x00;
    public static final int BATH_ADV    = 0x01;

    /**
     * Heat levels returned by getHeatStatus, derived from the two heat channels mHeat1 and mHeat2.
     */
    public static final int HEAT_OFF    = 0x00;
    public static final int HEAT_WEAK   = 0x01;
    public static final int HEAT_STRO   = 0x02;

    private BathHeaterHelper () {

    }

    public static BathHeaterHelper getInstance() {
        // The outer null check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (null == _instance) {
            synchronized (BathHeaterHelper.class) {
                if (null == _instance) {
                    _instance = new BathHeaterHelper();
                }
            }
        }
        return _instance;
    }


    /**
     * 获取字符串资源
     */
    private String getString(@StringRes int resId) {
        // ShareData.sAppContext must be set before any list is built, because every row label is
        // resolved here.
        return ShareData.sAppContext.getString(resId);
    }


    /**
     * 获取基础模式功能列表数据
     */
    public List<BthhFuncHolderData> getBaseModeFunc(ClibBathHeaterStat stat,
                                         IItemClickListener<BthhFuncHolderData> listener) {
        // Rows come out in a fixed order: light, wind, gas, heat pass 1, heat pass 2, auto power.
        // The control fragment matches taps by these label strings, so a changed label here must
        // also change there.
        List<BthhFuncHolderData> datas = new ArrayList<>();

        // With no stat, the same six labels are returned with closed icons, open flag false and no
        // listener attached, so taps on them reach no handler.
        if(null == stat) {
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_light_close,
                    getString(R.string.bthh_bath_heater_light), false));

            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_wind_close,
                    getString(R.string.bthh_bath_heater_wind), false));

            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_gas,
                    getString(R.string.bthh_bath_heater_gas), false));

            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_heat_close,
                    getString(R.string.bthh_bath_heater_hot_pass1), false));

            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_heat_close,
                    getString(R.string.bthh_bath_heater_hot_pass2), false));

            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_auto_power,
                    getString(R.string.bthh_bath_heater_auto_power), false));
            return datas;
        }

        datas.add(new BthhFuncHolderData(
                stat.mLight ? R.drawable.bthh_bath_light_open :R.drawable.bthh_bath_light_close,
                getString(R.string.bthh_bath_heater_light), stat.mLight, listener));

        datas.add(new BthhFuncHolderData(
                stat.mWind ? R.drawable.bthh_bath_wind_open : R.drawable.bthh_bath_wind_close,
                getString(R.string.bthh_bath_heater_wind), stat.mWind, listener));

        // The gas row uses the same drawable whether or not gas is enabled; only its open flag
        // follows mGasEnable.
        datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_gas,
                getString(R.string.bthh_bath_heater_gas), stat.mGasEnable, listener));

        datas.add(new BthhFuncHolderData(
                stat.mHeat1 ? R.drawable.bthh_bath_heat_open :R.drawable.bthh_bath_heat_close,
                getString(R.string.bthh_bath_heater_hot_pass1), stat.mHeat1, listener));

        datas.add(new BthhFuncHolderData(
                stat.mHeat2 ? R.drawable.bthh_bath_heat_open :R.drawable.bthh_bath_heat_close,
                getString(R.string.bthh_bath_heater_hot_pass2), stat.mHeat2, listener));

        datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_auto_power,
                getString(R.string.bthh_bath_heater_auto_power), stat.mSmartWait, listener));

        return datas;
    }


    /**
     * 获取高级模式功能列表数据
     */
    public List<BthhFuncHolderData> getAdvModeFunc(ClibBathHeaterStat stat,
                                         IItemClickListener<BthhFuncHolderData> listener) {
        // The advanced order differs: a single combined heat row in third place, then gas, auto
        // shower and auto power, with no separate rows per heat channel.
        List<BthhFuncHolderData> datas = new ArrayList<>();

        if(null == stat) {
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_light_close,
                    getString(R.string.bthh_bath_heater_light), false));

            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_wind_close,
                    getString(R.string.bthh_bath_heater_wind), false));

            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_heat_close,
                    getString(R.string.bthh_bath_heater_hot), false));

            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_gas,
                    getString(R.string.bthh_bath_heater_gas), false));

            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_auto_shower_close,
                    getString(R.string.bthh_bath_heater_auto_shower), false));

            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_auto_power,
                    getString(R.string.bthh_bath_heater_auto_power), false));
            return datas;
        }

        datas.add(new BthhFuncHolderData(
                stat.mLight ? R.drawable.bthh_bath_light_open :R.drawable.bthh_bath_light_close,
                getString(R.string.bthh_bath_heater_light), stat.mLight, listener));

        datas.add(new BthhFuncHolderData(
                stat.mWind ? R.drawable.bthh_bath_wind_open : R.drawable.bthh_bath_wind_close,
                getString(R.string.bthh_bath_heater_wind), stat.mWind, listener));

        // Example: mHeat1 and mHeat2 both true give the hot_q label; only mHeat1 true fails this
        // test but passes isHeat and gives hot_r; both false give hot with the closed icon. In all
        // three cases the row's open flag is isHeat(stat).
        if (stat.mHeat1 && stat.mHeat2) {
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_heat_open,
                    getString(R.string.bthh_bath_heater_hot_q), isHeat(stat), listener));
        }else if (isHeat(stat)) {
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_heat_open,
                    getString(R.string.bthh_bath_heater_hot_r), isHeat(stat), listener));
        }else {
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_heat_close,
                    getString(R.string.bthh_bath_heater_hot), isHeat(stat), listener));
        }

        datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_gas,
                getString(R.string.bthh_bath_heater_gas), stat.mGasEnable, listener));

        datas.add(new BthhFuncHolderData(
                stat.mAutoBath ? R.drawable.bthh_bath_auto_shower_open :R.drawable.bthh_bath_auto_shower_close,
                getString(R.string.bthh_bath_heater_auto_shower), stat.mAutoBath, listener));

        datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_auto_power ,
                getString(R.string.bthh_bath_heater_auto_power ), stat.mSmartWait, listener));

        return datas;
    }

    public List<BthhFuncHolderData> getModeItemFunc(ClibBathHeaterStat stat,
                                                    IItemClickListener<BthhFuncHolderData> listener) {
        // A null stat or any mode other than BATH_ADV goes to the base list, which handles null
        // itself.
        if(null != stat && stat.mMode == BATH_ADV) {
            return getAdvModeFunc(stat, listener);
        }
        return getBaseModeFunc(stat, listener);
    }

    /**
     * 浴霸是否在加热
     */
    public boolean isHeat(ClibBathHeaterStat stat) {
        // A null stat counts as not heating; otherwise either channel being on is enough.
        return (null != stat) ? stat.mHeat1 || stat.mHeat2 : false;
    }

    /**
     * 浴霸当前加热状态
     * @return 0x00：关闭，0x01：弱开，0x02：强开
     */
    public int getHeatStatus(ClibBathHeaterStat stat) {
        // Both channels on gives strong, exactly one gives weak, none or a null stat gives off;
        // for example mHeat1 false and mHeat2 true returns HEAT_WEAK.
        if(null != stat) {
            if (stat.mHeat1 && stat.mHeat2) {
                return HEAT_STRO;
            }else if (stat.mHeat1 || stat.mHeat2) {
                return HEAT_WEAK;
            }
        }
        return HEAT_OFF;
    }

    /**
     * 室内温度是否有效
     * @return 室内温度在 (-20, 60] 之间有效
     */
    public boolean roomTempEffect(byte inTemp) {
        // The compare is on the signed byte value: -20 returns false, -19 true, 60 true and 61
        // false.
        return inTemp > -20 && inTemp <= 60;
    }
}
