/*
 * Applies a parsed voice command to a single lamp and records each outcome on the SpeechData,
 * tagged with the device given to setSingleDevImpl. updateControlHelper must be called before
 * speechControl, which dereferences both the helper and the lamp data. speechControl runs at most
 * one of the colour, colour-temperature or brightness branches, in that order of preference. It
 * then handles the power action unless the light call returned 0. Every brightness value goes
 * through getSpeechLightValue, which applies steps, percentages or integers and then bounds the
 * result to 1..100.
 */
package com.galmevo.comm.light.helper;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightCInterface;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

/**
 * 灯的语音控制器
 */
public class LightSpeechController implements WuSpeechController {
    private LightControlHelper mCtrlHelper;
    private BaseLight mBaseLight;
    private DevInterface mDev;
    private ExecutorType mExecutorType;

    public LightSpeechController(@NonNull ExecutorType executorType) {
        mExecutorType = executorType;
    }

    public void setSingleDevImpl(DevInterface dev) {
        mDev = dev;
    }

    public void updateControlHelper(@NonNull BaseLight baseLight, @NonNull LightControlHelper ctrlHelper) {
        mBaseLight = baseLight;
        mCtrlHelper = ctrlHelper;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        LightCInterface lightImpl = mCtrlHelper.getLightImpl(LightCInterface.class);
        LightWcInterface wcImpl = mCtrlHelper.getLightImpl(LightWcInterface.class);
        LightRgbInterface rgbImpl = mCtrlHelper.getLightImpl(LightRgbInterface.class);

        // 设置 RGB
        int lightRet = -1;
        // Colour takes precedence over temperature and brightness. If the same command also asks
        // for brightness, that brightness is still applied here, because getSpeechLightValue reads
        // the brightness action as well.
        if (data.hasAction(ActionType.ACTION_LAMP_COLOR) && data.hasLightColor() && rgbImpl != null) {
            lightRet = rgbImpl.setRgbAndLight(data.getLightColor(),
                    (byte) getSpeechLightValue(rgbImpl.getRgbLight(), data));
            data.addResult(mDev, ActionType.ACTION_LAMP_COLOR, lightRet);

        } else if (data.hasAction(ActionType.ACTION_LAMP_COLOR_TEMP) && data.hasLightMode() && wcImpl != null) {
            // 设置温暖、冷调
            lightRet = wcImpl.setColdAndLight(
                    BaseLight.getColdValueByModeId((byte) data.getLightMode()),
                    (byte) getSpeechLightValue(wcImpl.getColdLight(), data));
            data.addResult(mDev, ActionType.ACTION_LAMP_COLOR_TEMP, lightRet);

        } else if (data.hasAction(ActionType.ACTION_LAMP_LIGHT)) {
            // 调整亮度

            if (wcImpl != null && wcImpl.isWcCtrlMode()) {
                // 冷调亮度
                lightRet = wcImpl.setColdLight((byte) getSpeechLightValue(
                        wcImpl.getColdLight(), data));

            } else if (rgbImpl != null && rgbImpl.isRgbCtrlMode()) {
                // RGB 亮度
                lightRet = rgbImpl.setRgbLight((byte) getSpeechLightValue(
                        rgbImpl.getRgbLight(), data));

            } else if (lightImpl != null) {
                // 普通灯
                lightRet = lightImpl.setLightValue((byte) getSpeechLightValue(
                        lightImpl.getLightValue(), data));
            }
        }

        // 仅当有动作亮度的动作时才添加返回值
        if (data.hasAction(ActionType.ACTION_LAMP_LIGHT)) {
            // Added whenever a brightness action is present, even if no interface matched (result
            // -1). In the colour branch, the same lightRet is reported under both the colour
            // action and the brightness action.
            data.addResult(mDev, ActionType.ACTION_LAMP_LIGHT, lightRet);
        }

        // 灯光指令返回 0 时不再操作开关
        if (lightRet == 0) {
            return;
        }

        if (data.hasAction(ActionType.ACTION_POWER)) {
            LightPowerInterface powerImpl = mCtrlHelper.getLightImpl(LightPowerInterface.class);
            if (powerImpl != null) {
                // 支持延时关灯情况下，进行相应处理
                if (data.hasTrendPower() && mBaseLight.mIsSupportPowerDelay) {
                    // For a gradual (trend) power request on a lamp that supports delayed
                    // power-off, the lamp's delay field is set to 12 before setPower is called.
                    mBaseLight.mPowerDelay = 12;
                }

                // 对最终的开关状态进行处理
                boolean power = (data.getPower() || data.getTrendPower());
                int powerRet = powerImpl.setPower(power);
                data.addResult(mDev, ActionType.ACTION_POWER, powerRet);
            }
        }
    }

    @Override
    @NonNull
    public ExecutorType getSpeechExecutorType() {
        return mExecutorType;
    }

    /**
     * 最终处理灯亮度数值（自动处理百分比、trend、int 亮度值）
     */
    private int getSpeechLightValue(int presentValue, @NonNull SpeechData data) {
        // Without a brightness action the current value is only bounded, not changed. For example,
        // a colour change keeps a brightness of 40 as 40.
        if (data.hasAction(ActionType.ACTION_LAMP_LIGHT)) {
            // A relative step of 10 beats any absolute value. For example, 95 stepped up gives
            // 105, and 5 stepped down gives -5, before rangValue applies the 1..100 bounds.
            if (data.hasTrendTransfor()) {
                if (data.getTrendTrandforUp()) {
                    presentValue += 10;
                } else {
                    presentValue -= 10;
                }

            } else {
                // A percentage is preferred over a plain integer. If neither is present, the
                // current value is kept.
                if (data.hasPencentValue()) {
                    presentValue = data.getPercentValue();

                } else if (data.hasInt()) {
                    presentValue = data.getInt();
                }
            }
        }

        // Callers cast this to byte, so the 1..100 bounds keep the value inside byte range.
        return SpeechData.rangValue(presentValue, 1, 100);
    }

}
