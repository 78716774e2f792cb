/*
 * Stores a label's id, its name and the device serial numbers bound to it, with helpers to test,
 * list and replace those numbers.
 */
package com.galmevo.community.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签数据，标签名字，标签id，标签下绑定的设备sn列表
 */
public class ClibCmntyLabel implements Cloneable {
    public int mId;
    public String mName;
    public long[] mSns;

    public static String[] memberSequence() {
        return new String[] { "mId", "mName", "mSns" };
    }

    @Override
    public ClibCmntyLabel clone() throws CloneNotSupportedException {
        ClibCmntyLabel ret = (ClibCmntyLabel) super.clone();
        // The serial array is copied so the clone can change without touching this label. The
        // String name needs no copy.
        ret.mSns = mSns == null ? null : mSns.clone();
        return ret;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean containSn(long sn) {
        if (mSns != null && mSns.length > 0) {
            for (long tempSn : mSns) {
                if (tempSn == sn) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<Long> getDevsSn() {
        List<Long> snList = new ArrayList<>();
        if (mSns != null) {
            for (long sn : mSns) {
                snList.add(sn);
            }
        }

        return snList;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Null or empty input leaves a zero-length array rather than null. Otherwise the values are
     * unboxed in list order.
     */
    public void setSns(List<Long> snList) {
        if(snList == null || snList.isEmpty()) {
            mSns = new long[0];
        } else {
            mSns = new long[snList.size()];

            int i = 0;
            for (long sn : snList) {
                mSns[i] = sn;
                i++;
            }
        }
    }

    public void setSns(long[] snEntry) {
        // Stores the caller's array itself, so later changes to that array show through this
        // label.
        mSns = snEntry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClibCmntyLabel)) {
            return false;
        }

        ClibCmntyLabel that = (ClibCmntyLabel) o;

        // Equality and hashCode use only id and name. Two labels with id 3 and name "Hall" are
        // equal even if their serial lists differ.
        if (mId != that.mId) {
            return false;
        }
        return mName != null ? mName.equals(that.mName) : that.mName == null;

    }

    @Override
    public int hashCode() {
        int result = mId;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        return result;
    }
}
