/*
 * Runs a one-shot on/off calibration for an McbWukongSlave as a six-state page machine. Confirm in
 * idle sends the command and enters adjusting. Adjusting starts a device query every 10 s and a
 * 2-minute timeout on the shared mPostHandler, and switchPageStatus cancels both on any other
 * status. Results arrive as event 1621 while the page is resumed and are mapped to success, failed
 * or maybe-success. Success broadcasts a boolean result and closes the page, while failed,
 * maybe-success and timeout wait for a button press. Back presses during adjusting, maybe-success
 * or failed return to idle instead of leaving.
 */
package com.galmevo.mnwk.ui.adjust;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.view.CustomRotateLoadingView;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.event.McbWkEventHelper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbWkOnoffAdjustFragment extends BaseFragment implements KitEventHandler {
    // 每10秒查询一次运行状态
    public static final int SF_QUERY_SPACE = 10000;
    /**
     * 120000 ms is two minutes, counted from each entry into adjusting. When it runs out, the page
     * switches to the timeout status.
     */
    private final int TIME_OUT_SPACE = 120000;

    private McbWukongSlave mSlave;
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private LinearLayout mLilContainer;
    private Button mBtnConfirm;
    private Button mBtnTryAgain;
    private TextView mTvConfirmClose;

    /**
     * Status codes 0 to 5 are used only inside this class. switchPageStatus maps each code to one
     * goto method that redraws the page.
     */
    private final int PAGE_STATU_IDLE = 0;            // 页面处于正常状态
    private final int PAGE_STATU_ADJUSTING = 1;       // 页面处于校准状态
    private final int PAGE_STATU_SUCCESS = 2;         // 校准成功
    private final int PAGE_STATU_FAILED = 3;          // 校准失败
    private final int PAGE_STATU_MAYBE_SUCCESS = 4;   // 可能成功
    private final int PAGE_STATU_TIME_OUT = 5;        // 等待校准结果超时
    /**
     * Only switchPageStatus assigns this field. The result handler goes through it as well.
     */
    private int mPageStatus = PAGE_STATU_IDLE;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment. The query
     * and timeout runnables both run on it, and removeCallbacks on it is how they are cancelled.
     */
    private Handler mPostHandler = new Handler();
    /**
     * Both runnables are created on first use and then reused, so removeCallbacks with the same
     * instance reliably cancels the pending post.
     */
    private Runnable mWaitTimeoutRunnable = null;
    private Runnable mQueryRunable = null;

    /**
     * Opens this page inside SimpleActivity and passes the device handle that getBaseDev later
     * resolves.
     */
    public static void showThisPage(Context context, int handle) {
        SimpleActivity.startFragment(context, McbWkOnoffAdjustFragment.class, handle);
    }
    @Override
    protected boolean initDatas() {
        // Only an McbWukongSlave is accepted. For any other device this returns false and mSlave
        // stays null.
        BaseDev dev = getBaseDev();
        if (dev instanceof McbWukongSlave) {
            mSlave = (McbWukongSlave) dev;
            return true;
        }

        return false;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mnwk_fragment_onoff_adjust);
    }

    @Override
    protected void initView() {
        setTitle(getStringSafely(R.string.mnwk_onoff_check));

        mTvTitle = (TextView) findViewById(R.id.tv_adjust_remind_title);
        mTvSubTitle = (TextView) findViewById(R.id.tv_adjust_remind_sub);
        mLilContainer = (LinearLayout) findViewById(R.id.lil_container);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnTryAgain = (Button) findViewById(R.id.btn_try_again);
        mTvConfirmClose = (TextView) findViewById(R.id.tv_confirm_close_ac);

        // Both buttons get the same background, built from the 40% and 10% white colors.
        mBtnConfirm.setBackgroundDrawable(UiUtils.View.buildColorBackgroundDrawable(0,
                0, getColor(R.color.comm_white_40), getColor(R.color.comm_white_10)));

        mBtnTryAgain.setBackgroundDrawable(UiUtils.View.buildColorBackgroundDrawable(0,
                0, getColor(R.color.comm_white_40), getColor(R.color.comm_white_10)));

        setOnClickListener(mBtnConfirm);
        setOnClickListener(mBtnTryAgain);

        // The first idle view is drawn directly, not through switchPageStatus, because no query or
        // timeout exists yet to cancel.
        gotoIdleStatus();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        // Both buttons keep fixed ids while their labels change with the status, so the meaning of
        // a click comes from mPageStatus, not from the label.
        if (id == R.id.btn_confirm) {// 开始校准 /我知道了 /请再试一次
            onClickConfirm();
        } else if (id == R.id.btn_try_again) {// 关闭校准 /我还是不确定 /好的
            onClickTryAgain();
        }
    }

    /**
     * 操作确定
     */
    private void onClickConfirm() {
        // From maybe-success, confirm counts as success. From failed or timeout it returns to
        // idle. Any other status starts a new adjustment.
        if (mPageStatus == PAGE_STATU_MAYBE_SUCCESS) {
            switchPageStatus(PAGE_STATU_SUCCESS);
        } else if (mPageStatus == PAGE_STATU_FAILED || mPageStatus == PAGE_STATU_TIME_OUT) {
            switchPageStatus(PAGE_STATU_IDLE);
        } else {
            startAdjust();
        }
    }

    /**
     * 重新再试
     */
    private void onClickTryAgain() {
        // Try again always returns to idle, and that switch also cancels any query and timeout.
        switchPageStatus(PAGE_STATU_IDLE);
    }

    /**
     * 每十秒自动查询一次校准的当前状态
     */
    private void startQuery() {
        // The first call builds a runnable that sends a query and then reposts itself, so the loop
        // repeats every 10 s until it is removed. Later calls remove the pending post before
        // reposting, so the loop restarts instead of doubling. The first query goes out 10 s after
        // the start, not at once.
        if (mQueryRunable == null) {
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

    @Override
    public boolean onBackPressed() {
        // Returns true exactly when backPageAction intercepted the press and moved the page back
        // to idle.
        return !backPageAction();
    }

    private boolean backPageAction() {
        // 校准过程中，拦截用户退出
        if (mPageStatus == PAGE_STATU_MAYBE_SUCCESS
                || mPageStatus == PAGE_STATU_ADJUSTING
                || mPageStatus == PAGE_STATU_FAILED) {
            // Only adjusting, maybe-success and failed are intercepted. Idle and timeout let the
            // press through, and success has already finished the page.
            switchPageStatus(PAGE_STATU_IDLE);
            return false;
        }
        return true;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events are received only between resume and pause, so a result sent while paused never
        // reaches this page. The query loop and the timeout keep running across a pause.
        McbWkEventHelper.registerAdjustEvent(this, mHandle);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        McbWkEventHelper.unRegisterAdjustEvent(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭查询
        stopQuery();
        // Both posts are removed here; otherwise the query loop would keep reposting itself and
        // the timeout could fire after the page is gone.
        stopCheckTime();
    }

    private void stopQuery() {
        if (mQueryRunable != null) {
            mPostHandler.removeCallbacks(mQueryRunable);
        }
    }

    private void startCheckTime() {
        // Calling this again removes the pending timeout and posts it anew, so the two-minute
        // countdown restarts from now.
        if (mWaitTimeoutRunnable == null) {
            mWaitTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // 超时切换到超时状态
                    switchPageStatus(PAGE_STATU_TIME_OUT);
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
     * 下发校准命令并切换到校准中状态
     */
    private void startAdjust() {
        // 下发校准命令
        mSlave.uploadAirconCurrentStatus(false);
        // The status switch comes after the command because entering adjusting is what starts the
        // query loop and the timeout.
        switchPageStatus(PAGE_STATU_ADJUSTING);
    }

    /**
     * 切换当前页面状态
     * @param newStatus 页面状态，定义在PAGE_STATU_开头的变量
     */
    private void switchPageStatus(int newStatus) {
        mPageStatus = newStatus;

        // Only adjusting runs the timers, and every other status cancels both. Entering adjusting
        // again restarts both.
        if (newStatus == PAGE_STATU_ADJUSTING) {
            // 开启查询
            startQuery();
            // 开启超时检查
            startCheckTime();
        } else {
            // 其他状态关闭查询和超时检查
            stopQuery();
            stopCheckTime();
        }

        // The timers are settled before the UI changes. Success does not redraw anything: it
        // broadcasts and finishes.
        switch (newStatus) {
            case PAGE_STATU_IDLE:// 空闲状态
                gotoIdleStatus();
                break;
            case PAGE_STATU_ADJUSTING:
                gotoAdjustingStatus();
                break;
            case PAGE_STATU_SUCCESS:
                gotoSuccessStatus();
                break;
            case PAGE_STATU_FAILED:
                gotoFailedStatus();
                break;
            case PAGE_STATU_MAYBE_SUCCESS:
                gotoMaybeSuccessStatus();
                break;
            case PAGE_STATU_TIME_OUT:
                gotoTimeOutStatus();
                break;
            default: break;
        }
    }

    /**
     * 显示空闲状态页面
     */
    private void gotoIdleStatus() {
        mTvTitle.setText(R.string.mnwk_onoff_adjust_close);
        mTvSubTitle.setVisibility(View.VISIBLE);
        mTvSubTitle.setText(R.string.mnwk_onoff_adjust_remind);
        mBtnTryAgain.setVisibility(View.GONE);
        // 开始校准 /我知道了
        mTvConfirmClose.setVisibility(View.VISIBLE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        mBtnConfirm.setText(R.string.bsvw_comm_ok);

        // The container is cleared on every status change, so it holds exactly one centre view at
        // a time.
        mLilContainer.removeAllViews();
        mLilContainer.addView(buildCenterImage(R.drawable.mnwk_onoff_adjust_idle));
    }

    /**
     * 显示校准中页面
     */
    private void gotoAdjustingStatus() {
        mTvTitle.setText(R.string.mnwk_adjusting);
        mTvSubTitle.setVisibility(View.GONE);
        mBtnTryAgain.setVisibility(View.GONE);
        mTvConfirmClose.setVisibility(View.GONE);

        mBtnConfirm.setVisibility(View.GONE);

        // A fresh loading view is built on each entry into adjusting, and removeAllViews drops the
        // previous one.
        MyRotateLoadingView loadingView = new MyRotateLoadingView(getContext());

        mLilContainer.removeAllViews();
        mLilContainer.addView(loadingView);
    }

    /**
     * 显示失败页面
     */
    private void gotoFailedStatus() {
        mTvTitle.setText(R.string.mnwk_onoff_adjust_failed);
        mTvSubTitle.setVisibility(View.VISIBLE);
        mTvSubTitle.setText(R.string.mnwk_onoff_adjust_failed_remind);

        mTvConfirmClose.setVisibility(View.GONE);
        // 好的/请再试一次
        mBtnTryAgain.setVisibility(View.GONE);
        // Failed shows only the confirm button, labelled try again. Pressing it leads back to idle
        // through onClickConfirm.
        mBtnConfirm.setVisibility(View.VISIBLE);
        mBtnConfirm.setText(R.string.mnwk_try_adjust_again);

        mLilContainer.removeAllViews();
        mLilContainer.addView(buildCenterImage(R.drawable.mnwk_onoff_adjust_failed));
    }

    /**
     * 显示校准成功页面
     */
    private void gotoSuccessStatus() {
        // The broadcast carries the action string with the adjust_result extra set to true. It is
        // sent only while a context is attached.
        Intent intent = new Intent("com.galmevo.mcb.wukong.adjust");
        intent.putExtra("com.galmevo.rf.wukong.adjust_result", true);
        if (getContext() != null) {
            getContext().sendBroadcast(intent);
        }

        // The page finishes whether or not the broadcast could be sent.
        finish();
    }

    /**
     * 显示可能成功页面
     */
    private void gotoMaybeSuccessStatus() {
        mTvTitle.setText(R.string.mnwk_adjust_alert_msg_success);
        mTvSubTitle.setVisibility(View.GONE);

        mTvConfirmClose.setVisibility(View.VISIBLE);
        mBtnTryAgain.setVisibility(View.GONE);

        mBtnConfirm.setVisibility(View.VISIBLE);
        mBtnConfirm.setText(R.string.bsvw_comm_ok);

        mLilContainer.removeAllViews();
        // Passing these params to addView replaces the 130 dp square set in buildCenterImage, so
        // this image fills the container.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mLilContainer.addView(buildCenterImage(R.drawable.mnwk_onoff_adjust_unkown), lp);
    }

    /**
     * 显示超时结果页面
     */
    private void gotoTimeOutStatus() {
        // Timeout reuses the whole failed layout and then replaces only the subtitle text.
        gotoFailedStatus();
        mTvSubTitle.setText(R.string.cmac_dev_err_waiting_dev_timeout);
    }

    private ImageView buildCenterImage(int res) {
        // The image is a 130 dp square placed 56 dp below the top of the container. dp2px converts
        // both sizes to pixels for the current screen.
        int animSize = SysUtils.Dimen.dp2px(130);
        int marginTop = SysUtils.Dimen.dp2px(56);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(animSize, animSize);
        lp.topMargin = marginTop;

        ImageView img = new ImageView(getContext());
        img.setImageResource(res);
        img.setLayoutParams(lp);

        return img;
    }

    /**
     * 处理校准结果：0 成功，1 失败，255 校准中，2 可能成功
     */
    private void adjustEventCome(int result) {
        // Results that arrive while the page is closing are ignored.
        if (isFinishing()) {
            return;
        }

        // These calls switch the status, which also stops any running query and timeout.
        if (result == 0) {
            // Example: result 2 leads to maybe-success, and confirm there leads to success, which
            // broadcasts true and finishes the page.
            switchPageStatus(PAGE_STATU_SUCCESS);
        } else if (result == 1) {
            switchPageStatus(PAGE_STATU_FAILED);
        } else if (result == 255) {
            // 255 only logs. The status stays adjusting and the two-minute countdown keeps
            // running.
            Log.Fragment.d("Rfwukong adjusting");
        } else if (result == 2) {
            switchPageStatus(PAGE_STATU_MAYBE_SUCCESS);
        } else {
            // Unknown codes only log, and the current status is kept.
            Log.Fragment.e("RfWukong onoff adjust status error, errn=" + result);
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int subEventId, int errno) {
        // 校准结果事件
        if (eventId == 1621) {
            // Only event 1621 is handled, and its errno field carries the result code.
            adjustEventCome(errno);
        }
    }

    /**
     * A loading view that moves its first child to the centre and adds a top margin.
     */
    private class MyRotateLoadingView extends CustomRotateLoadingView {
        public MyRotateLoadingView(Context context) {
            this(context, null);
        }

        public MyRotateLoadingView(Context context, AttributeSet attrs) {
            super(context, attrs);

            if (getChildCount() > 0) {
                View view = getChildAt(0);
                // Example: at density 3, animSize is 600 px and the top margin is (int)(600 *
                // 0.048f) = 28 px.
                int animSize = (int) (context.getResources().getDisplayMetrics().density * 200);
                // The cast requires the first child's params to be LinearLayout.LayoutParams.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (lp != null) {
                    lp.topMargin = (int) (animSize * 0.048F);
                    lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    view.setLayoutParams(lp);
                }
            }
        }

    }
}
