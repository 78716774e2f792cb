/*
 * Group device for the "mcb.irrt" branch that fans each air-conditioner control call out to its
 * member slaves. Every setter fetches the list from BranchDev, skips a null list and any entry
 * that is not a McbIrrtSlave, and calls the same setter on each remaining slave. Per-device result
 * codes are discarded, so each method returns 0 even when some slave calls fail.
 */
package com.galmevo.irrt.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.irrt.R;

import java.util.List;

public class McbIrrtBranch extends BranchDev<McbIrrtSlave>
        implements AcCtrlInterface {

    @Override
    public int getIconRid() {
        return R.drawable.irrt_ic_dev_group;
    }

    @Override
    public int setPower(boolean onoff) {
        List<McbIrrtSlave> devs = getDevList();
        if (devs != null) {
            // The list is walked as plain objects with an instanceof check, so an entry of another
            // type is skipped instead of causing a cast failure.
            for (Object obj : devs) {
                if (obj instanceof McbIrrtSlave) {
                    McbIrrtSlave curDev = (McbIrrtSlave) obj;
                    curDev.setPower(onoff);
                }
            }
        }
        // Returned whether the list was null or empty, or whether any slave call failed.
        return 0;
    }

    @Override
    public int setMode(byte mode) {
        List<McbIrrtSlave> devs = getDevList();
        if (devs != null) {
            for (Object obj : devs) {
                if (obj instanceof McbIrrtSlave) {
                    McbIrrtSlave curDev = (McbIrrtSlave) obj;
                    curDev.setMode(mode);
                }
            }
        }
        return 0;
    }

    @Override
    public int setTemp(byte temp) {
        List<McbIrrtSlave> devs = getDevList();
        if (devs != null) {
            for (Object obj : devs) {
                if (obj instanceof McbIrrtSlave) {
                    McbIrrtSlave curDev = (McbIrrtSlave) obj;
                    curDev.setTemp(temp);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWind(byte wind) {
        List<McbIrrtSlave> devs = getDevList();
        if (devs != null) {
            for (Object obj : devs) {
                if (obj instanceof McbIrrtSlave) {
                    McbIrrtSlave curDev = (McbIrrtSlave) obj;
                    curDev.setWind(wind);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWindDirect(byte direct) {
        List<McbIrrtSlave> devs = getDevList();
        if (devs != null) {
            for (Object obj : devs) {
                if (obj instanceof McbIrrtSlave) {
                    McbIrrtSlave curDev = (McbIrrtSlave) obj;
                    curDev.setWindDirect(direct);
                }
            }
        }
        return 0;
    }
}
