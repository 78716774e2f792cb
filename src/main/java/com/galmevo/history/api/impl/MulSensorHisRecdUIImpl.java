/*
 * Presents a ClibMcbHisRecdItem history source as a curve history of ClibTmGHisRecdItem records.
 * Query control, clearing, count settings and unread counts are passed straight to the wrapped
 * source. Each read builds new ClibTmGHisRecdItem wrappers from the source's current records, so
 * nothing is cached here. Group arguments are ignored: group reads return the whole history, and a
 * group clear reports false without changing anything.
 */
package com.galmevo.history.api.impl;

import android.support.annotation.NonNull;

import com.galmevo.history.api.BaseHisRecdTmGCurveUI;
import com.galmevo.history.api.BaseHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;
import java.util.List;

/**
 *  Api层
 *  历史记录实体，将中控历史记录转换为曲线历史记录
 */
public class MulSensorHisRecdUIImpl extends BaseHisRecdTmGCurveUI {
    /**
     * Wrapped source that holds all records and query state; set once by the constructor.
     */
    private BaseHisRecdUI<ClibMcbHisRecdItem> mMcbHisRecdUI;

    public MulSensorHisRecdUIImpl(@NonNull BaseHisRecdUI<ClibMcbHisRecdItem> recdUI) {
        super(0);
        mMcbHisRecdUI = recdUI;
    }

    @Override
    public boolean startSingleQuery() {
        return mMcbHisRecdUI.startSingleQuery();
    }

    @Override
    public boolean startForceQuery() {
        return mMcbHisRecdUI.startForceQuery();
    }

    @Override
    public boolean stopQuery() {
        return mMcbHisRecdUI.stopQuery();
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems() {
        // A fresh list is built on each call, so an empty source result yields an empty list,
        // never null.
        List<ClibTmGHisRecdItem> allHisList = new LinkedList<>();
        List<ClibMcbHisRecdItem> mbcHisList = mMcbHisRecdUI.getAllHisItems();
        if (!SysUtils.Arrays.isEmpty(mbcHisList)) {
            for (ClibMcbHisRecdItem hisItem : mbcHisList) {
                allHisList.add(new ClibTmGHisRecdItem(hisItem));
            }
        }
        return allHisList;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems(int group) {
        return getAllHisItems();
    }

    @Override
    public boolean clearHisItems() {
        return mMcbHisRecdUI.clearHisItems();
    }

    @Override
    public boolean clearHisItems(int group) {
        // Clearing a single group is not passed on; callers get false and the records stay.
        return false;
    }

    @Override
    public boolean setSaveCount(int num) {
        return mMcbHisRecdUI.setSaveCount(num);
    }

    @Override
    public boolean setQueryCount(int num) {
        return mMcbHisRecdUI.setQueryCount(num);
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem() {
        ClibMcbHisRecdItem mbcHisItem = mMcbHisRecdUI.getLastHisItem();
        if (mbcHisItem != null) {
            return new ClibTmGHisRecdItem(mbcHisItem);
        }
        return null;
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem(int group) {
        return getLastHisItem();
    }

    @Override
    public int getUnReadCount() {
        return mMcbHisRecdUI.getUnReadCount();
    }

    @Override
    public boolean clearUnReadCount() {
        return mMcbHisRecdUI.clearUnReadCount();
    }
}
