/*
 * Holds a device's music items and groups for the music UI. Each lookup takes a group id, and ids
 * 0 and 1 both mean every item. Any other id is resolved through the matching group's mMusicIds.
 * getMusicNameById builds on getGroupItemsById, so a name is found only when the track belongs to
 * the given group.
 */
package com.galmevo.decouple.lnkg.data;

import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;
import java.util.List;

public class LnkgMusicInfo extends LnkgUiDataBase {

    /**
     *  播放模式
     */
    public static final byte TYPE_MODE_ONCE = 1;
    public static final byte TYPE_MODE_LOOP = 2;
    public static final byte TYPE_MODE_LIST = 3;
    public static final byte TYPE_MODE_LIST_LOOP = 4;
    public static final byte TYPE_MODE_RANDOM = 5;

    /**
     * 音乐信息
     */
    public static final int UT_PAD_MUSIC = 26;

    public static int CONFIG_TYPE_LIST = 1;
    public static int CONFIG_TYPE_GROUP = 2;

    public boolean mDevOnline;
    public LnkgMusicItem[] mMusicItems;
    public LnkgMusicGroup[] mMusicGroups;

    /**
     * Builds a new list on each call. It is empty when there are no items, no groups, no matching
     * group, or a group with no ids.
     */
    public List<LnkgMusicItem> getGroupItemsById(int groupId) {
        List<LnkgMusicItem> groupMusicItems = new LinkedList<>();

        if (SysUtils.Arrays.isEmpty(mMusicItems)) {
            return groupMusicItems;
        }

        // id 为 0 或 1 时取全部
        if (groupId == 0 || groupId == 1) {
            groupMusicItems.addAll(SysUtils.Arrays.asList(mMusicItems));
            return groupMusicItems;
        }
        if (SysUtils.Arrays.isEmpty(mMusicGroups)) {
            return groupMusicItems;
        }

        LnkgMusicGroup searchGroup = null;
        for (LnkgMusicGroup mMusicGroup : mMusicGroups) {
            if (mMusicGroup.mId == groupId) {
                searchGroup = mMusicGroup;
                break;
            }
        }

        if (searchGroup == null || SysUtils.Arrays.isEmpty(searchGroup.mMusicIds)) {
            return groupMusicItems;
        }

        // Result order follows mMusicItems, not the group's id order. For example, with group 5
        // holding ids [7, 2] and items with ids 1, 2 and 7, the result is the items with ids 2 and
        // 7, in that order.
        List<Integer> groupIdList = SysUtils.Arrays.asList(searchGroup.mMusicIds);
        for (LnkgMusicItem mMusicItem : mMusicItems) {
            if (groupIdList.contains(mMusicItem.mId)) {
                groupMusicItems.add(mMusicItem);
            }
        }

        return groupMusicItems;
    }

    /**
     * Returns an empty string when there are no groups or no group has this id.
     */
    public String getGroupNameById(int groupId) {
        if (SysUtils.Arrays.isEmpty(mMusicGroups)) {
            return "";
        }
        for (LnkgMusicGroup mMusicGroup : mMusicGroups) {
            if (mMusicGroup.mId == groupId) {
                return mMusicGroup.mName;
            }
        }
        return "";
    }

    /**
     * Returns oldMusicId when it is still valid for the group, otherwise a fallback id. Where no
     * fallback can be found, because there are no items, no groups, an unknown group or an empty
     * group, oldMusicId comes back unchanged.
     */
    public int checkMusicItemIdExist(int groupId, int oldMusicId) {
        if (SysUtils.Arrays.isEmpty(mMusicItems)) {
            return oldMusicId;
        }
        // id 为 0 或 1 时取全部
        if (groupId == 0 || groupId == 1) {
            for (LnkgMusicItem mMusicItem : mMusicItems) {
                if (oldMusicId == mMusicItem.mId) {
                    return mMusicItem.mId;
                }
            }

            // For the all-items ids 0 and 1, a missing id falls back to the first item's id.
            return mMusicItems[0].mId;
        }

        if (SysUtils.Arrays.isEmpty(mMusicGroups)) {
            return oldMusicId;
        }

        for (LnkgMusicGroup mMusicGroup : mMusicGroups) {
            if (mMusicGroup.mId == groupId) {
                if (SysUtils.Arrays.isEmpty(mMusicGroup.mMusicIds)) {
                    return oldMusicId;
                }
                List<Integer> groupIdList = SysUtils.Arrays.asList(mMusicGroup.mMusicIds);
                if (!groupIdList.contains(oldMusicId)) {
                    // Falls back to the group's first listed id. For example, with group 5 holding
                    // [2, 7] and oldMusicId 9, the result is 2. This does not check that an item
                    // with id 2 exists in mMusicItems.
                    return groupIdList.get(0);
                }

                return oldMusicId;
            }
        }
        return oldMusicId;
    }

    /**
     * Looks the name up only among the group's items, so a valid track id outside the group still
     * yields an empty string.
     */
    public String getMusicNameById(int groupId, int musicId) {
        List<LnkgMusicItem> items = getGroupItemsById(groupId);
        if (SysUtils.Arrays.isEmpty(items)) {
            return "";
        }

        for (LnkgMusicItem item : items) {
            if (musicId == item.mId) {
                return item.mName;
            }
        }
        return "";
    }
}
