/*
 * Shows a push-to-talk voice control screen as the view half of the contract, with a
 * SpeechCtrlPresenter created in initField doing the speech work. Holding the mic area starts
 * capture. Releasing it stops capture and, unless a text result or error already came in, clears
 * the old conversation and shows the loading spinner. The presenter reports back through the view
 * callbacks: onTalkResult restores the mic, onUpdateTalkMsg fills the list, and the help button
 * switches between the help list and the conversation. Wake-up listening is paused while the page
 * exists and restarted in onDestroy.
 */
package com.galmevo.speech.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.speech.R;
import com.galmevo.speech.ui.view.SpeechLoadingView;
import com.galmevo.speech.ui.view.VoiceWaveView;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.wukit.protocol.speech.wakeup.WakeupManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音控制界面
 */

public class SpeechCtrlFragment extends BaseFragment implements SpchCtrlContract.View {

    private LinearLayout mLayoutDefTips;      // 默认语音提示语布局
    private RecyclerView mContentList;      // 语音列表
    private ConstraintLayout mLayoutBottom; // 底部语音输入布局
    private ImageButton mBtnHelp;           // 帮助按钮
    private FrameLayout mLayoutMic;         // Mic容器
    private SpeechLoadingView mLoadingView; // 语音解析效果
    private VoiceWaveView mVoiceView;       // 语音接收效果
    private TextView mTvPressTips;          // 是否录音提示文字

    private List<BaseHolderData> mListData = new ArrayList<>();

    private boolean getErrorOrResult = false;   // 判断是否语音接收是否有异常或者语音发送识别成功失败

    /**
     * True while the help list is shown; onClickHelp flips it and showTalkList resets it, so the
     * help button alternates between the two lists.
     */
    private boolean isShowingTips = false;
    private BaseRecyclerAdapter mRecyclerAdapter;
    private SpchCtrlContract.Presenter mPresenter;

    /**
     * The presenter is built directly in initField, so this setter leaves mPresenter unchanged.
     */
    @Override
    public void setPresenter(MVPPresenter presenter) {

    }

    /**
     * @param fragment 当前Base fragment
     */
    public static void showThisPage(@NonNull BaseFragment fragment) {
        Bundle bundle = new Bundle();
        // 不使用过渡动画
        bundle.putBoolean("bf.k.nest.anim", false);
        SimpleActivity.startFragmentInSameTask(fragment, SpeechCtrlFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        // Wake-up listening stays off while this page exists and is restarted in onDestroy.
        if (null != WakeupManager.getSpeechWakeUpImpl()) {
            WakeupManager.getSpeechWakeUpImpl().stopWakeupListener();
        }
        mPresenter = new SpeechCtrlPresenter(getContext(), this);
        // The speech utility is set up before any view exists; releaseSpeechUtility in onDestroy
        // undoes it.
        mPresenter.initSpeechUtility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.releaseSpeechUtility();
        }
        if (null != WakeupManager.getSpeechWakeUpImpl()) {
            WakeupManager.getSpeechWakeUpImpl().startWakeupListening();
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.spch_control_fragment);
    }


    @Override
    protected void initView() {
        // 设置控制栏背景色
        mCtrlBarHelper.setBarBackground(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg,
                mMainColor));

        mLayoutDefTips = (LinearLayout) findViewById(R.id.spch_ll_def_tips);
        mContentList = (RecyclerView) findViewById(R.id.spch_rv_content_list);
        mLayoutBottom = (ConstraintLayout) findViewById(R.id.spch_cl_ctrl_bottom);
        mBtnHelp = (ImageButton) findViewById(R.id.spch_help);
        mLayoutMic = (FrameLayout) findViewById(R.id.spch_fl_speech_input);
        mLoadingView = (SpeechLoadingView) findViewById(R.id.spch_loading_view);
        mVoiceView = (VoiceWaveView) findViewById(R.id.spch_voice_wave_view);
        mTvPressTips = (TextView) findViewById(R.id.spch_tv_press_to_record);

        mRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
        mContentList.setAdapter(mRecyclerAdapter);
        mContentList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Vertical scrolling is disabled, so the list shows only what fits in its area.
        mContentList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        mLayoutMic.setOnTouchListener(mMicTouchListener);
        // The background areas and the help button all go through baseViewOnClickListerCallBack.
        setOnClickListener(mLayoutDefTips, mContentList, mLayoutBottom, mBtnHelp);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // A tap on a background area exits only when isFastDoubleClick returns true, while the
        // help button acts on every tap.
        if ((id == R.id.spch_ll_def_tips || id == R.id.spch_rv_content_list || id == R.id.spch_cl_ctrl_bottom)
                && isFastDoubleClick()) {
            exit();
        } else if (id == R.id.spch_help) {
            onClickHelp();
        }
    }

    private View.OnTouchListener mMicTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // The flag is reset on each press, so a result or error from the previous press
                // cannot hold back the loading state.
                case MotionEvent.ACTION_DOWN:
                    // 开始录音
                    getErrorOrResult = false;
                    mPresenter.onStartSpeech();
                    break;
                // Cancel is handled like release, so capture also stops when the gesture is taken
                // away.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    //停止录音
                    mPresenter.onStopSpeech();
                    // 尚未收到识别结果或异常时进入解析状态
                    if (!getErrorOrResult) {
                        onStopRecord();
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes the down event, which Android requires for this listener to
            // receive the later up or cancel event.
            return true;
        }
    };

    // 过滤快速点击事件的返回值
    private boolean isFastDoubleClick() {
        return BsLogicUtils.IntervalTime.clickInTime(1000);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Each resume resets the idle screen: default tips, mic and prompt are shown, while the
        // help button, wave and spinner are hidden.
        showDefTips();
        mBtnHelp.setVisibility(View.INVISIBLE);
        mVoiceView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mLayoutMic.setVisibility(View.VISIBLE);
        mTvPressTips.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Speech synthesis is stopped whenever the page pauses.
        mPresenter.onStopSynthesize();
    }

    @Override
    public void onStartRecord() {
        mVoiceView.setVisibility(View.VISIBLE);
        // Recording hides help and the spinner; the wave stays until onStopRecord or onSpeechError
        // hides it.
        mBtnHelp.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onVolumeChanged(int volume) {
        mVoiceView.setHasVolume(volume > 0);
    }


    @Override
    public void onStopRecord() {
        // The previous conversation is cleared as parsing begins, so the list holds only the new
        // exchange once onUpdateTalkMsg arrives.
        clearTalkMsg();
        mLayoutMic.setVisibility(View.INVISIBLE);
        mTvPressTips.setVisibility(View.INVISIBLE);
        mVoiceView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.startAnim();
    }

    @Override
    public void onTextResult(String textResult) {
        // Only the flag is set; a result that arrives before the finger lifts keeps the touch
        // handler from calling onStopRecord.
        getErrorOrResult = true;
    }

    @Override
    public void onTalkResult(String talkResult) {
        // Help is revealed only if it is INVISIBLE, the state set on resume and when recording
        // starts.
        checkShowHelp();
        mLoadingView.stopAnim();
        mLoadingView.setVisibility(View.GONE);
        mLayoutMic.setVisibility(View.VISIBLE);
        mTvPressTips.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSpeechError() {
        // The flag keeps a later release from switching to the spinner; the mic and help button
        // come back at once.
        getErrorOrResult = true;
        mVoiceView.setVisibility(View.GONE);
        mLoadingView.stopAnim();
        mLoadingView.setVisibility(View.GONE);
        mBtnHelp.setVisibility(View.VISIBLE);
        mLayoutMic.setVisibility(View.VISIBLE);
        mTvPressTips.setVisibility(View.VISIBLE);
    }

    private void checkShowHelp() {
        // help按钮隐藏时显示出来
        if (mBtnHelp.getVisibility() == View.INVISIBLE) {
            mBtnHelp.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUpdateTalkMsg(List<BaseHolderData> listData) {
        // A null or empty list keeps the previous contents, but the list is still shown in place
        // of the tips.
        if (!SysUtils.Arrays.isEmpty(listData)) {
            mListData.clear();
            mListData.addAll(listData);
        }
        showTalkList();
    }

    private void showTalkList() {
        // Showing the conversation ends help mode, so the next help tap shows help again.
        isShowingTips = false;
        mContentList.setVisibility(View.VISIBLE);
        mRecyclerAdapter.updateAndNotifyData(mListData);
        mLayoutDefTips.setVisibility(View.GONE);
    }

    private void clearTalkMsg() {
        // The adapter is refreshed only when there was something to clear.
        if (!SysUtils.Arrays.isEmpty(mListData)) {
            mListData.clear();
            mRecyclerAdapter.updateAndNotifyData(mListData);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed and closes the page through exit.
        exit();
        return true;
    }

    @Override
    public void exit() {
        finish();
    }


    private void onClickHelp() {
        isShowingTips = !isShowingTips;
        if (isShowingTips) {
            // The help content comes back from the presenter through showHelpDevList.
            mPresenter.handleShowHelp();
        } else {
            showTalkList();
        }
    }

    @Override
    public void showHelpDevList(List<BaseHolderData> data) {
        mContentList.setVisibility(View.VISIBLE);
        // The help data goes straight to the adapter and is not copied into mListData, so
        // showTalkList can restore the conversation.
        mRecyclerAdapter.updateAndNotifyData(data);
        mLayoutDefTips.setVisibility(View.GONE);
    }

    @Override
    public void showDefTips() {
        // Only visibility changes here; the list contents are kept.
        mLayoutDefTips.setVisibility(View.VISIBLE);
        mContentList.setVisibility(View.GONE);
    }
}
