package com.galmevo.electric;

import com.galmevo.electric.data.ElectricInfo;

/**
 * A device that measures its electricity use (the electricity tab and its pages).
 */
public interface ElectricDev {
    /**
     * @return the device's electricity figures, null while unknown
     */
    ElectricInfo getElectricInterface();

    /**
     * @return the commands on the figures (refresh, clear, peak/valley periods ...)
     */
    ElecCtrlInterface getElecCtrlInterface();

    boolean isSupportElectric();
}
