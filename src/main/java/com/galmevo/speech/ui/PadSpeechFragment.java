/*
 * Runs a hands-free voice session with one exchange, as a fragment that allows one live instance
 * at a time. The mStat phase machine moves forward on speak-finished callbacks. After the greeting
 * is spoken, recognition starts; after the reply is spoken, a closing phrase is queued; after that
 * phrase, the page finishes. Recognized text is listed and passed to the SpeechResultDispatcher,
 * and the reply comes back through feedback, which speaks it and adds it to the history. A
 * recognition error speaks an error phrase instead, and the end of that speech advances the phase
 * in the same way. Wake-up listening is paused while the page lives and resumed in onDestroy.
 */
package com.galmevo.speech.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.speech.R;
import com.galmevo.speech.data.ResultData;
import com.galmevo.speech.dispatcher.OnSpeechFeedback;
import com.galmevo.speech.dispatcher.SpeechResultDispatcher;
import com.galmevo.speech.impl.VoiceFactory;
import com.galmevo.speech.impl.VoiceInterface;
import com.galmevo.speech.impl.VoiceRecognizerListener;
import com.galmevo.speech.impl.VoiceSpeakListener;
import com.galmevo.speech.semantic.SemanticEngine;
import com.galmevo.speech.ui.data.CtrlDevData;
import com.galmevo.speech.ui.data.RobotSpeechData;
import com.galmevo.speech.ui.data.UserSpeechData;
import com.galmevo.speech.ui.view.SpeechLoadingView;
import com.galmevo.speech.ui.view.VoiceWaveView;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.wakeup.WakeupManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * da ban語音的Fragment
 */

public class PadSpeechFragment extends BaseFragment implements OnSpeechFeedback {
    /**
     * Set in initField and cleared in onDestroy; isShowing reads it so showThisPage will not open
     * a second page while one exists.
     */
    private static PadSpeechFragment sInstance;
    private VoiceInterface mVoiceImpl;

    private View mViewDefTips;          // 默认提示语信息的view
    private View mViewSpcAnim;          //底部动画父类view,包括波浪和菊花
    private SpeechLoadingView mSlvAnim; // 菊花动画
    private VoiceWaveView mVwvAnim;     // 波浪动画
    private RecyclerView mRvCmntList;   // 交互历史信息列表

    private BaseRecyclerAdapter mAdapter;
    private List<BaseHolderData> mListData = new ArrayList<>();

    /**
     * Phases of the session; doSpeakFinish reads the current phase to pick the next step whenever
     * an utterance ends, so every transition is tied to a finished or failed speak.
     */
    private enum Status {
        starting, working, stopping
    }

    /**
     * Starts in starting, so the first speak-finish, which ends the greeting, starts recognition.
     */
    private Status mStat = Status.starting;

    public static boolean isShowing() {
        return null != sInstance;
    }

    // 启动语音交互界面
    public static void showThisPage(BaseFragment fragment) {
        if (isShowing()) {
            return;
        }

        // With no caller fragment the page is launched from the application context, otherwise in
        // the caller's task; the same three flags go with either launch.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.nest.anim", false);
        bundle.putBoolean("bf.k.nest.trans", true);
        bundle.putBoolean("bf.k.st", false);
        if (null == fragment) {
            SimpleActivity.startFragment(ShareData.sAppContext, PadSpeechFragment.class, bundle);
        } else {
            SimpleActivity.startFragmentInSameTask(fragment, PadSpeechFragment.class, bundle);
        }
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        // Wake-up listening is stopped while this page uses the microphone, and onDestroy starts
        // it again.
        if (null != WakeupManager.getSpeechWakeUpImpl()) {
            WakeupManager.getSpeechWakeUpImpl().stopWakeupListener();
        }

        // The engine is initialized before the dispatcher is given its full item list, and
        // sInstance is set only after that setup.
        SemanticEngine.initEngine();
        mSpDisp = new SpeechResultDispatcher(this);
        mSpDisp.setImportItems(SemanticEngine.getInstance().getAllSpeechItem());
        sInstance = this;
    }

    private void postStartWords() {
        // The phase is set before the greeting is queued, so when the greeting's speak-finish
        // arrives, doSpeakFinish starts recognition.
        mStat = Status.starting;
        post(new Runnable() {
            @Override
            public void run() {
                String talk = getStringSafely(R.string.spch_feedback_speak);
                mVoiceImpl.startTalk(talk);
            }
        });
    }

    private void doStartRecognize() {
        // The phase becomes working only after recognition is started; from here the next finished
        // speak leads toward exit.
        mVoiceImpl.startRecognize();
        mStat = Status.working;
    }

    private void doWorkFinish() {
        postStopWords();
    }

    private void doExit() {
        finish();
    }

    private void postStopWords() {
        // The phase is set at once, while the closing phrase is spoken a second later; the
        // speak-finish for that phrase then reaches doExit.
        mStat = Status.stopping;
        postDelay(new Runnable() {
            @Override
            public void run() {
                String talk = getStringSafely(R.string.spch_feedback_exit);
                mVoiceImpl.startTalk(talk);
                // The closing phrase is also added to the history as a robot line with no user
                // line.
                updateTalkMsg(new ResultData(talk), "");
            }
        }, 1000);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.spch_pad_fragment);
    }

    @Override
    protected void initView() {
        mViewDefTips = findViewById(R.id.spch_ll_def_tips);
        mViewSpcAnim = findViewById(R.id.spch_rl_speech_bottom_container);
        mSlvAnim = (SpeechLoadingView) findViewById(R.id.spch_loading_view);
        mVwvAnim = (VoiceWaveView) findViewById(R.id.spch_voice_wave_view);
        mRvCmntList = (RecyclerView) findViewById(R.id.spch_rv_content_list);

        mAdapter = SimpleAdapterHelper.recyclerAdapter();
        // Item animations are turned off, so history rows change without animation when the
        // adapter is refreshed.
        mRvCmntList.setItemAnimator(null);
        mRvCmntList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvCmntList.setAdapter(mAdapter);

        // Voice callbacks are wired before the greeting starts, because the greeting's
        // speak-finish drives the first transition.
        initVoiceListener();

        postStartWords();
    }

    private void initVoiceListener() {
        mVoiceImpl = VoiceFactory.generatePadVoiceImpl();
        mVoiceImpl.setRecognizerListener(new VoiceRecognizerListener() {
            @Override
            public void onStartRecord() {
            }

            @Override
            public void onStopRecord() {
            }

            @Override
            public void onVolumeChanged(int volume) {
                // The wave only switches between having and not having volume; the level itself is
                // not used.
                mVwvAnim.setHasVolume(volume > 0);
            }

            @Override
            public void onResult(String result) {
                // An empty result is handled as an error and spoken back, so the session still
                // goes on to its closing phrase.
                if (SysUtils.Text.isEmpty(result)) {
                    String talk = ThemeManager.getString(R.string.spch_feedback_no_speech);
                    doRecognizeErr(talk);
                } else {
                    // Recognition stops and the spinner runs until feedback delivers the reply;
                    // the user text is listed before the dispatcher handles it.
                    doRecognizeUiChange();
                    updateTalkMsg(null, result);
                    mSpDisp.handleSpeechResult(result);
                }
            }

            @Override
            public void onRecognizerError(int error) {
                String talk;
                // Each of the four negative codes picks its own feedback string; any other code
                // falls back to the generic sorry string.
                switch (error) {
                    case -999:
                        talk = ThemeManager.getString(R.string.spch_feedback_no_speech);
                        break;
                    case -998:
                        talk = ThemeManager.getString(R.string.spch_feedback_no_network);
                        break;
                    case -997:
                        talk = ThemeManager.getString(R.string.spch_feedback_no_record_permission);
                        break;
                    case -996:
                        talk = ThemeManager.getString(R.string.spch_feedback_falt_network);
                        break;
                    default:
                        talk = ThemeManager.getString(R.string.spch_feedback_sorry);
                        break;
                }
                doRecognizeErr(talk);
            }
        });
        mVoiceImpl.setVoiceSpeakListener(new VoiceSpeakListener() {
            @Override
            public void onSpeakStart() {
            }

            @Override
            public void onSpeakError(int error) {
                // 播放失败按照播放完成处理
                doSpeakFinish();
            }

            @Override
            public void onSpeakFinish() {
                doSpeakFinish();
            }
        });
    }

    private void doRecognizeUiChange() {
        // Recognition is stopped because a result has arrived, and the wave is swapped for the
        // spinner.
        mVoiceImpl.stopRecognize();
        mViewDefTips.setVisibility(View.GONE);          // 默认提示语
        mRvCmntList.setVisibility(View.VISIBLE);        // 交互历史
        mVwvAnim.setVisibility(View.GONE);              // 波浪识别
        mSlvAnim.setVisibility(View.VISIBLE);           // 菊花动画
        mSlvAnim.startAnim();
    }

    private void doRecognizeErr(@NonNull String msg) {
        // Unlike a result, an error hides the whole bottom animation area and puts the spoken
        // message straight into the history.
        mVoiceImpl.stopRecognize();
        mVoiceImpl.startTalk(msg);

        mViewDefTips.setVisibility(View.GONE);
        mRvCmntList.setVisibility(View.VISIBLE);
        mViewSpcAnim.setVisibility(View.INVISIBLE);
        updateTalkMsg(new ResultData(msg), "");
    }

    private void dismissRotateAnim() {
        mSlvAnim.stopAnim();
        mSlvAnim.setVisibility(View.INVISIBLE);
    }

    private void doSpeakFinish() {
        // Runs for both finished and failed speaking. Example: the greeting ends in starting and
        // recognition begins; the reply ends in working and the closing phrase is queued under
        // stopping; the closing phrase ends in stopping and the page finishes.
        switch (mStat) {
            case starting:
                doStartRecognize();
                break;
            case working:
                doWorkFinish();
                break;
            case stopping:
                doExit();
                break;
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Voice is released and the spinner stopped as soon as the page is finishing, before
        // onDestroy repeats the same release.
        if (isFinishing()) {
            mVoiceImpl.releaseVoice();
            mSlvAnim.stopAnim();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVoiceImpl.releaseVoice();
        mSlvAnim.stopAnim();
        // Cleared here so showThisPage can open a new page afterwards.
        sInstance = null;
        if (null != WakeupManager.getSpeechWakeUpImpl()) {
            WakeupManager.getSpeechWakeUpImpl().startWakeupListening();
        }
    }

    /**
     * Created in initField with this fragment as its feedback target; it receives the recognized
     * text and calls feedback with the reply.
     */
    private SpeechResultDispatcher mSpDisp;

    @Override
    public void feedback(@NonNull ResultData data) {
        // Ends the spinner started by doRecognizeUiChange; the spoken reply then drives the
        // working-phase transition.
        dismissRotateAnim();
        updateTalkMsg(data, "");
        mVoiceImpl.startTalk(data.getResultWords());
    }

    /**
     * Appends a user line when content is non-empty, then a robot line when data is non-null, and
     * refreshes the adapter with the whole growing history; a call with null and an empty string
     * only refreshes.
     */
    private void updateTalkMsg(ResultData data, String content) {
        if (SysUtils.Text.isNotEmpty(content)) {
            UserSpeechData dData = new UserSpeechData();
            dData.mContent = content;
            mListData.add(dData);
        }

        if (null != data) {
            RobotSpeechData sData = new RobotSpeechData();
            sData.mContent = data.getResultWords();
            CtrlDevData ctrlData;
            sData.mCtrlNum = 0;
            sData.mCtrlListData.clear();
            List<DevInterface> devArr = data.getExecutedDev();
            if (!SysUtils.Arrays.isEmpty(devArr)) {
                // mCtrlNum counts every executed device, while the name list keeps only BaseDev
                // entries; with three devices of which two are BaseDev, mCtrlNum is 3 and the list
                // holds 2 names.
                sData.mCtrlNum = devArr.size();
                for (Object obj : devArr) {
                    if (obj instanceof BaseDev) {
                        ctrlData = new CtrlDevData();
                        ctrlData.mDevName = UiUtils.Dev.getDevShowName((BaseDev) obj);
                        sData.mCtrlListData.add(ctrlData);
                    }
                }
            }
            mListData.add(sData);
        }
        mAdapter.updateAndNotifyData(mListData);
    }

}
