/*
 * Holds a device's wireless networking status as public fields: support flags, a home id, whether
 * it acts as master or slave (the STAT_ constants), and a time-sync flag, exposed through
 * read-only getters.
 */
package com.galmevo.mcbgw.data;

public class ClibMcbSdlStat implements Cloneable {

    public static final byte STAT_SLAVE = (byte)0x00;
    public static final byte STAT_MASTER = (byte)0x01;

    public boolean mSupportSDL;            // 是否支持无线组网
    public boolean mSupportMaster;         // 是否支持主控
    public int mHomeId;                    // 家庭ID
    public byte mStat;                     // 是否主控 STAT_MASTER / STAT_SLAVE
    public boolean mIsSyncTime;            // 是否正在同步时间

    /**
     * Names the five fields in declaration order.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mSupportSDL",
                "mSupportMaster",
                "mHomeId",
                "mStat",
                "mIsSyncTime"
        };
    }

    public boolean isSupportSDL() {
        return mSupportSDL;
    }

    public boolean isSupportMaster() {
        return mSupportMaster;
    }

    public int getHomeId() {
        return mHomeId;
    }

    public byte getStat() {
        return mStat;
    }

    public boolean isSyncTime() {
        return mIsSyncTime;
    }

    @Override
    protected ClibMcbSdlStat clone() throws CloneNotSupportedException {
        // Every field is a primitive, so the field copy from super.clone fully separates the
        // clone. Because the method is protected, only code in this package or in a subclass can
        // call it.
        ClibMcbSdlStat ret = (ClibMcbSdlStat)super.clone();
        return ret;
    }
}
