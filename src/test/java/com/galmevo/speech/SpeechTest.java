package com.galmevo.speech;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.apps.AppsTest;
import com.galmevo.speech.ui.SpeechCtrlFragment;
import com.galmevo.speech.ui.data.RobotSpeechData;
import com.galmevo.speech.ui.data.UserSpeechData;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Speech: say a command (the recogniser stand-in hears the text of its setting) and
 * the app's semantic engine controls the devices and answers; silence and unknown words; the help
 * tips.
 */
public class SpeechTest extends AppsTest {

    @After
    public void quiet() {
        System.clearProperty(SpeechRecognizer.SETTING_TEXT);
    }

    /** Opens the voice page, holds the microphone while saying the text, and returns the page. */
    private SpeechCtrlFragment say(String text) throws Exception {
        return say(openPage(SpeechCtrlFragment.class, new Bundle()), text);
    }

    /** Holds the microphone of the open voice page while saying the text, and returns the page. */
    private SpeechCtrlFragment say(SpeechCtrlFragment page, String text) throws Exception {
        // A null text leaves the property untouched; in a fresh test it is still cleared, so the
        // recogniser hears nothing.
        if (text != null) {
            System.setProperty(SpeechRecognizer.SETTING_TEXT, text);
        }
        View mic = page.getView().findViewById(R.id.spch_fl_speech_input);
        long t = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The hold lasts 150 ms of simulated time, and the down and up events are stamped with
        // matching times.
        runFor(150);
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 10, 0));
        final View root = page.getView();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                List<RobotSpeechData> answers = items(root, RobotSpeechData.class);
                // While recognition runs, the first robot row shows the listening text, so the
                // wait ends only when it holds the real answer.
                return !answers.isEmpty() && !"Listening…".equals(answers.get(0).mContent);
            }
        });
        // Another half second lets the page finish updating after the answer.
        runFor(500);
        return page;
    }

    private static String robot(SpeechCtrlFragment page) {
        List<RobotSpeechData> answers = items(page.getView(), RobotSpeechData.class);
        // Each say(String) opens a new page, so exactly one robot answer is expected.
        assertEquals(1, answers.size());
        return answers.get(0).mContent;
    }

    @Test
    public void turnOnTheAirConditionerByVoice() throws Exception {
        // An air conditioner in the home gives the command something to control.
        addDevice(960000000401L);
        SpeechCtrlFragment page = say("打开空调");
        List<UserSpeechData> heard = items(page.getView(), UserSpeechData.class);
        // The heard text is echoed in quotes.
        assertEquals("“打开空调”", heard.get(0).mContent);
        RobotSpeechData answer = items(page.getView(), RobotSpeechData.class).get(0);
        assertTrue(answer.mContent, answer.mContent.contains("已"));
        // One device was controlled and is listed with the answer.
        assertEquals(1, answer.mCtrlNum);
        assertEquals(1, answer.mCtrlListData.size());
    }

    @Test
    public void silenceNoDeviceOrUnknownWords() throws Exception {
        // Each call opens a fresh page: first no text, then a command with no device in the home,
        // then a question the engine does not handle, each getting its fixed reply.
        assertEquals("“I did not hear anything”", robot(say(null)));
        assertEquals("当前家庭暂无设备。", robot(say("打开空调")));
        assertEquals("抱歉，我会更加努力的学习！", robot(say("今天天气怎么样")));
    }

    @Test
    public void helpTipsToggleWithTheTalk() throws Exception {
        SpeechCtrlFragment page = say("今天天气怎么样");
        View help = page.getView().findViewById(R.id.spch_help);
        // Once a talk is shown, the help button is visible and the default tips are hidden.
        assertEquals(View.VISIBLE, help.getVisibility());
        View tips = page.getView().findViewById(R.id.spch_ll_def_tips);
        assertEquals(View.GONE, tips.getVisibility());
        help.performClick();
        // past the pages' guard against quick repeated taps
        runFor(600);
        assertEquals(View.VISIBLE, tips.getVisibility());
        help.performClick();
        runFor(600);
        assertEquals(View.GONE, tips.getVisibility());
        // Hiding the tips again leaves the talk rows in place.
        assertFalse(items(page.getView(), RobotSpeechData.class).isEmpty());
    }

    @Test
    public void helpShowsTheTipsAgainAfterANewTalk() throws Exception {
        SpeechCtrlFragment page = say("今天天气怎么样");
        View help = page.getView().findViewById(R.id.spch_help);
        help.performClick();
        runFor(600);
        // A second talk on the same page comes after the tips were opened, and the test expects
        // one help tap afterwards to show them again.
        say(page, "今天天气怎么样");
        help.performClick();
        runFor(600);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.spch_ll_def_tips).getVisibility());
    }
}
