package com.meituan.android.walle;

import android.content.Context;

/**
 * Stand-in for the Walle channel reader (no registry serves it). The real one reads the channel
 * written into the APK signing block; a build without one has no channel, so this returns null.
 */
public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
