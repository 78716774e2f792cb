/*
 * Holds one community's pinned items in pin order together with maxWeight, the highest weight
 * handed out so far; the public fields are what goes into and comes out of the JSON file. Each pin
 * takes ++maxWeight, so a new pin outranks every older one.
 */
package com.galmevo.community.up_top;

import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class UpTopDataInfo implements Serializable{
    public LinkedList<UpTopDataItem> mItems;
    public int maxWeight;
    public int communityId;

    boolean hasUpTopItems() {
        // maxWeight still 0 means nothing was ever pinned, so the list is not looked at.
        if (maxWeight == UpTopDataItem.DEFAULT_WEIGHT) {
            return false;
        }
        return !SysUtils.Arrays.isEmpty(mItems);
    }

    /**
     * Drops every item not marked active and returns true only when at least one was dropped and
     * at least one remains: [A active, B inactive] drops B and returns true, while [B inactive]
     * alone empties the list and returns false.
     */
    boolean checkUnUsedUpTopItem() {
        boolean removeOne = false;
        boolean exitFlag = false;
        if (!SysUtils.Arrays.isEmpty(mItems)) {
            Iterator<UpTopDataItem> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                UpTopDataItem upTopDataItem = iterator.next();
                if (!upTopDataItem.isActive()) {
                    iterator.remove();
                    removeOne = true;
                }else {
                    exitFlag = true;
                }
            }
        }

        return removeOne && exitFlag;
    }

    void removeUpTopItem(String identifyId) {
        if (!SysUtils.Arrays.isEmpty(mItems)) {
            Iterator<UpTopDataItem> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                UpTopDataItem upTopDataItem = iterator.next();
                if (upTopDataItem.sameIdentifyId(identifyId)) {
                    // Removed through the list, not the iterator; the return right after keeps the
                    // iterator from being advanced over the changed list.
                    mItems.remove(upTopDataItem);
                    return;
                }
            }
        }
    }

    /**
     * With maxWeight 3, re-pinning an existing X sets X.weight and maxWeight to 4; a new Y is then
     * appended with weight 5.
     */
    void upToTopItem(String identifyId) {
        boolean exitFlag = false;
        if (!SysUtils.Arrays.isEmpty(mItems)) {
            for (UpTopDataItem item :
                    mItems) {
                if (item.sameIdentifyId(identifyId)) {
                    item.weight = ++maxWeight;
                    item.setActive(true);
                    exitFlag = true;
                    break;
                }
            }
        }

        if (!exitFlag) {
            UpTopDataItem upTopDataItem = new UpTopDataItem();
            upTopDataItem.identifyId = identifyId;
            upTopDataItem.weight = ++maxWeight;
            upTopDataItem.setActive(true);
            // The list is null on a fresh info, or when the parsed JSON held no items.
            if (mItems == null) {
                mItems = new LinkedList<>();
            }
            mItems.add(upTopDataItem);
        }
    }
}
