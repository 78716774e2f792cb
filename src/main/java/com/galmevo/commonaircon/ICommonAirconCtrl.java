package com.galmevo.commonaircon;

import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;

import java.util.List;

/**
 * An air conditioner with the shared settings: smart comfort temperature, temperature curve,
 * child lock, room temperature and humidity.
 */
public interface ICommonAirconCtrl {

    /**
     * A mode offered in the smart temperature and curve pages.
     */
    class ACSmartMode {
        public String modeDesc;
        public byte modeValue;

        public ACSmartMode(String modeDesc, byte modeValue) {
            this.modeDesc = modeDesc;
            this.modeValue = modeValue;
        }
    }

    /**
     * @return 0 when the request was sent
     */
    int ctrlSmartTemp(ClibCmacSCT sct);

    int ctrlSmartCurve(ClibCmacSTC stc);

    /**
     * @param mode 0 off, else the lock mode
     */
    int ctrlChildLock(byte mode);

    float getRoomTemp();

    int getRoomHum();

    /**
     * @return the shared settings, null while unknown
     */
    ClibCmacInfo getCmacInfo();

    /**
     * @param isForDisplay whether the list is shown to pick from (else all modes the device has)
     */
    List<ACSmartMode> getModeDesc(boolean isForDisplay);

    float getMaxTemp();

    float getMinTemp();

    byte getStandbyMode();

    /**
     * @return whether the pages show the mode toggle
     */
    boolean isTgbShowMode();
}
