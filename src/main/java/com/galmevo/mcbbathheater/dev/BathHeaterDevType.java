/*
 * Device type for bath heaters: carries the subtype and extension-type codes BathHeaterModule
 * registers and creates an empty McbBathHeaterInfo whenever the kit needs a record for such a
 * device.
 */
package com.galmevo.mcbbathheater.dev;

import com.galmevo.mcbbathheater.data.McbBathHeaterInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class BathHeaterDevType extends DevType{
    /** 智能浴霸 */
    public static final int SUBTYPE_BATH_HEATER = 0x1E;
    public static final int EXTTYPE_BATH_HEATER = 0xE4;
    /** BLD 浴霸 */
    public static final int SUBTYPE_BLD_BATH_HEATER = 0x9E;
    public static final int EXTTYPE_BLD_BATH_HEATER = 0x06;

    public BathHeaterDevType(int[] vss, int[][] exts) {
        super(vss, exts);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbBathHeaterInfo();
    }
}
