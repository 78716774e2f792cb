/*
 * Runs a listening window of MAX_LISTEN_TIME_SEC seconds in which the gateway waits for a remote
 * key press, showing a countdown and a wave animation. Each resume registers for kit event 1746
 * and starts the search 500 ms later. startSearchDev asks the gateway to listen and starts the
 * TimeCounter, whose ticks drive timeCallBack. A reported online device stops the search, opens
 * McbGwSearchResultFragment and closes this page. A countdown that reaches zero, or a refused
 * listen request, sets mSearchFailed and shows the failure layout. mTimeCounter.isRunning() is the
 * shared flag that tells stopSearchDev and onKitEventReceived whether a search is active.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.WaveLineView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.Log;

public class McbGwSearchDevFragment extends BaseFragment
        implements KitEventHandler, TimeCounter.ITimeCallBack {
    // 最大监听时间(秒)
    private static final int MAX_LISTEN_TIME_SEC = 30;

    // 状态图片
    private ImageView mImgVState;
    // 计时文本
    private TextView mTxtCntDown;
    // 再试一次按钮
    private Button mBtnSearchAgain;
    // 标题
    private TextView mTxtTitle;
    // 描述
    private TextView mTxtDesc;
    // 声波动画
    private WaveLineView mWaveView;

    // 倒计时
    private TimeCounter mTimeCounter;
    // 网关设备对象
    private McbGwDev mMcbGwDev;
    // 是否搜索失败
    private boolean mSearchFailed = false;

    public static void showThisPage(BaseFragment baseFragment,
                                    int handle) {
        Bundle args = new Bundle();
        // This handle is the gateway's; later it is also passed on so a re-search can return here.
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(baseFragment.getContext(),
                McbGwSearchDevFragment.class, args);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_srd_search_page_title));
        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);
        // Stopped straight away so isRunning() is false before any search. Until startSearchDev
        // runs, stopSearchDev only logs and events are ignored.
        mTimeCounter.stop();
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // instanceof is false for null, so an unknown handle leaves mMcbGwDev null and initDatas
        // returns false.
        if (dev instanceof McbGwDev) {
            mMcbGwDev = (McbGwDev) dev;
        }
        return mMcbGwDev != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_search_rmt);
    }

    @Override
    protected void initView() {
        mRootView.setBackgroundDrawable(BsvwThemeProvider.getProvider().getGradientMainDrawable());

        mImgVState = (ImageView) findViewById(R.id.iv_rmt_state);
        mTxtCntDown = (TextView) findViewById(R.id.tv_rmt_count_down);
        mBtnSearchAgain = (Button) findViewById(R.id.btn_rmt_research);
        mTxtTitle = (TextView) findViewById(R.id.tv_rmt_title);
        mTxtDesc = (TextView) findViewById(R.id.tv_rmt_desc);
        mWaveView = (WaveLineView) findViewById(R.id.wlv_anim);

        // 隐藏绑定所有按钮
        View btnBindAll = findViewById(R.id.btn_rmt_bind_all);
        // The shared layout may not contain these views, so each one is hidden only if it exists.
        if (btnBindAll != null) {
            btnBindAll.setVisibility(View.GONE);
        }

        // 隐藏列表
        View rmtList = findViewById(R.id.rv_rmt_list);
        if (rmtList != null) {
            rmtList.setVisibility(View.GONE);
        }

        setOnClickListener(mBtnSearchAgain);
    }

    @Override
    public void onCompatResume() {
        // Every resume registers again and schedules a fresh search. onCompatPause unregisters, so
        // events that arrive while paused are not received.
        super.onCompatResume();

        // 注册事件
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1746);

        // 500ms后处理网关遥控器搜索上线逻辑
        postDelay(new Runnable() {
            @Override
            public void run() {
                // 开启搜索逻辑
                startSearchDev();
            }
        }, 500L);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 反注册事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the page ends an active listen, so the gateway is not left waiting.
        stopSearchDev();
    }

    /**
     * 启动搜索设备逻辑
     */
    private void startSearchDev() {
        // Resets the tick count so a retry counts down the full window again.
        mTimeCounter.resetTimer();

        // The window length is sent to the gateway. A return of 0 means it accepted; any other
        // value is treated as the gateway being offline.
        int ret = mMcbGwDev.ctrlRcuListenKey(MAX_LISTEN_TIME_SEC);
        Log.Fragment.d("prepare to listen rcu key, ret = %d.", ret);
        if (ret == 0) {
            mWaveView.start();
            mTimeCounter.start();
        } else {// 网关已离线
            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_device_offline));
            // stopSearchDev acts only if the counter is running; otherwise it just logs.
            stopSearchDev();
            mSearchFailed = true;
            refreshPageUi();
        }
    }

    /**
     * 停止搜索设备逻辑
     */
    private void stopSearchDev() {
        // Acting only while the counter runs makes repeated calls harmless. Sending 0 seconds ends
        // the gateway's listen.
        if (mTimeCounter.isRunning()) {
            mWaveView.stop();
            mTimeCounter.stop();

            int ret = mMcbGwDev.ctrlRcuListenKey(0);
            Log.Fragment.d("prepare to stop listen rcu key, ret = %d.", ret);
        } else {
            Log.Fragment.i("not need to stop search dev.");
        }
    }

    @Override
    public void timeCallBack(int cnt) {
        // cnt is the number of ticks since the last reset. For example, cnt 12 shows 18, and cnt
        // 30 gives 0, which ends the search as failed.
        int remainTime = MAX_LISTEN_TIME_SEC - cnt;
        if (remainTime <= 0) {// 倒计时完成
            // The animation and counter are stopped here before the failure flag is set and the
            // page is redrawn.
            mWaveView.stop();
            mTimeCounter.stop();

            mSearchFailed = true;
            stopSearchDev();

            refreshPageUi();
        } else {
            mTxtCntDown.setText(String.valueOf(remainTime));
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The failure layout shows the state image and the retry button. The other branch shows
        // the countdown.
        if (mSearchFailed) {// 搜索失败
            mBtnSearchAgain.setVisibility(View.VISIBLE);
            mImgVState.setVisibility(View.VISIBLE);
            mImgVState.setImageResource(R.drawable.mbgw_rmt_cloud_failed);
            mTxtCntDown.setVisibility(View.GONE);
            mTxtTitle.setText(ThemeManager.getString(R.string.mbgw_srd_search_failed));
            mTxtDesc.setText(ThemeManager.getString(R.string.mbgw_srd_search_failed_desc));
            mBtnSearchAgain.setText(ThemeManager.getString(R.string.bsvw_comm_re_search));
        } else {
            mBtnSearchAgain.setVisibility(View.GONE);
            mTxtTitle.setText(ThemeManager.getString(R.string.mbgw_srd_search_press_title));
            mTxtDesc.setText(ThemeManager.getString(R.string.mbgw_srd_remind_press));
            mImgVState.setVisibility(View.GONE);
            mTxtCntDown.setVisibility(View.VISIBLE);
            // Shows the full window before the first tick arrives.
            mTxtCntDown.setText(String.valueOf(MAX_LISTEN_TIME_SEC));
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // The flag is cleared and the countdown layout is drawn before the new search starts.
        if (v == mBtnSearchAgain) {
            mSearchFailed = false;
            refreshPageUi();

            startSearchDev();
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errCode) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errCode);
        // Other event ids are only logged.
        if (eventId == 1746) {
            // 只在倒计时状态下处理该通知
            if (mTimeCounter.isRunning()) {
                // The event's handle identifies the reported device, not the gateway in mHandle.
                // It becomes the result page's own handle.
                BaseDev baseDev = UiShareData.sApiFactory.getDev(handle);
                if (baseDev != null && baseDev.isOnline()) {
                    // 停止搜索逻辑
                    stopSearchDev();
                    // 获取到设备，跳转到搜索结果页面
                    McbGwSearchResultFragment.showThisPage(getContext(), mHandle, handle);
                    // This page is closed after the result page is opened.
                    finish();
                }
            }
        }
    }

}
