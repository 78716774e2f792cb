/*
 * Wraps a probed LAN device so that found devices compare, hash and print by serial number.
 */
package com.galmevo.wukit.smartconfig.search;

import android.support.annotation.NonNull;

import com.galmevo.wukit.data.ProbeDevInfo;

/**
 * 搜索到的局域网设备
 */
public class FoundLanDev {
    private ProbeDevInfo mLanDevInfo;

    public FoundLanDev(@NonNull ProbeDevInfo lanDevInfo) {
        mLanDevInfo = lanDevInfo;
    }

    public long getSn() {
        return mLanDevInfo.getSn();
    }

    public boolean isSupportType() {
        return mLanDevInfo.isSupport();
    }

    @Override
    public String toString() {
        // Prints empty type fields when the probe info has no digest.
        return "sn=" + getSn() +
                " subType=" + (mLanDevInfo.mDigest != null ? mLanDevInfo.mDigest.mSubtype : "")
                + " extType=" + (mLanDevInfo.mDigest != null ? mLanDevInfo.mDigest.mExttype : "");
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FoundLanDev) {
            FoundLanDev dev = (FoundLanDev) o;
            // Equality looks only at the serial number, so two probes of one device are equal.
            return dev.getSn() == getSn();
        }

        return false;
    }

    @Override
    public int hashCode() {
        long sn = getSn();
        // Folds the 64-bit serial into 32 bits, matching equals; e.g. sn 0x100000002 gives 1 ^ 2 =
        // 3.
        return (int) (sn ^ (sn >>> 32));
    }
}
