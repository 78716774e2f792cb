/*
 * Runs the second on/off calibration step and returns a boolean result to the fragment that
 * started it. The page first shows a guide with a Next button in the title bar. Tapping Next shows
 * a reminder and, 3 s later, sends the next-step command. It then swaps the guide for an animation
 * and starts a 10 s query loop and a 2-minute timeout. Event 1621 or the timeout sets the activity
 * result and closes the page. A back press during the wait or the check is handled in the page
 * instead of leaving.
 */
package com.galmevo.mnwk.ui.adjust;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.event.McbWkEventHelper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

public class McbWkOnoffAdjustNextStepFragment extends BaseFragment implements KitEventHandler {
    /**
     * The query interval is 10 s. The timeout of 120000 ms (two minutes) counts as a failed
     * result.
     */
    public static final int SF_QUERY_SPACE = 10000;
    private final int TIME_OUT_SPACE = 120000;

    /**
     * The result extra key is the same string the on/off adjust page puts in its success
     * broadcast.
     */
    public static final String SF_ONOFF_ADJUST_RESULT = "com.galmevo.rf.wukong.adjust_result";
    /**
     * True from the moment the step command is sent until begingAdjust restores the guide.
     */
    private boolean isAdjustingStatus = false;
    private TextView mTvAjustingTitle;
    private ImageView mImgvAdjustGuide;
    private ViewStub mVsAnimContainer;

    private RelativeLayout mRelAnimContainer;
    private ImageView mImgvAdjusting;
    private ImageView mImgvAdjustAnim;
    private McbWukongSlave mSlave;

    private Handler mPostHandler = new Handler();
    /**
     * Non-null only from a Next tap until the delayed command runs, so it also marks a pending
     * step for the click and back handlers.
     */
    private Runnable mPostRunnable = null;
    private Runnable mWaitTimeoutRunnable = null;
    private Runnable mQueryRunable = null;

    @Override
    protected void initField() {
        setTitle(R.string.mnwk_onoff_check);
    }

    /**
     * Started for a result with request code 1, and the handle travels under "bf.k.handle". The
     * caller reads SF_ONOFF_ADJUST_RESULT from the returned intent.
     */
    public static void showThisPage(BaseFragment from, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);

        SimpleActivity.startFragmentForResult(from, McbWkOnoffAdjustNextStepFragment.class,
                bundle, 1);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (dev instanceof McbWukongSlave) {
            mSlave = (McbWukongSlave) dev;
            return true;
        }

        return false;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mnwk_fragment_onoff_adjust_step2);
    }

    private void setTitleNextStepClickEvent(boolean hasNextStep) {
        // 添加点击事件
        if (hasNextStep) {// 下一步
            mCtrlBarHelper.addRightTextButton(R.string.cmac_next, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a step is pending, further taps during the 3 s delay do nothing, so no
                    // second command is queued.
                    if (mPostRunnable == null) {
                        postToNextStep();
                    }
                }
            });
        } else {// 这段时间，点击无效
            // Removes the Next button while the check runs.
            mCtrlBarHelper.clearRightAdded();
        }
    }

    /**
     * 3000毫秒后发送下一步校准命令
     */
    private void postToNextStep() {
        // The runnable sends the command, switches to the check view, starts the timeout and only
        // then clears the pending marker.
        mPostRunnable = new Runnable() {
            @Override
            public void run() {
                mSlave.checkAirconStepNext();
                begingCheckStatus();
                startCheckTime();
                mPostRunnable = null;
            }
        };
        showAlert(getStringSafely(R.string.mnwk_next_step_remind));
        // 3000 ms is the pause between the reminder and sending the command.
        mPostHandler.postDelayed(mPostRunnable, 3000);
    }

    /**
     * 每十秒自动查询一次校准的当前状态
     */
    private void startQuery() {
        if (mQueryRunable == null) {
            // Same self-reposting loop as in the first page. Restarting removes the pending post
            // first, so one loop runs at a time.
            mQueryRunable = new Runnable() {
                @Override
                public void run() {
                    McbWukongSlave.jniMcbWkShockQuery(mHandle);
                    mPostHandler.postDelayed(this, SF_QUERY_SPACE);
                }
            };
        } else {
            stopQuery();
        }
        mPostHandler.postDelayed(mQueryRunable, SF_QUERY_SPACE);
    }

    private void stopQuery() {
        if (mQueryRunable != null) {
            mPostHandler.removeCallbacks(mQueryRunable);
        }
    }

    private void startCheckTime() {
        if (mWaitTimeoutRunnable == null) {
            mWaitTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // 超时按校准失败处理
                    adjustEventCome(1);
                }
            };
        } else {
            mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
        }
        mPostHandler.postDelayed(mWaitTimeoutRunnable, TIME_OUT_SPACE);
    }

    private void stopCheckTime() {
        if (mWaitTimeoutRunnable != null) {
            mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
        }
    }

    /**
     * 处理校准结果：0 成功，1 失败，255 校准中
     */
    private void adjustEventCome(int result) {
        if (isFinishing()) {
            return;
        }

        boolean isSuccess = false;
        // Any code other than 0 and 255 ends the page with false. Example: code 2 is logged as an
        // error and returns false.
        if (result == 0) {
            isSuccess = true;
        } else if (result == 1) {
            // 校准失败
        } else if (result == 255) {
            Log.Fragment.d("Rfwukong adjusting");
            // 255 returns early and leaves the query loop and the timeout running.
            return;
        } else {
            Log.Fragment.e("RfWukong onoff adjust status error, errn=" + result);
        }

        Intent intent = new Intent();
        intent.putExtra(SF_ONOFF_ADJUST_RESULT, isSuccess);
        // RESULT_OK is set for failure too, so only the boolean extra tells success from failure.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onBackPressed() {
        if (mPostRunnable != null) {
            // While a step is pending, back returns true without leaving or cancelling the delayed
            // command.
            return true;
        }

        if (isAdjustingStatus) {
            // During the check, back returns to the guide, which cancels the query and the
            // timeout.
            begingAdjust();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    protected void initView() {
        mTvAjustingTitle = (TextView) findViewById(R.id.txtv_rf_wukong_ajusting_title);
        mImgvAdjustGuide = (ImageView) findViewById(R.id.imgv_rf_wukong_adjust_guide);
        mVsAnimContainer = (ViewStub) findViewById(R.id.vs_rf_wukong_adjusting_container);
        // The page opens at the guide, with the Next button added.
        begingAdjust();
    }

    /**
     * 视图自动按钮和帧动画加载完成后，初始化
     */
    private void initAnimView() {
        mRelAnimContainer = (RelativeLayout) findViewById(R.id.rel_rf_wukong_adjust_container);
        mImgvAdjusting = (ImageView) findViewById(R.id.imgv_rf_wukong_adjusting);
        mImgvAdjustAnim = (ImageView) findViewById(R.id.imgv_rf_wukong_adjusting_anim);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 开始校准动画
        startAjustingAnim(true);
        McbWkEventHelper.registerAdjustEvent(this, mHandle);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        startAjustingAnim(false);
        McbWkEventHelper.unRegisterAdjustEvent(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending step is removed so the command is not sent after the page is destroyed.
        if (mPostRunnable != null) {
            mPostHandler.removeCallbacks(mPostRunnable);
        }
        stopCheckTime();
        stopQuery();
    }

    private void begingCheckStatus() {
        isAdjustingStatus = true;

        // 初始化视图控件
        mImgvAdjustGuide.setVisibility(View.GONE);
        // Making a ViewStub visible inflates its layout the first time, so initAnimView must run
        // after this line to find those views.
        mVsAnimContainer.setVisibility(View.VISIBLE);
        mTvAjustingTitle.setText(R.string.mnwk_adjusting);

        // 初始化动画控件
        initAnimView();
        startAjustingAnim(true);

        startQuery();

        setTitleNextStepClickEvent(false);
    }

    private void begingAdjust() {
        isAdjustingStatus = false;

        stopCheckTime();
        stopQuery();

        mImgvAdjustGuide.setVisibility(View.VISIBLE);
        mTvAjustingTitle.setText(R.string.mnwk_adjust_press_onoff);

        // The container is null until the first check inflates it, so before then there is nothing
        // to hide or stop.
        if (mRelAnimContainer != null) {
            mRelAnimContainer.setVisibility(View.GONE);
            startAjustingAnim(false);
        }

        setTitleNextStepClickEvent(true);
    }
    private void startAjustingAnim(boolean isStartAnm) {
        if (mRelAnimContainer == null) {
            Log.Activity.e("anim container view stub isnot visible!");
            return;
        }

        // The cast requires the animation image to hold an AnimationDrawable.
        AnimationDrawable dw = (AnimationDrawable) mImgvAdjustAnim.getDrawable();
        if (dw == null) {
            Log.Activity.e("anim drawable is null!");
            return;
        }
        if (isStartAnm) {
            dw.start();
        } else {
            dw.stop();
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int subEventId, int errno) {
        // Event 4 reruns initDatas to pick up the current device, and its return value is ignored
        // here.
        if (eventId == 4) {
            // 设备信息变化，重新获取设备
            initDatas();
        } else if (eventId == 1621) {
            // 校准结果事件
            adjustEventCome(errno);
        }
    }

}
