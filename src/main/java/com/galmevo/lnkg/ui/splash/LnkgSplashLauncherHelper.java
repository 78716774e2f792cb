/*
 * Reads user, home and rule ids from the attached fragment's arguments. If all three are non-zero,
 * it opens the scene through ClibLnkgScene and finishes the fragment; otherwise it shows a
 * launch-failed toast. restore must run first because it fills the id fields and launcherBuilder,
 * which is why it leads the condition in shortcutEnterance. The boolean result tells the fragment
 * whether it still has to finish itself.
 */
package com.galmevo.lnkg.ui.splash;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.community.ui.helper.CmntyLauncherHelper;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.Log;

public final class LnkgSplashLauncherHelper{
    /**
     * 所属的Fragment
     */
    private BaseFragment mAttachPage;
    /**
     * 场景ruleID、用户ID和家庭ID
     */
    private int mRuleId, mUserId, mHomeId;
    /**
     * 未检测入口参数合法性之前，所有的参数都在here
     */
    private CmntyLauncherHelper.Builder launcherBuilder;

    public LnkgSplashLauncherHelper(@NonNull BaseFragment attachPage) {
        mAttachPage = attachPage;
    }


    public boolean shortcutEnterance(){
        Log.Tools.d("launcher start shortcutEntrance");
        // A missing argument key reads as 0, so for example no "lh.sc.homeid" fails the check and
        // takes the toast branch; the builder checks repeat restore's test on the copied values.
        if (restore() && launcherBuilder != null && launcherBuilder.getmUserId() != 0
                && launcherBuilder.getmHomeId() != 0 && launcherBuilder.getmRuleId() != 0) {
            ClibLnkgScene scene = new ClibLnkgScene(launcherBuilder.getmUserId(), launcherBuilder.getmHomeId(), launcherBuilder.getmRuleId());
            scene.loadLauncher(mAttachPage.getContext());
            mAttachPage.finish();
            // These fields were filled by restore during the condition, so they match the ids
            // passed to ClibLnkgScene.
            Log.Tools.d("launcher exc uid=" + mUserId + " hid=" + mHomeId + ", rid=" + mRuleId);
            return true;
        } else {
            invalidShortcut();
            Log.Tools.d("launcher shortcutEntrance invalid");
            return false;
        }
    }

    private boolean restore() {
        Bundle bundle = mAttachPage.getArguments();
        if (bundle != null) {
            mUserId = bundle.getInt("lh.sc.userid",0);
            mHomeId = bundle.getInt("lh.sc.homeid",0);
            mRuleId = bundle.getInt("lh.sc.ruleid",0);
            // The builder is made whenever arguments exist, even when an id is zero; the return
            // value below is what rejects such input.
            launcherBuilder = new CmntyLauncherHelper.Builder().setUserId(mUserId).setHomeId(mHomeId).setRuleId(mRuleId);
            return mUserId != 0 && mHomeId != 0 && mRuleId != 0;
        }
        return false;
    }

    /**
     * 无效的快捷入口
     */
    private void invalidShortcut(){
        // The message comes from the base module's string resources, matching the R import above.
        AlertToast.showAlert(mAttachPage, mAttachPage.getString(R.string.bsvw_launcher_start_failed));
    }
}
