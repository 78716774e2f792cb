/*
 * Shows a gesture unlock screen for the signed-in community user and checks each drawn pattern
 * against the stored gesture. initView reads the user name from the shared API factory and leaves
 * for the main page if there is none; if the stored failure count has already reached 5, it goes
 * straight to the login flow. Each mismatch raises and saves the count and shows the chances left,
 * and reaching zero opens a dialog that leads to gotoLoginActivity. A match below the limit resets
 * the count and the stored fail name, opens the main page only when the screen was entered from
 * the splash screen, and closes. gotoLoginActivity closes all activities, logs the user out,
 * clears and disables the gesture, sets the forget flag and fail name, then opens the login page.
 */
package com.galmevo.community.ui.gesture;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.gesture.GestureLockViewGroup;
import com.galmevo.wukit.tools.Log;

/**
 * 社区手势登录界面类
 *
 */
public class CmtyGestureAuthFragment extends BaseFragment {
    // 用户昵称
    private String userName;
    // 图标
    private CustomCircleImageView mUserImage;
    // 手势View
    private GestureLockViewGroup mGestureView;
    // 状态内容区
    private TextView mAction;
    // 提示内容
    private TextView mNotice;
    // 忘记密码
    private TextView mForget;
    // 提示对话框
    private BaseDialogFragment mNoticeDialog;
    // 手势值
    private String mAnswer;
    // 尝试次数
    private int mTryTimes;
    // 颜色
    private int mRadColor;
    // 判断是从哪个界面进入的登录界面
    private static boolean isFromSplah = false;
    /**
     * Set only when the shared factory is present; userName also comes from it, so initView
     * returns before refreshHead whenever this is still null.
     */
    private CmntyApiFactory mCmntyApiFactory;

    public static void showThisPage(Context context, Bundle bundle){
        if(bundle == null){
            bundle = new Bundle();
        }
        // Both flags are forced to false in the caller's bundle, replacing any values it held, and
        // a null bundle is replaced with a new one first.
        bundle.putBoolean("ba.k.icb", false);
        bundle.putBoolean("bf.k.st", false);
        SimpleActivity.startFragment(context, CmtyGestureAuthFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        // The field is static, so the value read by the most recent instance is the one every
        // instance sees.
        isFromSplah = mExtra.getBoolean("key.is.from.splash", false);
        return true;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        mCtrlBarHelper.setVisibility(false);
        // Starting from the saved count keeps earlier failures when the screen is opened again.
        mTryTimes = CmtyLogicUiUtil.getInstance().getGestureAuthTime();
        mRadColor = ThemeManager.getColor(R.color.comm_red);
        // find id
        mUserImage = (CustomCircleImageView)findViewById(R.id.cmty_gesture_auth_userImg);
        mGestureView = (GestureLockViewGroup)findViewById(R.id.cmty_id_auth_gestureLockViewGroup);
        mAction = (TextView)findViewById(R.id.cmty_id_gestureLock_draw_status);
        mNotice = (TextView)findViewById(R.id.cmty_id_gestureLock_draw_notice);
        mForget = (TextView)findViewById(R.id.cmty_gesture_auth_forget);

        // 获取登录信息
        CmntyApiFactory tempApiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
        if(tempApiFactory != null){
            mCmntyApiFactory = tempApiFactory;
            userName = mCmntyApiFactory.getLnkgInterface().getUserName();
        }

        // Without a user name the screen opens the main page and closes, and returns so none of
        // the gesture views are wired up.
        if(TextUtils.isEmpty(userName)){
            UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
            finish();
            return;
        }

        // 判断是否已经到了忘记密码的状态
        if(CmtyLogicUiUtil.getInstance().getGestureAuthTime() >= 5) {
            // At 5 or more saved failures the pattern pad is never used and the user goes directly
            // to the login flow.
            gotoLoginActivity();
            return;
        }

        mUserImage.setCircleBgColor(0xCCFFFFFF);
        mUserImage.setClickable(false);
        setOnClickListener(mForget);
        // The notice stays hidden until the first mismatch makes it visible.
        mNotice.setVisibility(View.INVISIBLE);
        // 设置头像
        refreshHead();

        // The stored gesture is a comma-separated list of numbers, so "3,5,7" becomes {3,5,7}; a
        // piece that is not a number makes StringToArray return null.
        mAnswer = CmtyLogicUiUtil.getInstance().getGesturePwd();
        mGestureView.setAnswer(StringToArray(mAnswer));
        mGestureView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener()
        {
            @Override
            public void onBlockSelected(int cId)
            {
            }

            @Override
            public void onGestureEvent(boolean matched){
                if (matched){ //密码正确
                    // Once the count reaches 5, even a correct pattern is shown as a mismatch and
                    // leads to the time-over dialog.
                    if (mTryTimes >= 5) {
                        mGestureView.setToMismatchStatus();
                        showTimeOverDialog();
                    } else {
                        //修改尝试次数
                        CmtyLogicUiUtil.getInstance().setGestureAuthTime(0);
                        //清除掉"上一个使用手势密码的用户名"
                        CmtyLogicUiUtil.getInstance().setGestureFailName("");
                        // Only a start from the splash screen opens the main page; otherwise
                        // finish just closes this screen.
                        if (isFromSplah) {
                            UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
                        }
                        finish();
                    }
                } else { //密码错误
                    mTryTimes++;
                    // After the third failure mTryTimes is 3 and chance is 2; the fifth failure
                    // gives 0 and opens the dialog, and any later failure gives a negative value,
                    // which also opens it.
                    int chance = (5 - mTryTimes); //剩余尝试次数

                    // The count is saved before the UI changes, so it survives if the screen is
                    // closed right after a failure.
                    CmtyLogicUiUtil.getInstance().setGestureAuthTime(mTryTimes);
                    mNotice.setVisibility(View.VISIBLE);
                    mAction.setTextColor(mRadColor);
                    mAction.setText(getString(R.string.cmty_gesture_auth_error, chance));
                    if (chance <= 0) {
                        showTimeOverDialog();
                    }
                }
            }

            @Override
            public void onUnmatchedExceedBoundary()
            {
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
    }

    @Override
    public boolean onBackPressed() {
        // 结束app
        ActivityManager.getInstance().appExit();
        // Back exits the whole app instead of leaving this screen, and returning true marks the
        // press as handled.
        return true;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (v == mForget){
            // 点击"忘记密码"
            gotoLoginActivity();
        }
    }

    /**
     * 次数耗尽的提示对话框
     */
    private void showTimeOverDialog() {
        // The message shows the current failure count, and the dialog's button leads to
        // gotoLoginActivity.
        mNoticeDialog = DialogFactory.buildNotDialog(getString(R.string.cmty_gesture_auth_failed),
                getString(R.string.cmty_gesture_auth_failed_content, mTryTimes), false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoLoginActivity();
                    }
                });
        mNoticeDialog.show(CmtyGestureAuthFragment.this);
    }

    private void clearUser(){
        // 注销 sdk 中的当前用户
        CmntyApiFactory tempApiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
        CmntyUserInterface lnkgInterface = tempApiFactory.getLnkgInterface();
        if(lnkgInterface != null){
            // The logout is skipped when the factory returns no user interface.
            lnkgInterface.logoutUser(userName);
        }

        // 清除本地密码，关闭手势密码
        CmtyLogicUiUtil.getInstance().setGesturePwd("");
        // With the password cleared and gestures disabled, the next start has no gesture to check.
        CmtyLogicUiUtil.getInstance().setGestureEnable(false);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_gesture_auth_layout);
    }

    /**
     * 完成清除用户信息，清除手势密码操作之后，跳转页面转发
     */
    private void gotoLoginActivity() {
        // The forget flag and fail name are saved before the login page opens, so that page can
        // read them.
        ActivityManager.getInstance().finishAllActivity();
        finish();
        clearUser();
        // 标记为忘记密码状态，登录界面将会刷新
        CmtyLogicUiUtil.getInstance().setGestureForget(true);
        // 保存上次登录手势解锁失败的用户名
        CmtyLogicUiUtil.getInstance().setGestureFailName(userName);
        // 页面跳转
        UiShareData.sCmpgManager.gotoLoginPage(getContext(), null, 2);
    }

    /**
     * 刷新头像
     */
    private void refreshHead() {
        CmntyInterface cmntyInterface = mCmntyApiFactory.getCmntyInterface();
        int roleId = 0;
        // roleId stays 0 when there is no community interface or no member info, and the portrait
        // is then chosen for role 0.
        if(cmntyInterface != null && cmntyInterface.getMyMemberInfo() != null){
            // 本人身份
            roleId = cmntyInterface.getMyMemberInfo().mRoleId;
        }

        int res = CmtyMenuUtils.getMemberPortraitResByRoleId(roleId);
        // The image view is set only when it was found.
        if (null != mUserImage){
            mUserImage.setImageResource(res);
        }
    }

    /**
     * String到int[]的转换
     * @return 转换code, 解析失败时为 null
     */
    private int[] StringToArray(String str) {
        //用","把字符串隔开
        String[] strArray = str.split(",");
        // Any piece that is not a number ends the whole conversion with null, so "3,x" gives null
        // and not a partial array.
        try {
            int[] array = new int[strArray.length];
            for (int i = 0; i < array.length; i++) {
                //Integer.parseInt():把字符串转化为整数类型
                array[i] = Integer.parseInt(strArray[i]);
            }
            return array;
        } catch (NumberFormatException e) {
            Log.Activity.e("Trans String to Number Failed");
            return null;
        }
    }
}
