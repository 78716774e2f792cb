/*
 * Runs the air-conditioner code-matching screen for one WukongDev. Each time the page becomes
 * visible it starts matching through WukongCodeMatchHelper. Kit events 800–899 for this handle
 * then reach onKitEventReceived, which stores the latest recognised event in mCurrentMatchEvent
 * and switches the visible containers. onBackPressed reads that same field to decide whether to
 * leave at once, stop matching and leave, or refuse with an alert. On success an optional
 * same-code dialog leads to a success dialog whose button closes any edit page, opens the control
 * page if none is open, and finishes the task. The helper is released after success and again in
 * onDestroy, and the event registration is removed in onDestroyView.
 */
package com.galmevo.wukong.ui.match;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventDispatcher;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.R;
import com.galmevo.wukong.dev.WukongDev;
import com.galmevo.wukong.event.WukongCodeMatchHelper;
import com.galmevo.wukong.event.WukongCodeMatchEventMapper;
import com.galmevo.wukong.ui.WuKongTabFragment;

public class WukongCodeMatchFragment extends BaseFragment implements KitEventHandler {
    /**
     * The fully qualified class name, which showThisPage passes to SimpleActivity.startFragment to
     * name the fragment to host.
     */
    public final static String NAME = WukongCodeMatchFragment.class.getName();

    /**
     * Both this and mMatchHelper are filled in initField from mHandle, and initDatas reports
     * failure when either is still null.
     */
    private WukongDev mWukongDev;
    private WukongCodeMatchHelper mMatchHelper;

    // match remind failed page
    private View mViewFailedRemindContainer;   // 配对失败
    /**
     * The retry button is visible only in the failed state set by pageMathFailed; pageInit hides
     * it again.
     */
    private Button mBtnTryAgain;
    // match remind page
    private View mViewMatchRemindContainer;
    private View mViewMatchRemindIrtContainer; // 请对准空调对码
    private View mViewMatchProgressContainer; // 匹配中
    private ProgressBar mPbProgress;
    private TextView mTvProgress;

    // 当前的匹配事件
    private int mCurrentMatchEvent = WukongCodeMatchEventMapper.CODE_MATCH_EVENT_FAILED;

    /**
     * The handle travels under the key "bf.k.handle", the same key WukongEditInfoFragment uses
     * when it opens this page.
     */
    public static void showThisPage(Context context, int handle) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, NAME, extra);
    }

    @Override
    protected void initField() {
        // The device is looked up by mHandle and cast to WukongDev, so the handle must refer to a
        // Wukong device.
        mWukongDev = (WukongDev) UiShareData.sApiFactory.getDev(mHandle);
        mMatchHelper = WukongCodeMatchHelper.buildInstance(mWukongDev);
    }

    @Override
    protected boolean initDatas() {
        // The page reports ready only when both the device and a helper built for it exist.
        return mMatchHelper != null && mWukongDev != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_wukong_match);
    }

    @Override
    protected void initView() {
        mViewFailedRemindContainer = findViewById(R.id.wukong_match_lil_failed);
        mBtnTryAgain = (Button) findViewById(R.id.wukong_match_btn);

        mViewMatchRemindContainer = findViewById(R.id.wukong_match_stat_container);
        mViewMatchRemindIrtContainer = findViewById(R.id.wukong_match_irt_remind_container);
        mViewMatchProgressContainer = findViewById(R.id.wukong_match_progress_container);
        mPbProgress = (ProgressBar) findViewById(R.id.wukong_match_progress);
        // The ProgressBar may have no progress drawable, so the tint with mMainColor is applied
        // only when one is present.
        if (mPbProgress.getProgressDrawable() != null) {
            mPbProgress.getProgressDrawable().setColorFilter(mMainColor, PorterDuff.Mode.SRC_ATOP);
        }
        mTvProgress = (TextView) findViewById(R.id.wukong_match_tv_percent);

        // 注册对码事件监听
        KitEventDispatcher dispatcher = ShareData.sKitEventDispatcher;
        // Registers for every event from 800 to 899 on this handle; onKitEventReceived falls back
        // to its default branch for codes it does not recognise, and onDestroyView removes the
        // registration.
        dispatcher.registerEvent(this, mHandle, 800, 899);

        mCtrlBarHelper.setTitle(getStringSafely(R.string.wukg_match_type));
        // Routes clicks on the retry button into baseViewOnClickListerCallBack.
        setOnClickListener(mBtnTryAgain);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mBtnTryAgain) {
            // Restarting does not reset mCurrentMatchEvent, so it stays FAILED and back still
            // leaves at once until the next matching event arrives.
            mMatchHelper.startMatchCode();
            pageInit();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Before any event arrives the state is 807, so back leaves at once. It also leaves after
        // 807 or 806.
        if (isStopEvent()) {
            return super.onBackPressed();
        }

        // 正在等待遥控器编码时，停止对码后直接返回
        if (isReceiveIrtEvent()) {
            // Stops matching before leaving so the helper is not left running for a closed page.
            mMatchHelper.stopMatchCode();
            return super.onBackPressed();
        } else {
            // The remaining recognised states are INIT_ENV, START and STATE_CHANGED; back is
            // consumed by returning true and the page stays open.
            showAlert(getStringSafely(R.string.wukg_match_doing));
            return true;
        }
    }

    private boolean isReceiveIrtEvent() {
        return mCurrentMatchEvent == WukongCodeMatchEventMapper.CODE_MATCH_EVENT_RECEIVE_IRT_CODE;
    }

    private boolean isStopEvent() {
        return mCurrentMatchEvent == WukongCodeMatchEventMapper.CODE_MATCH_EVENT_FAILED
                || mCurrentMatchEvent == WukongCodeMatchEventMapper.CODE_MATCH_EVENT_OK;
    }

    /**
     * 匹配页面初始化
     */
    private void pageInit() {
        // Only the failed container, the outer remind container and the retry button are hidden;
        // the inner IR-prompt and progress containers keep whatever state the later page methods
        // set.
        mViewFailedRemindContainer.setVisibility(View.INVISIBLE);
        mViewMatchRemindContainer.setVisibility(View.INVISIBLE);
        mBtnTryAgain.setVisibility(View.INVISIBLE);
    }

    /**
     * 匹配过程界面
     */
    private void pageStartReceiveIrtCode() {
        pageInit();
        // Shows the outer container with the IR prompt and hides the progress part, so a later
        // START event switches the same area over to the progress view.
        mViewMatchRemindContainer.setVisibility(View.VISIBLE);
        mViewMatchRemindIrtContainer.setVisibility(View.VISIBLE);
        mViewMatchProgressContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * 匹配进度
     */
    private void pageProgressShowing(int percent) {
        // Called with 0 on START and with the helper's value on STATE_CHANGED; for example 45 sets
        // the bar to 45 and the label to "45%". The outer remind container is not touched here.
        mViewMatchRemindIrtContainer.setVisibility(View.INVISIBLE);
        mViewMatchProgressContainer.setVisibility(View.VISIBLE);
        mPbProgress.setProgress(percent);
        mTvProgress.setText(percent + "%");
    }

    /**
     * 匹配失败界面
     */
    private void pageMathFailed() {
        // Shows the failed message and retry button; the error text itself comes from
        // showMatchFailedToast, called right after.
        mViewFailedRemindContainer.setVisibility(View.VISIBLE);
        mViewMatchRemindContainer.setVisibility(View.INVISIBLE);
        mBtnTryAgain.setVisibility(View.VISIBLE);
    }

    /**
     * 匹配成功的处理
     */
    private void doSuccessEvent() {
        // When the fragment is being removed no dialog is shown and the helper is not released
        // here; onDestroy releases it instead.
        if (isRemoving()) {
            return;
        }

        pageInit();

        // 先判断是否同码
        if (mMatchHelper.isSameCodeMatch()) {
            // isSameCodeMatch is read before the helper is released at the end of this method,
            // while the dialogs only use mWukongDev.
            showCodeConflictDialog();
        } else {
            // 非同码，直接提示成功
            showMatchSuccessDialog();
        }

        // 成功后立即释放对码
        mMatchHelper.release();
    }

    /**
     * Builds a dialog that cannot be dismissed by touching outside; each of its buttons dismisses
     * it, calls modifyMatchOnoffStatus(true) and then opens the success dialog.
     */
    private void showCodeConflictDialog() {
        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.wukg_match_set_air_status), 0);
        dialogFragment.setTitle(R.string.wukg_match_same_power_title);
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setPositiveMsg(R.string.wukg_match_set_power_on, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                mWukongDev.modifyMatchOnoffStatus(true);
                showMatchSuccessDialog();
            }
        });
        dialogFragment.setNegativeMsg(R.string.wukg_match_set_power_off, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                // 将控制状态修改为开
                mWukongDev.modifyMatchOnoffStatus(true);
                showMatchSuccessDialog();
            }
        });
        dialogFragment.show(this);
    }

    /**
     * The success dialog cannot be dismissed by touching outside, so the only way on is its
     * button, which ends the matching flow.
     */
    private void showMatchSuccessDialog() {
        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.wukg_match_success), 0);
        dialogFragment.setTitle(R.string.wukg_match_success_title);
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setPositiveMsg(R.string.wukg_match_success_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                // 关闭编辑页面(如果有)
                ActivityManager.getInstance().finishSingleFragmentActivity(WukongEditInfoFragment.class);
                // 控制页面未打开时进入控制页面
                if (ActivityManager.getInstance().findBySingleFragment(WuKongTabFragment.class.getName()) == null) {
                    // Opens the control page only when findBySingleFragment finds no page hosting
                    // WuKongTabFragment; finishTask runs in both cases.
                    mWukongDev.gotoControlPage(WukongCodeMatchFragment.this, true);
                }
                finishTask();
            }
        });
        dialogFragment.show(this);
    }

    /**
     * Maps the err value of a FAILED event to a message: 1, 2, 3, 4, 5 and 16 each pick their own
     * string, and any other value, including 0, shows the generic failure text.
     */
    private void showMatchFailedToast(int resultCode) {
        switch (resultCode) {
            case 1:
                showAlertCenter(getStringSafely(R.string.wukg_match_wait_ir_timeout));
                break;
            case 2:
                showAlertCenter(getStringSafely(R.string.wukg_match_process_matching));
                break;
            case 3:
                showAlertCenter(getStringSafely(R.string.wukg_match_wait_server_code_timeout));
                break;
            case 4:
                showAlertCenter(getStringSafely(R.string.wukg_match_no_result));
                break;
            case 5:
                showAlertCenter(getStringSafely(R.string.wukg_match_dev_not_connect_server));
                break;
            case 16:
                showAlertCenter(getStringSafely(R.string.wukg_match_dev_net_err));
                break;
            default:
                showAlertCenter(getStringSafely(R.string.wukg_match_fail));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // After the view is gone the fragment is unregistered, so no further match events try to
        // update the released views.
        super.onDestroyView();
        // 反注册相关事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放
        if (mMatchHelper != null) {
            // The null check covers the case where initField could not build a helper.
            mMatchHelper.release();
        }
    }

    @Override
    protected void refreshPageUi(boolean stat) {
        super.refreshPageUi(stat);
        // 页面可见时启动对码
        if (stat) {
            // Matching restarts on every transition to visible, not only the first, and pageInit
            // resets the screen to its blank state.
            mMatchHelper.startMatchCode();
            pageInit();
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        Log.CodeMatch.d("receive event=" + event + ",handle=" + handle + ",err=" + err);

        // The previous event is kept so the default branch can restore it, leaving onBackPressed
        // unaffected by unrecognised codes.
        int oldMatchEvent = mCurrentMatchEvent;
        mCurrentMatchEvent = event;

        switch (event) {
            case WukongCodeMatchEventMapper.CODE_MATCH_EVENT_INIT_ENV:
                pageInit();
                break;
            case WukongCodeMatchEventMapper.CODE_MATCH_EVENT_RECEIVE_IRT_CODE:
                pageStartReceiveIrtCode();
                break;
            case WukongCodeMatchEventMapper.CODE_MATCH_EVENT_START:
                pageProgressShowing(0);
                break;
            case WukongCodeMatchEventMapper.CODE_MATCH_EVENT_STATE_CHANGED:
                int percent = mMatchHelper.getCodeMatchProgress();
                pageProgressShowing(percent);
                break;
            case WukongCodeMatchEventMapper.CODE_MATCH_EVENT_FAILED:
                pageMathFailed();
                showMatchFailedToast(err);
                break;
            case WukongCodeMatchEventMapper.CODE_MATCH_EVENT_OK:
                doSuccessEvent();
                break;
            default:
                // An unrecognised code in the registered range changes nothing: the state goes
                // back to its old value and the screen is left as it is.
                mCurrentMatchEvent = oldMatchEvent;
                break;
        }
    }
}
