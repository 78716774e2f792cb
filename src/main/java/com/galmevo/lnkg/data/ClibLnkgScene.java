/*
 * Describes one linkage scene and lets it act as a launcher shortcut. The three constructors serve
 * different uses: a named scene with an index that helps build a scene id, a copy of another scene
 * under a new index, and a launcher entry carrying user, home and rule ids. createLauncher builds
 * a shortcut for mRuleId, while loadLauncher executes the scene through WidgetHelper using the ids
 * stored here.
 */
package com.galmevo.lnkg.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.ui.helper.CmntyLauncherHelper;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.widget.data.WidgetHelper;

/**
 * <p> 场景联动信息 </p>
 */
public class ClibLnkgScene implements LauncherInterface, Cloneable {

    public int mRuleId;
    // 规则id
    public boolean mIsValid;
    // 是否有效
    public String mName;
    // 场景名称
    public int mTimestamp;
    // 时间戳

    private boolean mLastExec;
    // 是否是上一次执行的
    private int mIndex;
    // 场景序列(用于辅助生成场景id)
    private int mUserId;      // user id
    private int mHomeId;      // home id
    private int mSortId;      // 排序id


    /**
     * Lists only the four public fields; mLastExec, mIndex and the user, home and sort ids are
     * left out.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mRuleId",
                "mIsValid",
                "mName",
                "mTimestamp"};
    }

    /**
     * mRuleId stays 0 here; only name, validity and index are set.
     */
    public ClibLnkgScene(@NonNull String name, int id) {
        mIsValid = true;
        mName = name;
        // 无规则时，该index用于辅助生成场景id
        mIndex = id;
    }

    /**
     * Copies rule id, validity, name and timestamp only. The last-exec flag, sort id and user and
     * home ids start at their defaults.
     */
    public ClibLnkgScene(@NonNull ClibLnkgScene scene, int id) {
        mRuleId = scene.mRuleId;
        mIsValid = scene.mIsValid;
        mName = scene.mName;
        mTimestamp = scene.mTimestamp;
        // id为辅助生成场景id
        mIndex = id;
    }

    /**
     * 构造联动场景对象
     *
     * @param userId  用户id
     * @param homeId  家庭id
     * @param ruleId  规则id
     */
    public ClibLnkgScene(int userId, int homeId, int ruleId) {
        // In this form mIsValid stays false and mName stays null; it only sets the ids that
        // loadLauncher reads.
        mUserId = userId;
        mHomeId = homeId;
        mRuleId = ruleId;
    }

    @Override
    public ClibLnkgScene clone() throws CloneNotSupportedException {
        return (ClibLnkgScene) super.clone();
    }

    public boolean isValid() {
        return mIsValid;
    }

    public String getName() {
        return mName;
    }

    public int getRuleId() {
        return mRuleId;
    }

    /**
     * Only sets the flag; nothing in this class clears it again.
     */
    public void setLastExec() {
        mLastExec = true;
    }

    public boolean isLastExec() {
        return mLastExec;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getTimestamp() {
        return mTimestamp;
    }

    public int getSortId() {
        return mSortId;
    }

    public void setSortId(int id) {
        mSortId = id;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        // User and home ids come from the current API interfaces, not from mUserId and mHomeId, so
        // the shortcut targets the active user and home.
        CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
        CmntyLauncherHelper helper = new CmntyLauncherHelper(
                name, R.drawable.lnkg_drawable_launcher_scene_mode,
                new CmntyLauncherHelper.Builder()
                        .setUserId(apiFactory.getLnkgInterface().getUserId())
                        .setHomeId(apiFactory.getCmntyInterface().getId())
                        .setRuleId(mRuleId));
        CmntyLauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public void loadLauncher(Context context) {
        // 触发执行场景动作
        WidgetHelper.getInstance().execLauncherScene(mUserId, mHomeId, mRuleId);
    }
}
