package com.galmevo.mcbbldirt.data;

import com.galmevo.irrt.SimIr;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibIrtChannelData;
import com.galmevo.wukit.data.ClibIrtChannelInfo;
import com.galmevo.wukit.data.ClibIrtChannelItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native device library (tests only): the BLD IR repeater's TV channel natives,
 * over the repeater's state in ShadowMcbBldIrtInfo. A remote keeps up to {@link #MAX_CHANNELS}
 * channels (a name of 1-32 bytes, a number 0-999); a new one gets the next free id. A channel is
 * sent by a remote that has its code. The delay between a channel's keys is kept in 10 ms units,
 * 100-900 ms.
 */
@Implements(ClibIrtChannelInfo.class)
public class ShadowClibIrtChannelInfo {
    /** channels a remote keeps */
    static final int MAX_CHANNELS = 32;
    private static final int MAX_NAME_BYTES = 32;

    /** Keeps a remote's whole channel list (the remote it is bound to). */
    @Implementation
    protected static int jniConfigChannelList2Dev(int handle, String name, ClibIrtChannelData data) {
        return SimIr.command(handle, dev -> {
            ShadowMcbBldIrtInfo.Remote remote = data == null ? null
                    : ShadowMcbBldIrtInfo.remote(ShadowMcbBldIrtInfo.state(dev), data.mBindRemoteId);
            if (remote == null) {
                return Clib.RS_NOT_FOUND;
            }
            ClibIrtChannelItem[] items = data.mItems != null ? data.mItems : new ClibIrtChannelItem[0];
            if (items.length > MAX_CHANNELS) {
                return Clib.RS_DATA_TOO_BIG;
            }
            List<ClibIrtChannelItem> kept = new ArrayList<>();
            for (ClibIrtChannelItem item : items) {
                if (item.mName == null || item.mName.isEmpty()
                        || item.mName.getBytes(StandardCharsets.UTF_8).length > MAX_NAME_BYTES
                        || item.mValue < 0 || item.mValue > 999) {
                    return Clib.RS_INVALID_PARAM;
                }
                kept.add(ShadowMcbBldIrtInfo.copy(item));
            }
            for (ClibIrtChannelItem item : kept) {
                for (byte id = 1; item.mId == 0; id++) {
                    boolean used = false;
                    for (ClibIrtChannelItem other : kept) {
                        used |= other.mId == id;
                    }
                    if (!used) {
                        item.mId = id;
                    }
                }
            }
            remote.mChannels.clear();
            remote.mChannels.addAll(kept);
            return Clib.RS_OK;
        });
    }

    /** Sends a channel number with a remote (the app passes the remote's id). */
    @Implementation
    protected static int jniCtrlIrtChannel(int handle, byte devId, short value) {
        return SimIr.command(handle, dev -> {
            ShadowMcbBldIrtInfo.Remote remote = ShadowMcbBldIrtInfo.remote(ShadowMcbBldIrtInfo.state(dev), devId);
            if (remote == null) {
                return Clib.RS_NOT_FOUND;
            }
            if (remote.mCode == 0) {
                return Clib.RS_IR_HAVE_NO_MATCH;
            }
            remote.mLastChannel = value;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniDelayIrtChannel(int handle, byte delay) {
        return SimIr.command(handle, dev -> {
            if (delay < 10 || delay > 90) {
                return Clib.RS_INVALID_PARAM;
            }
            ShadowMcbBldIrtInfo.state(dev).mChannelDelay = delay;
            return Clib.RS_OK;
        });
    }
}
