/*
 * A four-state screen for running an automatic orientation adjustment on a McbWukongSlave device.
 * Every state is entered through switchPageStatus, which updates mUiStatus, sets the shared views
 * and starts or stops a repeating status query. From the guide state, the button sends
 * codeDirAutoAdjust and moves to the auto state. While in that state, the device status is queried
 * every 10000 ms. Kit event 1622 then maps its status code to the failed or out-of-time state, or
 * to a broadcast and closing the page.
 */
package com.galmevo.mnwk.ui.adjust;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

/**
 * 方向调节页面
 * @see McbWkParamAdjustFragment
 */
public class McbWkOrientationFragment extends BaseFragment implements KitEventHandler {
    /**
     * Delay in milliseconds before the first status query and between later queries.
     */
    public static final int SF_QUERY_SPACE = 10000;

    /**
     * Length in milliseconds of one fade. With REVERSE and INFINITE repeat, the pulse fades out
     * and back in, so one full cycle takes 2000 ms.
     */
    private final int ALPHA_ANIM_DURATION = 1000;
    /*** 方向指示 */
    private final int UI_STATUE_GUIDE_ADJUST = 1;
    /*** 自动调节 */
    private final int UI_STATUE_AUTO_ADJUST = 2;
    /*** 自动调节失败 */
    private final int UI_STATUE_FAILED = 3;
    /*** 超出调节时限 */
    private final int UI_STATUE_OUT_TIME = 4;

    private TextView mTvStatus;
    private ImageView mIvGuideIc;
    private ImageView mIvCenter;
    private ImageView mIvCenterAnim;
    private Button mBtnClick;

    /**
     * Current state, read by onBackPressed and the click handler to pick the next state.
     */
    private int mUiStatus = UI_STATUE_GUIDE_ADJUST;
    /**
     * Bound to the Looper of the thread that creates the fragment, so the query runnable runs on
     * that thread.
     */
    private Handler mPostHandler = new Handler();
    /**
     * Built on the first startQuery and then reused. It reposts itself, so only removeCallbacks in
     * stopQuery ends the loop.
     */
    private Runnable mQueryRunable = null;

    McbWukongSlave mSlave;

    public static void showThisPage(Context context, int devHandle) {
        SimpleActivity.startFragment(context, McbWkOrientationFragment.class, devHandle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev d = getBaseDev();
        if (!(d instanceof McbWukongSlave)) {
            return false;
        }

        mSlave = (McbWukongSlave) d;
        return true;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void setContent() {
        this.setContentView(R.layout.mnwk_fragment_orientation);
    }

    @Override
    protected void initView() {
        setTitle(getStringSafely(R.string.mnwk_adjust_orientation));

        mTvStatus = (TextView) findViewById(R.id.tv_rf_wukong_status);
        mIvGuideIc = (ImageView) findViewById(R.id.imgv_rf_wukong_orien_guide);
        mIvCenter = (ImageView) findViewById(R.id.imgv_rf_wukong_sign);
        mIvCenterAnim = (ImageView) findViewById(R.id.imgv_rf_wukong_sign_anim);
        mBtnClick = (Button) findViewById(R.id.btn_rf_wukong_click);

        mBtnClick.setBackgroundDrawable(UiUtils.View.buildColorBackgroundDrawable(
                0, 0,
                getColor(R.color.comm_white_40),
                getColor(R.color.comm_white_10)));

        setOnClickListener(mBtnClick);
        //默认方向调节界面
        switchPageStatus(UI_STATUE_GUIDE_ADJUST);
    }

    /**
     * Later calls remove any pending post first, so only one query chain runs at a time. In every
     * case the first query fires after the delay, not at once: entering the auto state at t=0
     * queries at 10 s, 20 s, and so on.
     */
    private void startQuery() {
        if (mQueryRunable == null) {
            mQueryRunable = new Runnable() {

                @Override
                public void run() {
                    // Sends a status query for this page's device handle, then schedules the next
                    // one.
                    McbWukongSlave.jniMcbWkStatusQuery(mHandle);
                    mPostHandler.postDelayed(this, SF_QUERY_SPACE);
                }
            };
        }
        else {
            stopQuery();
        }
        mPostHandler.postDelayed(mQueryRunable, SF_QUERY_SPACE);
    }

    /**
     * Only cancels pending posts. The runnable is kept so startQuery can repost it.
     */
    private void stopQuery() {
        if (mQueryRunable != null) {
            mPostHandler.removeCallbacks(mQueryRunable);
        }
    }

    /**
     * The state is stored before the views change. Only the auto state keeps polling, so leaving
     * it by back press, button or event stops the queries. An unknown value is still stored and
     * stops polling, but leaves the views unchanged.
     */
    private void switchPageStatus(int status) {
        mUiStatus = status;
        switch (status) {
            case UI_STATUE_GUIDE_ADJUST:
                showGuideStatus();
                break;
            case UI_STATUE_AUTO_ADJUST:
                showAdjustingStatus();
                break;
            case UI_STATUE_FAILED:
                showFailedStatus();
                break;
            case UI_STATUE_OUT_TIME:
                showOutTimeStatus();
                break;
            default:
                break;
        }
        if (status == UI_STATUE_AUTO_ADJUST) {
            startQuery();
        }else {
            stopQuery();
        }
    }

    private void showGuideStatus() {
        mTvStatus.setText(R.string.mnwk_orient_guide);
        mBtnClick.setText(R.string.mnwk_autu_adjust);
        mBtnClick.setVisibility(View.VISIBLE);
        mIvGuideIc.setVisibility(View.VISIBLE);
        mIvCenter.setVisibility(View.GONE);

        setAnimViewVisible(false);
    }

    /**
     * The button is hidden here, so only back press or a kit event can leave this state.
     */
    private void showAdjustingStatus() {
        mTvStatus.setText(R.string.mnwk_adjust_orient_ing);
        mBtnClick.setVisibility(View.GONE);
        mIvGuideIc.setVisibility(View.GONE);
        mIvCenter.setVisibility(View.VISIBLE);
        mIvCenter.setImageResource(R.drawable.mnwk_orien_ic);

        setAnimViewVisible(true);
    }

    /**
     * The button keeps the label set by the guide state. Clicking it from here returns to the
     * guide state.
     */
    private void showFailedStatus() {
        mTvStatus.setText(R.string.mnwk_adjust_failed);
        mBtnClick.setVisibility(View.VISIBLE);
        mIvGuideIc.setVisibility(View.GONE);
        mIvCenter.setImageResource(R.drawable.mnwk_orien_failed);
        mIvCenter.setVisibility(View.VISIBLE);

        setAnimViewVisible(false);
    }

    private void showOutTimeStatus() {
        mTvStatus.setText(R.string.mnwk_adjust_out_time);
        mBtnClick.setVisibility(View.VISIBLE);
        mIvGuideIc.setVisibility(View.GONE);
        mIvCenter.setImageResource(R.drawable.mnwk_orien_out_time);
        mIvCenter.setVisibility(View.VISIBLE);

        setAnimViewVisible(false);
    }

    /**
     * The animation starts or stops at once. The visibility change is posted to the view's queue,
     * so it runs after the current pass.
     */
    private void setAnimViewVisible(final boolean visible) {
        setPageAnimElemStatus(visible);
        mIvCenterAnim.post(new Runnable() {

            @Override
            public void run() {
                if (visible) {
                    mIvCenterAnim.setVisibility(View.VISIBLE);
                }
                else {
                    mIvCenterAnim.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void setPageAnimElemStatus(boolean visible) {
        if (visible) {
            mIvCenterAnim.startAnimation(buildAlphaAnim());
        }
        else {
            // A running animation is cancelled and reset, then detached, so the view holds no
            // stale animation.
            Animation a = mIvCenterAnim.getAnimation();
            if (a != null) {
                a.cancel();
                a.reset();
            }
            mIvCenterAnim.setAnimation(null);
        }
    }

    private Animation buildAlphaAnim() {
        AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
        a.setDuration(ALPHA_ANIM_DURATION);
        a.setRepeatMode(AlphaAnimation.REVERSE);
        a.setRepeatCount(AlphaAnimation.INFINITE);
        return a;
    }

    @Override
    public boolean onBackPressed() {
        // Back press during adjustment returns to the guide state, which also stops the queries,
        // and consumes the press. In other states it is passed to the base class.
        if (mUiStatus == UI_STATUE_AUTO_ADJUST) {
            switchPageStatus(UI_STATUE_GUIDE_ADJUST);
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_rf_wukong_click) {
            // Only the guide state sends the adjust command. The failed and out-of-time states go
            // back to the guide state. The auto state has no visible button.
            if (mUiStatus == UI_STATUE_GUIDE_ADJUST) {
                mSlave.codeDirAutoAdjust();
                switchPageStatus(UI_STATUE_AUTO_ADJUST);
            }else {
                switchPageStatus(UI_STATUE_GUIDE_ADJUST);
            }
        }
    }

    // 0: 完成, 1: 超时, 2: 失败, 255: 调节中
    private void wkairCheckEventCome(int code) {
        // Any code outside 0, 1, 2 and 255 is treated as failure; for example, 3 shows the failed
        // state. Code 255 only logs and leaves the state and polling unchanged.
        if (code == 2) {
            switchPageStatus(UI_STATUE_FAILED);
        }else if (code == 1) {
            switchPageStatus(UI_STATUE_OUT_TIME);
        }else if (code == 0) {
            // Once isFinishing() reports true, a repeated 0 sends no second broadcast.
            if (!isFinishing()) {
                Intent i= new Intent("com.galmevo.mcb.wukong.orient");
                getContext().sendBroadcast(i);
                // Polling is stopped before finish so no more queries are posted for a closing
                // page.
                stopQuery();
                finish();
            }
        }else if (code == 255) {
            Log.Fragment.d("Rfwukong adjusting");
        }else {
            switchPageStatus(UI_STATUE_FAILED);
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int status) {
        // Only event 1622 is handled. Its status value is passed on as the result code, and the
        // handle is ignored.
        switch (event) {
        // 方向校准事件
        case 1622:
            wkairCheckEventCome(status);
            break;
        default:
            break;
        }
    }
}
