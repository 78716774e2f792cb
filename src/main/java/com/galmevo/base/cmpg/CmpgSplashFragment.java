/*
 * A splash page shows a background drawable and asks for storage permission. Once permission is
 * granted, it runs the one-time loader and the initAppData hook, then polls initNecessaryData
 * every second. When that returns true, polling stops and the rest of the 3 seconds since
 * initField is waited out, after a policy dialog if the policy is not yet confirmed; the main page
 * then opens and the splash finishes. Kit event 10003 sets mPreventToMain, which blocks that jump
 * at the moment it would run. If permission is denied, a settings dialog appears, and coming back
 * from settings checks the permission again.
 */
package com.galmevo.base.cmpg;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.permission.Permission;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.PolicyConfirmDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

/**
 * 功能：启动页
 */
public class CmpgSplashFragment extends BaseFragment implements KitEventHandler {
    // 跳到主页面之前的固定时长，默认是3s
    private static final int SF_DEF_DELAY_POST_TIME = 3000;
    // 从权限设置页返回的请求码
    private static final int REQUEST_CODE_SETTING_BACK = 104;
    // 轮询检查必要数据的时间间隔
    private static final int SF_POST_CHECK_INTERVAL = 1000;

    /**
     * Read when the delayed jump fires, so an event 10003 that arrives during the wait still
     * blocks it.
     */
    protected boolean mPreventToMain = false;

    private long mStartTime;

    @Override
    protected void initField() {
        // Start of the minimum splash time that gotoNextPage measures.
        mStartTime = System.currentTimeMillis();
        // 设置主题拦截器为null，确保不会拦截皮肤设置
        if (UiShareData.sThemeManager != null) {
            UiShareData.sThemeManager.setThemeInterceptor(null);
        }
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void setContent() {
        // A plain view carrying the splash layer drawable serves as the whole content, with no
        // layout.
        View view = new View(getContext());
        view.setBackgroundResource(R.drawable.fmwk_layer_splash);
        setContentView(view);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registered only while resumed and unregistered in onCompatPause, so an event 10003 sent
        // while paused is not seen.
        if (ShareData.sKitEventDispatcher != null) {
            ShareData.sKitEventDispatcher.registerEvent(this, 0,
                    10003);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        if (ShareData.sKitEventDispatcher != null) {
            ShareData.sKitEventDispatcher.unRegisterEvent(this);
        }
    }

    /**
     * 跳到主页面
     */
    protected void postToMainPage(long delay) {
        // mPreventToMain is checked when the runnable runs, not when it is posted; a negative
        // delay becomes 0.
        final long finalDelay = delay;
        postDelay(new Runnable() {
            @Override
            public void run() {
                if (!mPreventToMain) {
                    UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
                    finish();
                }
            }
        }, finalDelay < 0 ? 0 : finalDelay);
    }

    @Override
    protected void initView() {
        // 权限请求
        requestDynamicPermission();
    }

    /**
     * 请求动态权限
     */
    private void requestDynamicPermission() {
        // Grant leads to gotoNextPage; denial opens a settings dialog that returns with
        // REQUEST_CODE_SETTING_BACK, and its cancel button finishes the page; the third listener
        // finishes the page.
        WuPermission.requestDynamicPermissions(this, R.string.bsvw_permission_request_storage_fail,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.Fragment.i("the app has permission of storage.");
                        gotoNextPage();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.Fragment.e("the app has not permission of storage.");
                        WuPermission.defaultSettingDialog(CmpgSplashFragment.this, REQUEST_CODE_SETTING_BACK)
                                .setMessage(R.string.bsvw_permission_msg_storage_failed)
                                .setNegativeButton(R.string.bsvw_permission_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, Permission.STORAGE);
    }

    /**
     * 进入下一个页面
     */
    private void gotoNextPage() {
        try {
            if (ShareData.sWuLoader != null) {
                Log.Fragment.i("prepare to load init.");
                // An exception from the loader or the registration is only printed; initAppData
                // and polling go ahead in any case.
                ShareData.sWuLoader.onLoadInit(getContext());
                // 释放一下，以免每次都执行onLoadInit
                ShareData.sWuLoader = null;
                // 注册事件，用于判断是否拦截跳转到主界面
                ShareData.sKitEventDispatcher.registerEvent(this, 0,
                        10003);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化一下APP的相关数据
        initAppData();

        // Polling starts at once and repeats every SF_POST_CHECK_INTERVAL until initNecessaryData
        // returns true.
        postLoop(new Runnable() {
            @Override
            public void run() {
                Log.Fragment.d("prepare to check necessary data.");
                if (initNecessaryData()) {
                    // 停止轮询
                    removeAllPost();
                    // Example: data ready 1200 ms after initField gives 3000 - 1200 = 1800 ms;
                    // ready after 4000 ms gives a negative value, which becomes 0.
                    long delay = SF_DEF_DELAY_POST_TIME - (System.currentTimeMillis() - mStartTime);
                    // 跳转到主页面
                    final long finalDelay = delay;
                    doPostToMainPage(finalDelay <= 0 ? 0 : finalDelay);
                    Log.Fragment.i("it has to goto main page.");
                }
            }
        }, 0, SF_POST_CHECK_INTERVAL);
    }

    private void doPostToMainPage(final long delay) {
        // With no policy dialog provided, the jump goes ahead as if the policy were confirmed; the
        // delay was fixed before the dialog, so time spent in it adds to the wait.
        if (ShareData.sAppConfigHelper.hasConfirmPolicy()) {
            postToMainPage(delay);
        } else {
            final PolicyConfirmDialogFragment policyDialog = UiShareData.sPrivProvider.getPolicyDialog();
            if (policyDialog != null) {
                policyDialog.setPositiveMsg(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirmation is stored before the jump, so later launches skip the
                        // dialog.
                        ShareData.sAppConfigHelper.setPolicyConfirm(true);
                        postToMainPage(delay);
                    }
                });
                policyDialog.show(this);
            } else {
                postToMainPage(delay);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from settings, a granted permission continues the start-up and a missing one starts
        // the request again.
        if (requestCode == REQUEST_CODE_SETTING_BACK) {
            if (WuPermission.hasPermission(this, Permission.STORAGE)) {
                gotoNextPage();
            } else {
                requestDynamicPermission();
            }
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int arg1, int arg2) {
        UiUtils.Dev.logKitEvent(this, eventId, arg1, arg2);
        switch (eventId) {
            case 10003:
                mPreventToMain = true;
                break;
            default:
                break;
        }
    }

    /**
     * 初始化APP相关数据
     */
    protected void initAppData() {}

    /**
     * 初始化必要的数据，轮询调用，返回true会跳转到主页面
     */
    protected boolean initNecessaryData() {
        return true;
    }

}
