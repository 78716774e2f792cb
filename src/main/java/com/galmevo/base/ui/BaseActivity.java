/*
 * Hosts one root fragment per screen: onCreate reads the launch extras, builds a FrameLayout
 * container, and adds the fragment named by KEY_FRAGMENT_NAME to it under a fixed tag. Back
 * presses, key presses and activity results are handed to that fragment tree before the activity's
 * own handling. Lifecycle callbacks report to the shared ActivityManager, which the foreground and
 * background checks rely on. A static main-thread handler delays the native background flag by 2
 * seconds after onStop, and the next onResume cancels that delayed call.
 */
package com.galmevo.base.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.exception.BaseUiIllParamException;
import com.galmevo.base.msg.Message;
import com.galmevo.base.msg.SampleLevelMessage;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.tools.Log;

import java.util.List;

/**
 * Subclasses inherit all setup. The launching intent only needs the fragment name, plus the
 * optional back-care, fullscreen and landscape flags.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static final String KEY_FRAGMENT_NAME = "ba.k.fn";
    public static final String KEY_ISCARE_BACK = "ba.k.icb";
    public static final String KEY_IS_FULLSCREEN = "ba.k.ifs";

    /**
     * Fixed tag for the root fragment, so setRootFragment can find an existing instance instead of
     * adding a second one.
     */
    private static final String S_FG_TAG = "ba.fg.tag";

    protected Bundle mExtraData;

    protected String mRootFragmentName;

    private ViewGroup mRootViewGroup;
    protected BaseFragment mRootFragment;
    private boolean mIsCareBack = true;
    private boolean mIsFullScreen;

    private ActivityManager mAcManager;

    /** 前台标记 */
    protected boolean isPageVisible;

    /** 提交设置手机为后台的任务 */
    private static Handler sPostHandler;

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 如果需要更新语言
        if (ShareData.sLanguageManager != null) {
            // Language and theme are applied before super.onCreate and setContentView so the views
            // built afterwards pick them up.
            ShareData.sLanguageManager.updateLanguage(BaseActivity.this);
        }
        // 如果需要更新主题
        if (UiShareData.sThemeManager != null) {
            UiShareData.sThemeManager.updateTheme(this);
        }
        super.onCreate(savedInstanceState);

        // 管理工具，注册一些必要的Activity
        mAcManager = ActivityManager.getInstance();
        // 获取页面相关初始化数据
        getExtraData();
        // 创建Fragment的容器view
        initContainerView();
        // Order matters: setRootFragment adds into the container by its id, so the container must
        // already be the content view, and mExtraData must already be read.
        setContentView(mRootViewGroup);
        initStatusBar();
        setRootFragment();

        mAcManager.add(this);
        Log.Activity.d("BaseActivity onCreate ---> %s", mRootFragmentName);
    }

    private void initStatusBar() {
        Window window = getWindow();
        if (mIsFullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Translucent status is requested on API 19 and above whether or not fullscreen is set.
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    /** 获取页面相关初始化数据 */
    protected void getExtraData() {
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // Extras are copied into a new Bundle, which later becomes the fragment's arguments. With
        // no extras the bundle is empty, the fragment name is null, and setRootFragment throws.
        mExtraData = data != null ? new Bundle(data) : new Bundle();
        // 获取应该打开的Fragment名称
        mRootFragmentName = mExtraData.getString(KEY_FRAGMENT_NAME);
        // 是否关心后台切换，默认为true
        mIsCareBack = mExtraData.getBoolean(KEY_ISCARE_BACK, true);
        mIsFullScreen = mExtraData.getBoolean(KEY_IS_FULLSCREEN, false);

        // 强制Activity使用横屏显示
        if (mExtraData.getBoolean("bf.k.orientation.land", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void initContainerView() {
        mRootViewGroup = new FrameLayout(this);
        mRootViewGroup.setId(R.id.fmwk_base_ui_root_container);
    }

    /** 返回最外层的root容器view */
    public ViewGroup getRootViewGroup() {
        return mRootViewGroup;
    }

    /** 设定用户请求要显示的Fragment */
    protected void setRootFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // A non-null result means the fragment with S_FG_TAG is already attached, so it is reused
        // instead of added again.
        Fragment fragment = manager.findFragmentByTag(S_FG_TAG);
        // 界面首次创建或销毁后重新创建，添加Fragment
        if (fragment == null) {
            // 创建Fragment
            fragment = mRootFragmentName != null ? BaseFragment.newInstance(mRootFragmentName) : null;
            // A null name, or a name that newInstance cannot resolve, ends here with
            // BaseUiIllParamException and stops onCreate.
            if (fragment == null) {
                // 用户请求显示的Fragment信息有问题，不能产生正确的Fragment进行显示，抛出异常！
                throw new BaseUiIllParamException("cannot init fragment with name of \""
                        + mRootFragmentName + "\"");
            }
            fragment.setArguments(mExtraData);

            // 创建事务
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.fmwk_base_ui_root_container, fragment, S_FG_TAG);

            // 添加
            transaction.commit();
        }

        // The cast assumes the tagged fragment is a BaseFragment; any other type would throw
        // ClassCastException.
        mRootFragment = (BaseFragment) fragment;
    }

    @Override
    public void onBackPressed() {
        // 获取到当前所有的Fragment，判断是否有Fragment处理返回按钮
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragmentList = manager.getFragments();

        // 依次交由BaseFragment进行处理
        if (fragmentList != null) {
            // Fragments are asked in getFragments order, and the first one whose
            // localOnBackPressed returns true consumes the press. A null entry fails instanceof
            // and is skipped.
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    if (baseFragment.localOnBackPressed()) {
                        return;
                    }
                }
            }
        }

        // Activity默认处理Back步骤
        super.onBackPressed();
    }

    /**
     *  是否关心从后台切换回前台
     *  <p>true:
     *  切换回前台时进行手势解锁验证
     *  <p>false:
     *  不进行处理
     */

    protected boolean isCareIsBack() {
        return mIsCareBack;
    }

    @Override
    protected void onRestart() {
        Log.Activity.d("BaseActivity onRestart ---> %s", mRootFragmentName);
        super.onRestart();
    }

    @CallSuper
    @Override
    protected void onStart() {
        Log.Activity.d("BaseActivity onStart ---> %s", mRootFragmentName);
        super.onStart();

        // 如果program从后台切换到前台，判断界面是否关心后台切换，是的话，进行手势解锁显示
        if (mAcManager.isOnBackground() && isCareIsBack()) {
            if (UiShareData.sCmpgManager != null) {
                UiShareData.sCmpgManager.gotoAuthGesturePage(getBaseContext(), null);
            }
        }
        // 管理工具，标记未处于后台
        mAcManager.onPageStart();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (ShareData.sLanguageManager != null) {
            // The language manager wraps the base context before anything else uses it.
            super.attachBaseContext(ShareData.sLanguageManager.attachBaseContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ShareData.sLanguageManager != null) {
            ShareData.sLanguageManager.updateLanguage(BaseActivity.this);
        }

    }

    @CallSuper
    @Override
    protected void onResume() {
        Log.Activity.d("BaseActivity onResume ---> %s", mRootFragmentName);
        super.onResume();

        // 标记为前台
        isPageVisible = true;

        // 退出后台标记
        postSetPhoneBackground(false);
    }

    @CallSuper
    @Override
    protected void onPause() {
        Log.Activity.d("BaseActivity onPause ---> %s", mRootFragmentName);
        super.onPause();

        // 标记退出前台
        isPageVisible = false;
    }

    // 不保存界面状态，空方法占位
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    @CallSuper
    @Override
    protected void onStop() {
        Log.Activity.d("BaseActivity onStop ---> %s", mRootFragmentName);
        super.onStop();
        // 通知管理工具，已经处于后台
        mAcManager.onPageStop();

        // 如果已经进入手机后台，则启动2s"延时"再去标记后台
        if (mAcManager.isOnBackground()) {
            // Only when ActivityManager reports the whole app in the background. Moving between
            // the app's own activities does not post the call.
            postSetPhoneBackground(true);
        }
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAcManager.remove(this);
        Log.Activity.d("BaseActivity onDestroy ---> %s", mRootFragmentName);
    }

    /** 当用户按下按键的时候，进行的处理 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager == null) {
            return super.onKeyDown(keyCode, event);
        }

        List<Fragment> fragmentList = manager.getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment)fragment;
                    // Same order as onBackPressed: the first BaseFragment returning true consumes
                    // the key, and otherwise the default handling runs.
                    if (baseFragment.onKeyDown(keyCode, event)) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 构造当前界面的数据消息实例，默认为一个以当前类名构造的空消息对象，
     * 用于接收中转消息中的数据，如果要根据界面来接收数据，子类需要重写这个方法
     */
    public Message buildMessage() {
        // The default message key is the runtime class name, so each subclass gets its own key
        // unless it overrides this method.
        return new SampleLevelMessage(this.getClass().getName());
    }

    /**
     * 处理本地化消息
     * <p>
     * 子类可以根据需要，重写这个方法，在本地获取到需要的数据之后，
     * 进行自己需要的进行UI反馈，注意，这里的Message可以由子类自己构造
     */
    public boolean handleLocalMessage(Message msg) {
        // 默认不进行任何操作
        return false;
    }

    public boolean isVisible() {
        return isPageVisible;
    }

    public final boolean isThisActivity(String fragmentName) {
        // Needs extras to be present and a non-empty name. The match itself is an exact equals
        // against mRootFragmentName.
        return mExtraData != null && !TextUtils.isEmpty(fragmentName) && containFragment(fragmentName);
    }

    public final boolean containFragment(@NonNull String fragmentName) {
        return mRootFragmentName != null && mRootFragmentName.equals(fragmentName);
    }

    /** 处理Activity返回时的事件 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> childFgs = getSupportFragmentManager().getFragments();
        if (childFgs == null || childFgs.size() <= 0) {
            Log.Activity.d("Activity result fragment index out of range: 0x" + Integer.toHexString(requestCode));
            return;
        }

        // Only the first fragment in the list and its descendants receive the result.
        Fragment fragment = childFgs.get(0);
        if (fragment == null) {
            Log.Activity.d("Activity result no fragment exists for index: 0x" + Integer.toHexString(requestCode));
            return;
        }
        handleResult(fragment, requestCode, resultCode, data);
    }

    private void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // 只保留requestCode的低16位
        fragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);

        List<Fragment> childFgs = fragment.getChildFragmentManager().getFragments();
        if (childFgs != null) {
            for (Fragment child : childFgs) {
                if (child != null) {
                    // Recurses depth-first through child managers, so every nested fragment under
                    // the first one receives the same result.
                    handleResult(child, requestCode, resultCode, data);
                }
            }
        }
    }

    public BaseFragment findFragment(@NonNull String fragmentName) {
        return mRootFragment != null ? mRootFragment.findFragment(fragmentName) : null;
    }

    public BaseFragment getRootFragment() {
        return mRootFragment;
    }

    @Override
    public String toString() {
        // Gives, for example, "null@1b6d3586" when no fragment name was supplied.
        return mRootFragmentName + "@" + Integer.toHexString(this.hashCode());
    }

    /**
     * 将后台标记的设置放入主线程进行
     * <p>
     * onResume中直接设置为前台标记，并移除所有未执行的后台标记任务；
     * onStop中放入主线程，延时2s设置为后台标记
     */
    private static void postSetPhoneBackground(boolean isInBackground) {
        // Example: onStop at t=0 posts the true call for t=2s, and an onResume at t=1s removes it
        // and sets false, so the flag never turns true.
        if (isInBackground) {
            if (sPostHandler == null) {
                sPostHandler = new Handler(Looper.getMainLooper());
            }
            sPostHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int ret = Clib.jniSetPhoneBackground(true);
                    Log.Clib.d("set phone background true, ret=%d", ret);
                }
            }, 2000);
            return;
        }

        // Removing pending tasks before the false call ensures no earlier delayed true call can
        // run after it.
        if (sPostHandler != null) {
            // 立即将所有未发送的标记后台的任务都移除
            sPostHandler.removeCallbacksAndMessages(null);
        }
        int ret = Clib.jniSetPhoneBackground(false);
        Log.Clib.d("set phone background false, ret=%d", ret);
    }

}
