package com.galmevo.mcbbldirt.data;

import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.irrt.SimIr;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibIrtChannelData;
import com.galmevo.wukit.data.ClibIrtChannelInfo;
import com.galmevo.wukit.data.ClibIrtChannelItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native device library (tests only): the BLD IR repeater's remotes. The code
 * library comes from irrt/sim/appliances.txt: the brands of a category, and for a brand the code
 * sets to try; the code last tried is the one a remote created after the match uses. A remote
 * keeps its name, category, code and the keys learnt for it; a key of a remote is sent only if
 * the remote has a code or the key was learnt. Results come back as the library's events:
 * 2049 remote created/renamed, 2050 brand list, 2051 match data, 2052 key sent, 2041 waiting for
 * the remote, 2005 learn state. A remote also keeps its TV channels (ShadowClibIrtChannelInfo),
 * and the key and channel it last sent.
 */
@Implements(McbBldIrtInfo.class)
public class ShadowMcbBldIrtInfo {
    private static final String KEY = "bldirt";
    /** remotes a repeater holds */
    private static final int MAX_REMOTES = 16;
    /** delay until the user presses the key on the original remote while learning, ms */
    static final long LEARN_PRESS_MS = 1500;

    /** One remote of the repeater. */
    static final class Remote {
        byte mId;
        byte mCategory;
        String mName;
        int mCode;
        final Map<Byte, String> mKeys = new LinkedHashMap<>();
        final List<ClibIrtChannelItem> mChannels = new ArrayList<>();
        int mLastKey = -1;
        int mLastChannel = -1;
    }

    /** The remotes of one repeater and its match in progress. */
    static final class State {
        final List<Remote> mRemotes = new ArrayList<>();
        int mTriedCode;
        /** delay between a channel's keys, 10 ms units */
        byte mChannelDelay = 30;
    }

    // the library's brand query and match are not tied to a device
    private static int sCategory;
    private static String sBrand;

    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                if (!(data instanceof McbBldIrtInfo)) {
                    return false;
                }
                McbBldIrtInfo info = (McbBldIrtInfo) data;
                State state = state(dev);
                info.mSupportDuration = true;
                info.mChannelInfo = new ClibIrtChannelInfo();
                info.mChannelInfo.mSupportChannel = true;
                info.mChannelInfo.mChannelDelay = state.mChannelDelay;
                List<ClibIrtChannelData> channels = new ArrayList<>();
                info.mDevs = new ClibBldIrtDev[state.mRemotes.size()];
                for (int i = 0; i < info.mDevs.length; i++) {
                    Remote remote = state.mRemotes.get(i);
                    ClibBldIrtDev irtDev = new ClibBldIrtDev();
                    irtDev.mValid = true;
                    irtDev.mDevId = remote.mId;
                    irtDev.mCategoryId = remote.mCategory;
                    irtDev.mName = remote.mName;
                    List<ClibCmacIrKey> keys = new ArrayList<>();
                    for (Map.Entry<Byte, String> key : remote.mKeys.entrySet()) {
                        ClibCmacIrKey irKey = new ClibCmacIrKey();
                        irKey.mId = key.getKey();
                        irKey.mValid = true;
                        irKey.mKeyName = key.getValue();
                        keys.add(irKey);
                    }
                    irtDev.mKeys = keys.toArray(new ClibCmacIrKey[0]);
                    info.mDevs[i] = irtDev;
                    if (!remote.mChannels.isEmpty()) {
                        ClibIrtChannelData list = new ClibIrtChannelData();
                        list.mValid = true;
                        list.mListId = remote.mId;
                        list.mBindRemoteId = remote.mId;
                        list.mName = remote.mName;
                        list.mItems = new ClibIrtChannelItem[remote.mChannels.size()];
                        for (int c = 0; c < list.mItems.length; c++) {
                            list.mItems[c] = copy(remote.mChannels.get(c));
                        }
                        channels.add(list);
                    }
                }
                info.mChannelInfo.mChannels = channels.toArray(new ClibIrtChannelData[0]);
                return true;
            }
        });
    }

    static State state(SimDevice dev) {
        return dev.state(KEY, State::new);
    }

    static ClibIrtChannelItem copy(ClibIrtChannelItem item) {
        ClibIrtChannelItem copy = new ClibIrtChannelItem();
        copy.mId = item.mId;
        copy.mValue = item.mValue;
        copy.mName = item.mName;
        return copy;
    }

    /** The key a remote of the repeater last sent, -1 if none. */
    public static int lastKey(SimDevice dev, byte devId) {
        synchronized (SimModel.get()) {
            Remote remote = remote(state(dev), devId);
            return remote != null ? remote.mLastKey : -1;
        }
    }

    /** The channel a remote of the repeater last sent, -1 if none. */
    public static int lastChannel(SimDevice dev, byte devId) {
        synchronized (SimModel.get()) {
            Remote remote = remote(state(dev), devId);
            return remote != null ? remote.mLastChannel : -1;
        }
    }

    static Remote remote(State state, byte id) {
        for (Remote remote : state.mRemotes) {
            if (remote.mId == id) {
                return remote;
            }
        }
        return null;
    }

    private interface Change {
        int apply(SimDevice dev, State state);
    }

    private static int command(int handle, Change change) {
        return SimIr.command(handle, dev -> change.apply(dev, state(dev)));
    }

    @Implementation
    protected static int jniQueryBrandList(byte category) {
        sCategory = category;
        SimModel.get().post(2050, 0, 0);
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniGetBrandList(String brandData, ClibBldIrtBrands brandList) {
        brandList.mBrands = SimIr.brands(sCategory).toArray(new String[0]);
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniStartIrtMatch(byte categoryId, String ackData) {
        sCategory = categoryId;
        sBrand = ackData;
        SimModel.get().post(2051, 0, 0);
        return Clib.RS_OK;
    }

    /** One step: try the power key with each code set of the brand; the last code ends the match. */
    @Implementation
    protected static ClibBldIrtMatchItem[] jniGetMatchStep(String ack) {
        int[] codes = SimIr.codes(sCategory, sBrand);
        if (codes == null) {
            return null;
        }
        ClibBldIrtMatchItem item = new ClibBldIrtMatchItem();
        item.mMatchId = 1;
        item.mKeyId = 1;
        item.mTryItems = new ClibBldIrtTryItem[codes.length];
        for (int i = 0; i < codes.length; i++) {
            item.mTryItems[i] = new ClibBldIrtTryItem();
            item.mTryItems[i].mIrId = codes[i];
        }
        return new ClibBldIrtMatchItem[]{item};
    }

    /** Sends a key with a code set to try (the app passes category, code set and key). */
    @Implementation
    protected static int jniTryIrtKey(int localId, byte category, int irId, byte keyId) {
        return command(localId, (dev, state) -> {
            state.mTriedCode = irId;
            SimModel.get().post(2052, localId, 0);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCreateIrtDev(int localId, byte categoryId, String name) {
        return command(localId, (dev, state) -> {
            if (name == null || name.isEmpty()) {
                return Clib.RS_INVALID_PARAM;
            }
            if (state.mRemotes.size() >= MAX_REMOTES) {
                return Clib.RS_DATA_TOO_BIG;
            }
            Remote remote = new Remote();
            byte id = 1;
            while (remote(state, id) != null) {
                id++;
            }
            remote.mId = id;
            remote.mCategory = categoryId;
            remote.mName = name;
            // a custom remote has no code set: its keys are learnt
            remote.mCode = categoryId == ClibIrtvConst.CATEGORY_ID_CUSTOM ? 0 : state.mTriedCode;
            state.mTriedCode = 0;
            state.mRemotes.add(remote);
            SimModel.get().post(2049, localId, 0);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniModifyDevName(int localId, byte devId, String name) {
        return command(localId, (dev, state) -> {
            if (name == null || name.isEmpty()) {
                return Clib.RS_INVALID_PARAM;
            }
            // dev id 0 is the repeater's own air-conditioner remote, named in mAcName
            Remote remote = remote(state, devId);
            if (remote == null) {
                return Clib.RS_NOT_FOUND;
            }
            remote.mName = name;
            SimModel.get().post(2049, localId, 0);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniDeleteIrtDev(int localId, byte devId) {
        return command(localId, (dev, state) -> state.mRemotes.remove(remote(state, devId))
                ? Clib.RS_OK : Clib.RS_NOT_FOUND);
    }

    @Implementation
    protected static int jniCtrlIrtKey(int localId, byte devId, byte irKeyId) {
        return command(localId, (dev, state) -> {
            Remote remote = remote(state, devId);
            if (remote == null) {
                return Clib.RS_NOT_FOUND;
            }
            if (remote.mCode == 0 && !remote.mKeys.containsKey(irKeyId)) {
                return Clib.RS_IR_HAVE_NO_MATCH;
            }
            remote.mLastKey = irKeyId;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlIrtDuration(int localId, byte devId, byte irKeyId, byte duration) {
        return jniCtrlIrtKey(localId, devId, irKeyId);
    }

    /**
     * Learns a key (the app passes category, remote and key id): the device waits for the original
     * remote, whose key press follows.
     */
    @Implementation
    protected static int jniLearnIrtKey(int localId, byte category, byte devId, byte keyId, String name) {
        return command(localId, (dev, state) -> {
            Remote remote = remote(state, devId);
            if (remote == null) {
                return Clib.RS_NOT_FOUND;
            }
            SimModel.get().post(2041, localId, 0);
            // key 0 is a new key: the library gives it the next free id
            byte id = keyId;
            while (id == 0 || keyId == 0 && remote.mKeys.containsKey(id)) {
                id++;
            }
            final byte learnt = id;
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                synchronized (SimModel.get()) {
                    remote.mKeys.put(learnt, name);
                }
                Clib.callback(2005, localId, 3);
                Clib.callback(Clib.UE_INFO_MODIFY, localId, 0);
            }, LEARN_PRESS_MS);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniModifyKeyName(int localId, byte devId, byte irKeyId, String name) {
        return command(localId, (dev, state) -> {
            Remote remote = remote(state, devId);
            if (remote == null || !remote.mKeys.containsKey(irKeyId)) {
                return Clib.RS_NOT_FOUND;
            }
            remote.mKeys.put(irKeyId, name);
            SimModel.get().post(2049, localId, 0);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniDeleteIrtKey(int localId, byte devId, byte irKeyId) {
        return command(localId, (dev, state) -> {
            Remote remote = remote(state, devId);
            return remote != null && remote.mKeys.remove(irKeyId) != null ? Clib.RS_OK : Clib.RS_NOT_FOUND;
        });
    }
}
