package com.galmevo.community.ui.gesture;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.community.R;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;
import com.galmevo.wukit.storage.helper.UserConfigHelper;

/**
 * Keeps the gesture-lock and guide settings in a config store named config_gesture, using the
 * mSharedPrfHelper inherited from AbsConfigHelper. The draw and settings pages call the password
 * and enable accessors. onMainPageResume reads the failure user name and the attempt count, may
 * show a reset dialog, and then clears those records. Each getter returns a fixed default when its
 * key is absent.
 */
public class CmtyLogicUiUtil extends AbsConfigHelper {

    private static final String USER_CONFIG_NAME        = "config_gesture";
    private static final String KEY_MAIN_PAGE_GUIDE   ="cmty.mainpage.guide";

    //是否从启动页跳转来的
    public  static final String KEY_IS_FROM_SPLASH      = "key.is.from.splash";

    private static final String KEY_GESTURE_PWD         = "sp_user.key.gesture_pwd";
    private static final String KEY_GESTURE_AUTH_TIME   = "sp_user.key.gesture.auth.time";
    private static final String KEY_USER_NAME           = "sp_user.key.user.name";
    private static final String KEY_GESTURE_ENABLE = "sp_user.key.gesture.stauts";
    private static final String KEY_GESTURE_FAIL_NAME   = "sp_user.key.gesture.fail.name";
    private static final String KEY_IS_GESTURE_FORGETED = "sp_user.key.gesture.forget";

    /**
     * The attempt count at or above which the reset dialog uses the failed-attempts text instead
     * of the forgotten-password text.
     */
    public static final int GESTURE_TRY_TIMES = 5;// 尝试次数

    private static volatile CmtyLogicUiUtil sInstance = null;

    private CmtyLogicUiUtil() {
        super(USER_CONFIG_NAME);
    }

    /**
     * Lazy singleton with double-checked locking on the UserConfigHelper class object. The
     * volatile field makes the fully built instance visible to other threads.
     */
    public static CmtyLogicUiUtil getInstance() {
        if (sInstance == null) {
            synchronized (UserConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new CmtyLogicUiUtil();
                }
            }
        }
        return sInstance;
    }

    public boolean isShowMainPageGuide() {
        return mSharedPrfHelper.take(KEY_MAIN_PAGE_GUIDE, false);
    }

    public void setShowMainPageGuide(boolean isShow) {
        mSharedPrfHelper.save(KEY_MAIN_PAGE_GUIDE, isShow);
    }


    /**
     * 是否需要手势解锁
     */
    public boolean isGestureEnabled() {
        //已登录，且开启了手势密码(或者，密码被遗忘了)
        return !TextUtils.isEmpty(CmtyMenuUtils.getEmail()) && !TextUtils.isEmpty(CmtyMenuUtils.getUserName()) && getGestureEnable() || getGestureForget();
    }

    /**
     * 当前用户手势解锁失败或遗忘时提示重设，并清除记录
     */
    public void onMainPageResume(BaseFragment baseFragment) {

        final Context context = ShareData.sAppContext;
        String userName = getUserName();
        // Read before the reset below, so the dialog text reflects the count stored at resume
        // time.
        final int gestureAuthTime = getInstance().getGestureAuthTime();

        // The dialog appears only when a stored user name exists and equals the recorded failure
        // name. An empty name never matches.
        if (!TextUtils.isEmpty(userName) && userName.equals(getInstance().getGestureFailName())) {
            // The attempt count picks the message. For example, 5 gives the failed content and 2
            // gives the forget content.
            DialogFactory.buildNotDialog(context.getString(R.string.cmty_gesture_set_title), gestureAuthTime >= GESTURE_TRY_TIMES ? context.getString(R.string
                            .cmty_gesture_set_failed_content) : context.getString(R.string.cmty_gesture_set_forget_content),
                    true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog's button opens the draw page so a new pattern can be set.
                            CmtyGestureDrawFragment.showThisPage(context);
                        }})
                    .show(baseFragment);
        }
        // These resets run whether or not the dialog was shown, so a second resume with no new
        // failure shows nothing.
        getInstance().setGestureForget(false);
        getInstance().setGestureAuthTime(0);
        getInstance().setGestureFailName("");
    }

    /**
     * 密码
     */
    public String getGesturePwd() {
        // Returns "" when no pattern has been saved. Patterns are stored as comma-joined block
        // ids.
        return mSharedPrfHelper.take(KEY_GESTURE_PWD, "");
    }

    public void setGesturePwd(String pwd ) {
        mSharedPrfHelper.save(KEY_GESTURE_PWD, pwd);
    }


    /**
     * 开关
     */
    public boolean getGestureEnable() {
        // Defaults to false, so the lock stays off until a pattern is confirmed or the switch is
        // set.
        return mSharedPrfHelper.take(KEY_GESTURE_ENABLE, false);
    }

    public void setGestureEnable(boolean enable) {
        mSharedPrfHelper.save(KEY_GESTURE_ENABLE, enable);
    }


    /**
     * 谁输入密码错误
     */
    public String getGestureFailName() {
        // Defaults to "", which never passes the non-empty user-name check in onMainPageResume.
        return mSharedPrfHelper.take(KEY_GESTURE_FAIL_NAME, "");
    }

    public void setGestureFailName(String name) {
        mSharedPrfHelper.save(KEY_GESTURE_FAIL_NAME, name);
    }


    /**
     * 输入密码的次数
     */
    public int getGestureAuthTime() {
        // Defaults to 0. onMainPageResume compares it with GESTURE_TRY_TIMES.
        return mSharedPrfHelper.take(KEY_GESTURE_AUTH_TIME,0);
    }

    public void setGestureAuthTime(int authTime) {
        mSharedPrfHelper.save(KEY_GESTURE_AUTH_TIME, authTime);
    }


    /**
     * 登录的用户名
     */
    public String getUserName() {
        // Defaults to "". This is the name onMainPageResume compares with the failure name.
        return mSharedPrfHelper.take(KEY_USER_NAME, "");
    }

    public void setUserName(String name) {
        mSharedPrfHelper.save(KEY_USER_NAME, name);
    }


    /**
     * 是否忘记密码了
     */
    public boolean getGestureForget() {
        // Defaults to false. When true, it alone makes isGestureEnabled return true.
        return mSharedPrfHelper.take(KEY_IS_GESTURE_FORGETED, false);
    }

    public void setGestureForget(boolean forget) {
        mSharedPrfHelper.save(KEY_IS_GESTURE_FORGETED, forget);
    }
}
