/*
 * Passes its type tables to DevType and returns a new PadMusicInfo each time device info is
 * created.
 */
package com.galmevo.padmusic.dev;

import com.galmevo.padmusic.data.PadMusicInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 背景音乐设备型号: 使用PadMusicInfo
 */
public class PadMusicDevType extends DevType {

    public PadMusicDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new PadMusicInfo();
    }
}
