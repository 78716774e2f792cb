/*
 * Drives a voice-control screen: it sets up a speech recognizer fed with the semantic engine's
 * speech items, starts and stops listening and speaking when the view asks, and turns recognizer
 * callbacks into a chat list for the view. Each callback goes through updateTalkMsg, which
 * rebuilds a list of at most one user row followed by at most one robot row. It keeps the last
 * pair so a later callback can reuse the text it lacks. initSpeechUtility must run before
 * onStartSpeech, which uses the recognizer without a null check.
 */
package com.galmevo.speech.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.speech.R;
import com.galmevo.speech.WuSpeechListener;
import com.galmevo.speech.WuSpeechRecognizer;
import com.galmevo.speech.WuSpeechUtility;
import com.galmevo.speech.data.ResultData;
import com.galmevo.speech.semantic.SemanticEngine;
import com.galmevo.speech.ui.data.CtrlDevData;
import com.galmevo.speech.ui.data.RobotSpeechData;
import com.galmevo.speech.ui.data.TipsHeaderData;
import com.galmevo.speech.ui.data.UserSpeechData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SpeechCtrlPresenter implements SpchCtrlContract.Presenter, IItemClickListener<BaseHolderData> {

    private Context mContext;
    @NonNull
    private SpchCtrlContract.View mSpchCtrlView;

    private WuSpeechRecognizer mSpeechRecognizer;

    /**
     * List handed to the view; it is cleared and refilled on every update, not appended to, so it
     * holds at most two rows.
     */
    private List<BaseHolderData> mListData = new ArrayList<>();

    /**
     * Last rows built by updateTalkMsg: a text-only callback takes the robot text from here and a
     * result-only callback takes the user text, so the pair stays complete.
     */
    private UserSpeechData mLastUserData;//缓存查看上一次的数据
    private RobotSpeechData mLastRobotData;

    public SpeechCtrlPresenter(@NonNull Context context,
                               @NonNull SpchCtrlContract.View spchCtrlView) {
        mContext = context;
        mSpchCtrlView = spchCtrlView;
    }

    /**
     * Order matters here: the semantic engine is initialized before its speech items are read into
     * the recognizer, and the listener is attached so recognizer events reach updateTalkMsg.
     */
    @Override
    public void initSpeechUtility() {
        // 创建语音实例工具
        WuSpeechUtility.createUtility(ShareData.sAppContext);
        // 语义引擎初始化
        SemanticEngine.initEngine();
        // 构建语音识别对象
        mSpeechRecognizer = new WuSpeechRecognizer(mContext);
        mSpeechRecognizer.setImportItems(SemanticEngine.getInstance().getAllSpeechItem());
        mSpeechRecognizer.setWuSpeechListener(mSpeechListener);
    }

    @Override
    public void releaseSpeechUtility() {
        WuSpeechUtility.releaseUtility();
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.release();
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void onStartSpeech() {
        // Pending recognizer requests are cancelled before a new listening session starts.
        mSpeechRecognizer.cancelAllRequest();
        mSpeechRecognizer.startListening();
    }

    /**
     * Example: onStart passes the listening tip with null text, giving only a robot row with
     * hasUserContent false. onTextResult then supplies the user text and reuses the tip as robot
     * text. onTalkResult keeps that user text, sets the result words and adds device rows. Device
     * rows are never carried over from the cached robot row.
     */
    private void updateTalkMsg(ResultData resultData, String text, boolean isFirstSpeak) {
        UserSpeechData userSpeechData = new UserSpeechData();
        RobotSpeechData robotSpeechData = new RobotSpeechData();
        userSpeechData.mItemClickListener = this;
        robotSpeechData.mItemClickListener = this;
        mListData.clear();
        //当一个语音命令没有结束，就开始下一次语音时，无需累加列表item
        if (isFirstSpeak) {
            userSpeechData.mContent = text == null ? userSpeechData.mContent : text;
            robotSpeechData.mContent = resultData != null ?
                    resultData.getResultWords() : robotSpeechData.mContent;
            robotSpeechData.mCtrlListData.clear();
        } else {
            //缓存上一次的数据，实现语音内容累加
            if (mLastUserData != null && text == null) {
                userSpeechData.mContent = mLastUserData.mContent;
            } else if (text != null) {
                userSpeechData.mContent = text;
            }
            if (mLastRobotData != null && resultData == null) {
                robotSpeechData.mContent = mLastRobotData.mContent;
            } else if (resultData != null) {
                robotSpeechData.mContent = resultData.getResultWords();
            }
            // mCtrlNum counts every executed device, but a device row is added only for BaseDev
            // entries, so the count can exceed the number of rows.
            if (resultData != null) {
                List<DevInterface> devs = resultData.getExecutedDev();
                if (!SysUtils.Arrays.isEmpty(devs)) {
                    robotSpeechData.mCtrlNum = devs.size();
                    for (Object dev : devs) {
                        if (dev instanceof BaseDev) {
                            CtrlDevData devData = new CtrlDevData();
                            devData.mDevName = UiUtils.Dev.getDevShowName((BaseDev) dev);
                            devData.mItemClickListener = this;
                            robotSpeechData.mCtrlListData.add(devData);
                        }
                    }
                }
            }
        }
        // Empty user text means no user row, and the robot row's flag stays false so its name
        // keeps the top margin.
        if (!SysUtils.Text.isEmpty(userSpeechData.mContent)) {
            mListData.add(userSpeechData);
            robotSpeechData.hasUserContent = true;
        }
        //语音内容有可能是空，如识别到了错误(如语音转文字错误)
        if (!SysUtils.Text.isEmpty(robotSpeechData.mContent)) {
            mListData.add(robotSpeechData);
        }
        //缓存数据
        mLastUserData = userSpeechData;
        mLastRobotData = robotSpeechData;
        //更新语音对话提示列表
        mSpchCtrlView.onUpdateTalkMsg(mListData);

    }

    @Override
    public void onStopSpeech() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stopListening();
        }
    }

    @Override
    public void onStopSynthesize() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stopSpeak();
        }
    }

    @Override
    public void handleShowHelp() {
        List<TipsHeaderData> list = new ArrayList<>();
        // 头部item数据
        TipsHeaderData headData = new TipsHeaderData();
        headData.mItemClickListener = this;
        list.add(headData);
        mSpchCtrlView.showDefTips();
    }

    /**
     * Passes 1000L to the shared click-interval check; onItemClick exits only when this returns
     * true.
     */
    private boolean isFastDoubleClick() {
        return BsLogicUtils.IntervalTime.clickInTime(1000L);
    }

    /**
     * <p>语音识别监听接口</p>
     */
    private WuSpeechListener mSpeechListener = new WuSpeechListener() {
        @Override
        public void onStart() {
            // Each new listening session restarts the list with isFirstSpeak true, showing only
            // the listening tip as robot text.
            updateTalkMsg(new ResultData(ThemeManager.getString(R.string.spch_tips_am_listening)),
                    null, true);
            mSpchCtrlView.onStartRecord();
        }

        @Override
        public void onVolumeChanged(int volume) {
            mSpchCtrlView.onVolumeChanged(volume);
        }

        @Override
        public void onEnd() {
            mSpchCtrlView.onStopRecord();
        }

        @Override
        public void onTextResult(String text) {
            mSpchCtrlView.onTextResult(text);
            // The view gets the raw text first, then the list is rebuilt with that text as the
            // user row.
            updateTalkMsg(null, text, false);
        }

        @Override
        public void onTalkResult(@NonNull ResultData resultData) {
            updateTalkMsg(resultData, null, false);
            mSpchCtrlView.onTalkResult(resultData.getResultWords());
        }

        @Override
        public void onError(int code, String desc) {
            mSpchCtrlView.onSpeechError();
        }

        @Override
        public void onEndOfSpeech() {
            // do nothing
        }
    };

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        if (isFastDoubleClick()) {
            mSpchCtrlView.exit();
        }
    }
}
