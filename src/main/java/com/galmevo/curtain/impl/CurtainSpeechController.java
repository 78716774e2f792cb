/*
 * Turns a parsed voice command into curtain device calls: a pause action sends status 3, and a
 * power action moves the curtain to a target percent. That percent comes from a 20-point trend
 * step, an explicit percent, or an on/off flag. Each handled action writes one result code back
 * into the SpeechData, with -1 when curtain data is missing or its type data is invalid. Until
 * updateController supplies a device, every handled action reports -1.
 */
package com.galmevo.curtain.impl;

import android.support.annotation.NonNull;

import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

public class CurtainSpeechController implements WuSpeechController {
    private DevInterface mDevImpl;
    private ExecutorType mExecutorType;
    private CurtainDev mCurtainDev;

    public CurtainSpeechController(@NonNull ExecutorType executorType) {
        this.mExecutorType = executorType;
    }

    /**
     * Supplies the curtain whose data is read and the device object passed along with every result
     * added in speechControl.
     */
    public void updateController(@NonNull CurtainDev curtainDev, @NonNull DevInterface devImpl) {
        this.mCurtainDev = curtainDev;
        this.mDevImpl = devImpl;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        ClibCurtain curtain = null;
        if (mCurtainDev != null) {
            curtain = mCurtainDev.getCurtainData();
        }

        // Pause is tested first, so a command carrying both pause and power is handled only as a
        // pause.
        if (speechData.hasAction(ActionType.ACTION_PAUSE)) {
            int ret = -1;
            if (curtain != null && curtain.isTypeDataValid()) {
                ret = mCurtainDev.curtainSetStatus((byte) 3);
            }
            speechData.addResult(mDevImpl, ActionType.ACTION_PAUSE, ret);
        } else if (speechData.hasAction(ActionType.ACTION_POWER)) {
            if (curtain == null || !curtain.isTypeDataValid()) {
                speechData.addResult(mDevImpl, ActionType.ACTION_POWER, -1);
                return;
            }
            int percent = curtain.getPercent();
            // Precedence is trend, then explicit percent, then on/off; e.g. current 90 with an
            // upward trend gives 110, which the range step below brings back to 100.
            if (speechData.hasTrendPower()) {
                // 窗帘增加渐变方式，每次幅度 20
                percent += speechData.getTrendPower() ? 20 : -20;
            } else if (speechData.hasPencentValue()) {
                percent = speechData.getPercentValue();
            } else {
                percent = speechData.getPower() ? MAX_PERCENT : 0;
            }

            // After this step the value lies within 0..100, so the byte cast below cannot wrap.
            percent = SpeechData.rangValue(percent, 0, MAX_PERCENT);
            int ret = mCurtainDev.curtainSetLocation((byte) percent);
            speechData.addResult(mDevImpl, ActionType.ACTION_POWER, ret);
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return mExecutorType;
    }

    /**
     * Upper bound of the curtain location percent, used for full open and for clamping.
     */
    private static final int MAX_PERCENT = 100;
}
