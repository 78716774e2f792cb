/*
 * Turns the pad music state of the first given device id into linkage UI data. generatUiData
 * copies its groups and tracks into a LnkgMusicInfo, and parseUiValue resolves a chosen group or
 * track to a display name. Both read a cloned device info from the shared data manager and act
 * only when it is a PadMusicInfo; clicks are left unhandled.
 */
package com.galmevo.padmusic.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.LnkgMusicGroup;
import com.galmevo.decouple.lnkg.data.LnkgMusicInfo;
import com.galmevo.decouple.lnkg.data.LnkgMusicItem;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.PadMusicInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class LnkgPadMusicGenerator implements LnkgUiDataGenerator {
    @Override
    public LnkgUiDataBase generatUiData(List<Long> devIds, Object... args) {
        // The result is never null; with no ids or a non-pad device it is returned with its
        // default fields.
        LnkgMusicInfo lnkgMusicInfo = new LnkgMusicInfo();
        if (!SysUtils.Arrays.isEmpty(devIds)) {
            // Only the first id is read; any further ids are ignored.
            DevInfoInterface infoInterface = ShareData.sDataManager.cloneInfoInterface(devIds.get(0));
            if (infoInterface instanceof PadMusicInfo) {
                PadMusicInfo plugal = (PadMusicInfo) infoInterface;
                lnkgMusicInfo.mDevOnline = infoInterface.isOnline();
                if (!SysUtils.Arrays.isEmpty(plugal.mGroups)) {
                    // Sized to the source and filled in source order, so mMusicGroups[i] mirrors
                    // mGroups[i]; an empty source leaves the field unset.
                    lnkgMusicInfo.mMusicGroups = new LnkgMusicGroup[plugal.mGroups.length];
                    int index = 0;
                    for (ClibPadGroupItem item : plugal.mGroups) {
                        lnkgMusicInfo.mMusicGroups[index++] = createMusicGroup(item);
                    }
                }
                if (!SysUtils.Arrays.isEmpty(plugal.mMusics)) {
                    lnkgMusicInfo.mMusicItems = new LnkgMusicItem[plugal.mMusics.length];
                    int index = 0;
                    for (ClibPadMusicItem item : plugal.mMusics) {
                        // Overload resolution picks the ClibPadMusicItem variant here, which
                        // builds an LnkgMusicItem.
                        lnkgMusicInfo.mMusicItems[index++] = createMusicGroup(item);
                    }
                }
            }
        }
        return lnkgMusicInfo;
    }

    private LnkgMusicGroup createMusicGroup(com.galmevo.padmusic.data.ClibPadGroupItem item) {
        LnkgMusicGroup musicGrop = new LnkgMusicGroup();
        musicGrop.mId = item.getId();
        musicGrop.mName = item.getName();
        musicGrop.mMusicIds = item.getMusicIds();
        return musicGrop;
    }

    private LnkgMusicItem createMusicGroup(ClibPadMusicItem item) {
        LnkgMusicItem musicItem = new LnkgMusicItem();
        musicItem.mId = item.getId();
        musicItem.mName = item.getName();
        musicItem.mAlbum = item.getAlbum();
        // The track duration comes from its total time.
        musicItem.mDuration = item.getTotalTime();
        return musicItem;
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment curPage, Bundle dataPack, int uiIndex) {
        // Returning false reports the click as not consumed.
        return false;
    }

    @Override
    public String parseUiValue(List<Long> devIds, Integer... args) {
        // Stays empty when ids or args are absent, the device is not pad music, or the selected
        // list is empty.
        String value = "";
        if (!SysUtils.Arrays.isEmpty(devIds) && !SysUtils.Arrays.isEmpty(args)) {
            DevInfoInterface infoInterface = ShareData.sDataManager.cloneInfoInterface(devIds.get(0));
            if (infoInterface instanceof PadMusicInfo) {
                PadMusicInfo plugal = (PadMusicInfo) infoInterface;
                // args[0] selects the kind: a group config matches args[1] against group ids, a
                // list config matches args[2] against track ids, and any other kind gives the
                // empty string.
                if (args[0] == LnkgMusicInfo.CONFIG_TYPE_GROUP) {
                    if (!SysUtils.Arrays.isEmpty(plugal.mGroups)) {
                        // Starts with the first entry's name so an unmatched id still shows one;
                        // e.g. groups with ids 3 and 7 and args[1] = 9 yield group 3's name.
                        value = plugal.mGroups[0].getName();
                        for (ClibPadGroupItem item : plugal.mGroups) {
                            if (item.getId() == args[1]) {
                                value = item.getName();
                                break;
                            }
                        }
                    }
                } else if (args[0] == LnkgMusicInfo.CONFIG_TYPE_LIST) {
                    if (!SysUtils.Arrays.isEmpty(plugal.mMusics)) {
                        value = plugal.mMusics[0].getName();
                        for (ClibPadMusicItem item : plugal.mMusics) {
                            if (item.getId() == args[2]) {
                                value = item.getName();
                                break;
                            }
                        }
                    }
                }
            }
        }
        return value;
    }
}
