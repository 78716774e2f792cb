/*
 * Carries one manifest's URL, modification time and type. clone is a plain field copy, which is
 * enough because every field is an int or an immutable String. getTimestamp returns mModifyTime.
 */
package com.galmevo.lnkg.data;

/**
 * <p> 联动Manifest数据 </p>
 */
public class ClibLnkgManifest implements Cloneable {

    public String mUrl;

    public int mModifyTime;

    public int mType;
    // manifest类型 0普通manifest文件 1离线(isLab)类型的manifest文件

    public static String[] memberSequence() {
        return new String[]{
                "mUrl",
                "mModifyTime",
                "mType"};
    }

    @Override
    public ClibLnkgManifest clone() throws CloneNotSupportedException {
        return (ClibLnkgManifest) super.clone();
    }

    public String getUrl() {
        return mUrl;
    }

    public int getTimestamp() {
        return mModifyTime;
    }

    public int getType() {
        return mType;
    }
}
