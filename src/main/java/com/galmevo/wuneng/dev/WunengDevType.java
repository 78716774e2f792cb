/*
 * Holds the extended type and subtype codes used for this device family, plus a DevType whose
 * factory returns a new WunengInfo on every call. The codes and the etypes and subtypes arrays are
 * handed to the base class unchanged. How they are matched to devices is left to the base class.
 */
package com.galmevo.wuneng.dev;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;
import com.galmevo.wuneng.data.WunengInfo;

public class WunengDevType extends DevType {
    public final static int EXTTYPE_WUNENG_NORMAL = 1;
    public final static int EXTTYPE_WUNENG_USB = 2;
    public final static int EXTTYPE_WUNENG_JNB_3 = 3;
    public final static int EXTTYPE_WUNENG_DRIP = 4;
    public final static int EXTTYPE_WUNENG_JNB_7 = 7;
    public final static int EXTTYPE_WUNENG_JNB_8 = 8;
    public final static int EXTTYPE_WUNENG_JNB_9 = 9;
    public final static int ETYPE_IJ_EB_F1 = 20;

    public final static int EXTTYPE_WUNENG_86 = 19;

    public final static int SUBTYPE_WUNENG_101 = 21;
    public final static int SUBTYPE_WUNENG_102 = 22;

    public static final int EXTTYPE_WUNENG_S10 = 23;

    public static final int ETYPE_IJ_EB_S8 = 32;

    public WunengDevType(int[] etypes, int[][] subtypes) {
        super(etypes, subtypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new WunengInfo();
    }

}
