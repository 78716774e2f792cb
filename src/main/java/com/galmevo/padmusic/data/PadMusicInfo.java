/*
 * Device record for the music pad, which adds a player snapshot, a song list and a group list to
 * the shared Wi-Fi device info. A static, replaceable generator turns the record into its device
 * object, a PadMusicDev by default. clone copies the three added members so that the copy's stat
 * and items can be changed without touching the original.
 */
package com.galmevo.padmusic.data;

import android.support.annotation.NonNull;

import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class PadMusicInfo extends WifiDevInfo {

    /**
     * Shared by every instance, so setDevGenerator changes the result of createDevInterface for
     * all records, including ones created earlier.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            PadMusicInfo padMusciInfo = (PadMusicInfo) info;
            return new PadMusicDev(padMusciInfo);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    public ClibPadMusicStat mStat;
    public ClibPadMusicItem[] mMusics;
    public ClibPadGroupItem[] mGroups;

    @Override
    public WifiDevInfo clone() {
        PadMusicInfo info = (PadMusicInfo)super.clone();
        try {
            info.mStat = this.mStat != null ? this.mStat.clone() : null;
            if (this.mMusics != null) {
                // Each element is cloned separately because cloning an array only copies its
                // references. A group's mMusicIds array is still shared after
                // ClibPadGroupItem.clone.
                info.mMusics = this.mMusics.clone();
                for (int i = 0; i < this.mMusics.length; i++) {
                    info.mMusics[i] = this.mMusics[i].clone();
                }
            }
            if (this.mGroups != null) {
                info.mGroups = this.mGroups.clone();
                for (int i = 0; i < mGroups.length; i++) {
                    info.mGroups[i] = this.mGroups[i].clone();
                }
            }

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public @NonNull
    DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // Reports playing only when the device is online and the snapshot says playing; a null
        // stat counts as not playing.
        boolean isPlaying = isOnline() &&
                mStat != null && mStat.isPlaying();
        data.setData(isPlaying);
    }

    /** 成员顺序，请保证切勿变动顺序 */
    public static String[] memberSequence() {
        // The inherited digest and common info come first, followed by this class's own fields in
        // declaration order.
        return new String[] {"mDigest", "mCommonInfo", "mStat", "mMusics", "mGroups"};
    }
}
