/*
 * Holds a magic light's data and picks which device object wraps it, through a static generator
 * that can be replaced. createDevInterface passes this info to the current generator. The default
 * generator reads the digest's ext type and builds either a MagicLightDev or a LedeLightDev.
 */
package com.galmevo.ledelight.data;

import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.dev.MagicLightDev;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class MagicLightInfo extends LedeLightInfo {
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface infoIf) {
            DevInterface devIf;
            MagicLightInfo magicLightInfo = (MagicLightInfo) infoIf;
            ClibDevDigest digest = magicLightInfo.getDigest();
            // A missing digest counts as ext type 0 and so gets a LedeLightDev; ext type 3 also
            // gets a LedeLightDev.
            int exttype = digest != null ? digest.getExttype() : 0;
            // ext types 2 and 4 are magic lights
            if (exttype == 2
                    || exttype == 4) {
                devIf = new MagicLightDev(magicLightInfo);
            } else {
                devIf = new LedeLightDev(magicLightInfo);
            }
            return devIf;
        }
    };

    /**
     * Replaces the generator for every instance from then on, because createDevInterface reads
     * this static field on each call.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    public static String[] memberSequence() {
        return new String[]{"mDigest", "mCommonInfo", "mLedeLight", "mTimerInfo"};
    }

    @Override
    public MagicLightInfo clone() {
        return (MagicLightInfo) super.clone();
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
