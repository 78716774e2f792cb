/*
 * BathHeaterSlave variant that McbBathHeaterInfo builds for the BLD type codes; it handles voice
 * commands the same way except for temperature.
 */
package com.galmevo.mcbbathheater.dev;

import android.support.annotation.NonNull;

import com.galmevo.mcbbathheater.data.McbBathHeaterInfo;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.impl.ActionType;

public class BldBathHeaterSlave extends BathHeaterSlave {
    public BldBathHeaterSlave(McbBathHeaterInfo info) {
        super(info);
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        if (speechData.hasAction(ActionType.ACTION_AIRCON_TEMP)) {
            // 不支持温度控制, 只返回不支持
            speechData.addResult(ActionType.ACTION_AIRCON_TEMP, -2);
            // Returning here also skips any power action in the same command, which then gets no
            // result.
            return;
        }

        super.speechControl(speechData);
    }
}
