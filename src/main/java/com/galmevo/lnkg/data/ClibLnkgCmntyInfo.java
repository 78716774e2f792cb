/*
 * Holds one community's linkage data (id, handle, online flag, name, scene arrays and rule info)
 * and answers queries on it. clone builds a copy whose scene and device-scene elements and rule
 * info are new objects, so edits to the copy's elements do not reach the original. getRules and
 * getRuleTimestamp read through mRuleInfo and fall back to null or 0 when it is absent. queryRule
 * passes the handle and id to the native layer in LnkgInfo.
 */
package com.galmevo.lnkg.data;

import com.galmevo.wukit.tools.Log;

import java.util.List;

/**
 * <p> 联动社区描述类 </p>
 */
public class ClibLnkgCmntyInfo implements Cloneable {

    public int mId;
    // 社区id
    public int mHandle;
    // 社区句柄id(扩展)
    public boolean mIsOnline;
    // 是否在线(离线不可操作)
    public String mName;
    // 社区名称
    public ClibLnkgScene[] mScenes;
    // 场景信息
    public ClibDeviceScene[] mDevScenes;
    // 场景设备规则列表
    public ClibLnkgRuleInfo mRuleInfo;    // 设备联动规则

    /**
     * Field names as strings in a fixed order. Here mHandle comes before mId, unlike the
     * declaration order, so this list is kept by hand and must change with any renamed or added
     * field.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mHandle",
                "mId",
                "mIsOnline",
                "mName",
                "mScenes",
                "mDevScenes",
                "mRuleInfo"};
    }

    @Override
    public ClibLnkgCmntyInfo clone() {
        // Stays null only if super.clone fails. If a nested clone throws instead, the partly
        // copied object is still returned after logging.
        ClibLnkgCmntyInfo cmntyInfo = null;
        try {
            cmntyInfo = (ClibLnkgCmntyInfo) super.clone();
            if(mScenes != null) {
                cmntyInfo.mScenes = mScenes.clone();
                for(int i = 0; i < mScenes.length; i++) {
                    cmntyInfo.mScenes[i] = mScenes[i].clone();
                }
            }
            if(mDevScenes != null) {
                cmntyInfo.mDevScenes = mDevScenes.clone();
                for(int i = 0; i < mDevScenes.length; i++) {
                    cmntyInfo.mDevScenes[i] = mDevScenes[i].clone();
                }
            }
            cmntyInfo.mRuleInfo = mRuleInfo == null ? null : mRuleInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.Community.e(String.format("clone ClibLnkgCmntyInfo failed, e =  %s", e.getMessage()));
        }
        return cmntyInfo;
    }

    /**
     * 唯一ID
     *
     * @return 返回唯一id
     */
    public int getId() {
        return mId;
    }

    /**
     * 扩展句柄id
     *
     * @return 返回句柄id
     */
    public int getHandle() {
        return mHandle;
    }

    /**
     * 查询联动规则表
     *
     * @return 成功返回0
     */
    public int queryRule() {
        return LnkgInfo.jniLnkgRuleQuery(mHandle, mId);
    }

    /**
     * 是否在线, 离线无法调用接口请求数据。
     *
     * @return 返回true表示在线，否则表示不在线
     */
    public boolean isOnline() {
        return mIsOnline;
    }

    /**
     * 获取社区名称
     *
     * @return 返回社区名称
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取规则列表
     *
     * @return 返回规则列表
     */
    public List<ClibLnkgRule> getRules() {
        return mRuleInfo == null ? null : mRuleInfo.getRules();
    }

    /**
     * 获取规则时间戳
     *
     * @return 返回时间戳
     */
    public int getRuleTimestamp() {
        return mRuleInfo == null ? 0 : mRuleInfo.getTimestamp();
    }
}
