/*
 * Holds the linkage template file URLs and the modify time they share. memberSequence names both
 * fields in order, clone copies the URL array, and getUrls returns a new list that can be
 * modified.
 */
package com.galmevo.lnkg.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p> 联动模板数据: 用户可用的模板(module)文件url列表及其修改时间 </p>
 */
public class ClibLnkgTemplate implements Cloneable {

    public int mModifyTime;
    // 模板修改时间, 所有模板共用
    public String[] mUrls;
    // 模板文件url列表

    public static String[] memberSequence() {
        return new String[]{
                "mModifyTime",
                "mUrls"};
    }

    @Override
    public ClibLnkgTemplate clone() throws CloneNotSupportedException {
        ClibLnkgTemplate template = (ClibLnkgTemplate) super.clone();
        // The array is copied so the clone's URLs can be replaced without touching this object;
        // the Strings themselves are shared.
        template.mUrls = mUrls == null ? null : mUrls.clone();
        return template;
    }

    public int getTimestamp() {
        return mModifyTime;
    }

    /**
     * Never null: no urls gives an empty list.
     */
    public List<String> getUrls() {
        return mUrls == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(mUrls));
    }
}
