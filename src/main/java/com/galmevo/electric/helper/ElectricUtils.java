package com.galmevo.electric.helper;

import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.data.ClibElecDayPeriod;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * Texts of the electricity pages.
 */
public class ElectricUtils {

    /**
     * The peak or valley period as start and end time, e.g. begin 1320 and 480 minutes give
     * 22:00 to 06:00; "" while the device has no figures.
     */
    public static String getPeakValleyDesc(ElectricDev dev, boolean isPeak) {
        ElectricInfo info = dev == null ? null : dev.getElectricInterface();
        ClibElecDayPeriod period = info == null ? null : (isPeak ? info.getPeak() : info.getValley());
        if (period == null) {
            return "";
        }
        int begin = period.getBeginMinute();
        int finish = period.getFinishMinute();
        return BsLogicUtils.Business.formatPeriodTime(begin / 60 % 24, begin % 60, finish / 60 % 24, finish % 60);
    }
}
