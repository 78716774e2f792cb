/*
 * Runs one spoken exchange on a test page. It speaks an opening prompt, listens once, speaks the
 * recognized text back after a two-second delay, then speaks an exit phrase and closes the page.
 * The voice object comes from VoiceFactory's pad generator. Control moves forward only through
 * onSpeakFinish, which picks the next step from mStat: starting starts recognition, working says
 * the exit words, and stopping finishes the page. Recognition errors and empty results are turned
 * into spoken feedback, so they reach the exit through the same speak-finish path.
 */
package com.galmevo.speech.impl;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.speech.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class TestImplFragment extends BaseFragment {
    /**
     * Tells onSpeakFinish which step comes next; it is set only in postStartWords,
     * doStartRecognize and postStopWords.
     */
    private enum Status {
        starting,
        working,
        stopping,
    }

    private VoiceInterface xunfeiVoice;

    private Status mStat = Status.starting;
    private TextView mTv;

    /**
     * The requestCode is passed to SimpleActivity unchanged, so the caller can match the result of
     * this page.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, int requestCode) {
        SimpleActivity.startFragment(fragment.getContext(), TestImplFragment.class, requestCode);
    }


    @Override
    protected void initField() {

        // Uses whatever generator was last given to VoiceFactory.setPadVoiceGenerate, or the
        // default auto-stop recognizer.
        xunfeiVoice = VoiceFactory.generatePadVoiceImpl();
        xunfeiVoice.setRecognizerListener(new VoiceRecognizerListener() {
            @Override
            public void onStartRecord() {
            }

            @Override
            public void onVolumeChanged(int volume) {

            }

            @Override
            public void onResult(String result) {
                // An empty result is answered at once with the no-speech prompt, and mTv is not
                // updated; mStat stays working, so the exit words follow when that prompt ends.
                if (SysUtils.Text.isEmpty(result)) {
                    xunfeiVoice.startTalk(ThemeManager.getString(R.string.spch_feedback_no_speech));
                } else {
                    mTv.setText("User:" + result + "\n");
                    postSpeak(result);
                }

            }

            @Override
            public void onStopRecord() {
            }

            @Override
            public void onRecognizerError(int errorNo) {
                String string;

                // Codes without a case of their own, including ERROR_BEGIN from a failed start,
                // all fall back to the apology string.
                switch (errorNo) {
                    case VoiceRecognizerListener.ERROR_CONNECT_NET:
                        string = ThemeManager.getString(R.string.spch_feedback_falt_network);
                        break;
                    case VoiceRecognizerListener.ERROR_NO_NET_WORK:
                        string = ThemeManager.getString(R.string.spch_feedback_no_network);
                        break;
                    case VoiceRecognizerListener.ERROR_NO_CONTENT:
                        string = ThemeManager.getString(R.string.spch_feedback_no_speech);
                        break;
                    case VoiceRecognizerListener.ERROR_NO_PERMISSION:
                        string = ThemeManager.getString(R.string.spch_feedback_no_record_permission);
                        break;
                    default:
                        string = ThemeManager.getString(R.string.spch_feedback_sorry);
                        break;

                }
                postSpeak(string);
            }
        });

        xunfeiVoice.setVoiceSpeakListener(new VoiceSpeakListener() {
            @Override
            public void onSpeakStart() {
            }

            @Override
            public void onSpeakFinish() {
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
                    default:
                        break;
                }
            }

            @Override
            public void onSpeakError(int errorNo) {
            }

        });
        // Both listeners are set before this point, which matters because startTalk returns
        // silently when no speak listener is set, and the exchange would then never advance.
        postStartWords();
    }

    private void postStartWords() {
        mStat = Status.starting;
        post(new Runnable() {
            @Override
            public void run() {
                String string = getStringSafely(R.string.spch_feedback_speak);
                mTv.setText("Robot:" + string + "\n");
                xunfeiVoice.startTalk(string);
            }
        });
    }


    private void doStartRecognize() {
        // mStat changes only after startRecognize. A failed start reports its error synchronously,
        // and that error's feedback is delayed 2000 ms by postSpeak, so by the time it finishes
        // speaking mStat is working and the page moves to the exit words.
        xunfeiVoice.startRecognize();
        mStat = Status.working;
    }

    private void doWorkFinish() {
        postStopWords();
    }

    private void doExit() {
        finish();
    }

    private void postStopWords() {
        mStat = Status.stopping;
        post(new Runnable() {
            @Override
            public void run() {
                String string = getStringSafely(R.string.spch_feedback_exit);
                mTv.setText("Robot:" + string + "\n");
                xunfeiVoice.startTalk(string);
            }
        });
    }

    /**
     * Waits 2000 ms before speaking the given words and showing them as the robot's line.
     */
    private void postSpeak(final String words) {
        postDelay(new Runnable() {
            @Override
            public void run() {
                mTv.setText("Robot:" + words + "\n");
                xunfeiVoice.startTalk(words);
            }
        }, 2000);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.spch_test_fragment);
    }

    @Override
    protected void initView() {
        mTv = (TextView) findViewById(R.id.tv);
    }


    /**
     * Releases the voice early when the page is finishing, since onDestroy may come later.
     */
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        if (isFinishing()) {
            xunfeiVoice.releaseVoice();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        xunfeiVoice.releaseVoice();
    }

}
