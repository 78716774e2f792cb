/*
 * Decides when to show a praise prompt from a saved launch counter, the app version code and an
 * ignore flag. appLaunchPlus bumps the counter on each launch. On a new version code,
 * checkNeedShowPopup resets the counter and the flag. It then asks for the prompt only on launch
 * counts 8, 16, 32 and higher powers of two, unless appIgnoreShow has set the flag.
 */
package com.galmevo.base.ui.utils;

import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * <p>
 *     应用夸奖功能的实现<br/>
 *     <li>{@link #appLaunchPlus()}</li>
 * </p>
 */
public final class PraiseUtil {
    private PraiseUtil() {}

    static PraiseUtil newInstance() {
        return new PraiseUtil();
    }

    /**
     * 应用启动次数+1，在应用启动时调用该方法
     */
    public void appLaunchPlus() {
        int times = ShareData.sAppConfigHelper.getPraiseLaunchCount();
        // Pre-increment stores the new value: a stored 7 becomes 8.
        ShareData.sAppConfigHelper.setPraiseLaunchCount(++times);
    }

    /**
     * 通过APP启动的次数来判断是否需要显示夸奖弹框
     * <br/>
     * <p>
     *     在APP内启动次数达到2^N次（N>2），则需要显示夸奖弹框
     * </p>
     *
     * @return 返回true则需要显示否则返回false
     */
    public boolean checkNeedShowPopup() {
        if (isNewVersion()) {
            // The reset runs before the count check, so the check that detects an upgrade reads a
            // count of 0 and returns false.
            ShareData.sAppConfigHelper.setPraiseLaunchCount(0);
            ShareData.sAppConfigHelper.setPraiseIgnoreShow(false);
            ShareData.sAppConfigHelper.setPraiseVersionCode(BsLogicUtils.Apk.getAppVersionCode());
        }

        return !isIgnoreShow() && isJudgeCount();
    }

    /**
     * 显示夸奖Dialog弹框
     */
    public void showPraiseDialog(@NonNull BaseFragment fragment) {
        UiShareData.sPrivProvider.showPraiseDialog(fragment);
    }

    /**
     * 忽略以后显示
     */
    public void appIgnoreShow() {
        ShareData.sAppConfigHelper.setPraiseIgnoreShow(true);
    }

    /**
     * 判断是否为新版本，
     * @return
     */
    private boolean isNewVersion() {
        int curCode = BsLogicUtils.Apk.getAppVersionCode();
        int praiseCode = ShareData.sAppConfigHelper.getPraiseVersionCode();
        if (praiseCode == 0 || praiseCode != curCode) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前APP启动次数是否为2^N次（N>2）
     * @return
     */
    private boolean isJudgeCount() {
        int launchCount = ShareData.sAppConfigHelper.getPraiseLaunchCount();
        // The log of 0 is negative infinity, which the cast makes a negative int, so a zero count
        // never passes.
        int pow2 = (int) (Math.log((double) launchCount) / Math.log((double) 2));
        if (pow2 > 0) {
            // Trace for 8: pow2 is 3, 2^3 equals 8, pow2 becomes 1 and the result is true; for 4,
            // pow2 drops to 0 and the result is false.
            if (Math.pow(2D, pow2) == launchCount) {
                // 判断次数是否为2的次方数
                pow2 -= 2;
                if (pow2 > 0) {
                    // 判断结果是否大于2
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断用户是否曾经选择过“以后不再显示”
     * @return
     */
    private boolean isIgnoreShow() {
        return ShareData.sAppConfigHelper.isPraiseIgnoreShow();
    }
}
