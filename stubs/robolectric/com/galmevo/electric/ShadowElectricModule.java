/*
 * Sends each electricity native to SimElectric and, when the class loads, registers
 * SimElectric.fillInfo as a SimModel filler; each price setter passes -1 for the two prices it
 * leaves alone.
 */
package com.galmevo.electric;

import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the electricity natives, over
 * com.galmevo.electric.SimElectric, which also fills the devices' ElectricInfo.
 */
@Implements(ElectricModule.class)
public class ShadowElectricModule {
    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                return SimElectric.fillInfo(dev, data);
            }
        });
    }

    @Implementation
    protected static int jniCommUdpRefreshElecInfo(int sid) {
        return SimElectric.refresh(sid);
    }

    @Implementation
    protected static int jniCommUdpClearElecStatInfo(int sid, int index) {
        return SimElectric.clearPeriod(sid);
    }

    @Implementation
    protected static int jniCommUdpSetElecAdjust(int sid, short value) {
        return SimElectric.setAdjust(sid, value);
    }

    @Implementation
    protected static int jniCommUdpSetFlatPrice(int sid, int price) {
        return SimElectric.setPrices(sid, -1, -1, price);
    }

    @Implementation
    protected static int jniCommUdpSetPeakPrice(int sid, int price) {
        return SimElectric.setPrices(sid, price, -1, -1);
    }

    @Implementation
    protected static int jniCommUdpSetPeakTime(int sid, short beginMinute, short duration) {
        return SimElectric.setPeak(sid, beginMinute, duration);
    }

    @Implementation
    protected static int jniCommUdpSetValleyPrice(int sid, int price) {
        return SimElectric.setPrices(sid, -1, price, -1);
    }

    @Implementation
    protected static int jniCommUdpSetValleyTime(int sid, short beginMinute, short duration) {
        return SimElectric.setValley(sid, beginMinute, duration);
    }
}
