/*
 * Pairs the callbacks of the speech control view and its presenter. The view reacts to recording,
 * volume, text and spoken results, errors and list updates. The presenter owns the speech utility
 * lifecycle, starts and stops capture, halts synthesis and produces the help list.
 */
package com.galmevo.speech.ui;

import com.galmevo.view.recyview.BaseHolderData;

import java.util.List;

public interface SpchCtrlContract {
    interface View extends MVPView<MVPPresenter> {
        void exit();
        void onStartRecord();
        void onVolumeChanged(int volume);
        void onStopRecord();
        void onTextResult(String textResult);
        void onTalkResult(String talkResult);
        void onSpeechError();
        void onUpdateTalkMsg(List<BaseHolderData> listData);

        void showHelpDevList(List<BaseHolderData> listData);
        void showDefTips();
    }

    interface Presenter extends MVPPresenter {
        void initSpeechUtility();
        void releaseSpeechUtility();
        void onStartSpeech();
        void onStopSpeech();

        void onStopSynthesize();
        void handleShowHelp();
    }
}
