package com.galmevo.wuneng.dev;

import com.galmevo.decouple.wn86.Wn86BoxDev;

/**
 * Power control of a Wi-Fi plug, or of a group of them. It is a Wn86BoxDev so that the 86-box
 * group ("branch.Wn86BoxDev") can switch its members.
 */
public interface IWunengCtrl extends Wn86BoxDev {
    /**
     * @return 0 on success, else an error code
     */
    @Override
    int ctrlPower(boolean on);

    @Override
    boolean isPowerOn();
}
