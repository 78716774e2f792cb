/*
 * Applies scene settings to a light and sends them through a light command sender. The setters
 * write the shared RGB element and, when a white element was supplied, the white element too. Each
 * setter then sends the same control command through sendMcbLightCtrlCmd. The mode id lives on the
 * base light taken from ClibMcbLight. Modes 12, 13 and 14 move brightness reads and writes onto
 * the white element's cold value, so setModeId must run before setSceneLight for the brightness to
 * land on the right element.
 */
package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.comm.light.ctrl.LightCmdCtrlImpl;
import com.galmevo.comm.light.data.element.LightRgb;
import com.galmevo.comm.light.data.element.LightWc;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.mcblight.data.ClibMcbLight;

public class McbLightSceneCtrlImpl extends LightCmdCtrlImpl
        implements LightSceneInterface {
    private ClibMcbLight mMcbLight;
    /**
     * Always written by the setters, whatever the mode.
     */
    private LightRgb mLightRgb;
    /**
     * Null means the light has no white element; isSupportWc reports exactly that.
     */
    @Nullable
    private LightWc mLightWc;

    /**
     * 实现灯泡场景控制接口
     *
     * @param impl          灯控制指令接口
     * @param mcbLight      灯数据接口
     * @param lightRgb      rgb实现
     * @param lightWc       白色实现
     */
    public McbLightSceneCtrlImpl(@NonNull LightSendCmdInterface impl,
                                 @NonNull ClibMcbLight mcbLight,
                                 @NonNull LightRgb lightRgb,
                                 @Nullable LightWc lightWc) {
        // The parent gets the same base light that getModeId and setModeId read and write, so both
        // share one mode state.
        super(impl, mcbLight.getBaseLight());
        mMcbLight = mcbLight;
        mLightRgb = lightRgb;
        mLightWc = lightWc;
    }

    @Override
    public boolean isSupportWc() {
        return mLightWc != null;
    }

    @Override
    public boolean isSupportNewScene() {
        return mMcbLight.isSupportNewScene();
    }

    @Override
    public int setSceneLight(byte lightValue) {
        // A zero brightness is raised to 1, so 0 is never stored or sent; for example 0 becomes 1
        // and 5 stays 5.
        if (lightValue == 0) {
            lightValue = 1;
        }

        mLightRgb.setLightValue(lightValue);
        // The RGB brightness is always updated, but the cold value only changes when a white
        // element exists and the current mode is 12, 13 or 14.
        if (mLightWc != null && isWcSceneMode()) {
            mLightWc.setColdLight(lightValue);
        }

        return sendMcbLightCtrlCmd((byte) 11);
    }

    @Override
    public byte getSceneLight() {
        // Mirrors setSceneLight, reading from the element that the setter wrote for the current
        // mode.
        if (mLightWc != null && isWcSceneMode()) {
            return mLightWc.getColdLight();
        }

        return mLightRgb.getLightValue();
    }

    @Override
    public int setModeId(byte modeId) {
        // Modes 12 to 14 load a fixed RGB preset and, if a white element exists, a fixed cold
        // value. Any other id leaves both colors untouched but is still stored and sent.
        switch (modeId) {
            case 12:
                mLightRgb.setRgb(0xFFECE0);
                if (mLightWc != null) {
                    mLightWc.setCold((byte) 0x5E);
                }
                break;
            case 13:
                mLightRgb.setRgb(0xFFD1A3);
                if (mLightWc != null) {
                    mLightWc.setCold((byte) 0x32);
                }
                break;
            case 14:
                mLightRgb.setRgb(0xFFC076);
                if (mLightWc != null) {
                    mLightWc.setCold((byte) 0x06);
                }
                break;
            default:
                break;
        }
        // The mode is stored before the command is sent, and isWcSceneMode reads it back from
        // here.
        mMcbLight.getBaseLight().setModeId(modeId);
        return sendMcbLightCtrlCmd((byte) 11);
    }

    @Override
    public byte getModeId() {
        return mMcbLight.getBaseLight().getModeId();
    }

    /**
     * 查询当前是不是和冷暖相关的场景模式
     *
     * @return true表示是
     */
    private boolean isWcSceneMode() {
        byte mode = getModeId();
        return mode == 12 || mode == 13 || mode == 14;
    }

    /**
     * 查询当前是不是与rgb相关的场景模式
     *
     * @return true表示是
     */
    private boolean isRgbSceneMode() {
        byte mode = getModeId();
        return mode == 65 || mode == 66 || mode == 67 || mode == 68;
    }
}
