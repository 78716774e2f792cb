/*
 * Controls a two-layer warm/cool lamp whose LightLayerInfo carries one LightWc per layer. The
 * current layer (1, 2, or 3 for both) decides which element the setters write and which ctrl mode
 * sendLayerCmd picks. Getters read layer 1 unless the current layer is 2. Cold changes keep the
 * mode within 9, 10 and 11 through getCtrlModeId. DA is not supported.
 */
package com.galmevo.comm.light.ctrl;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightLayerInfo;
import com.galmevo.comm.light.data.element.LightWc;
import com.galmevo.comm.light.impl.LightLayerInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;

public class LightLayerLightCmdCtrlImpl extends LightCmdCtrlImpl implements LightLayerInterface {

    private LightLayerInfo mLight;
    private LightWc mLayer1;
    private LightWc mLayer2;

    public LightLayerLightCmdCtrlImpl(LightSendCmdInterface impl, LightLayerInfo light) {
        super(impl, light);
        mLight = light;
        // Direct references to the two layer elements, so writes land in the object that is sent.
        mLayer1 = mLight.mLightWc1;
        mLayer2 = mLight.mLightWc2;
    }

    private byte getCtrlModeId() {

        // A current mode of 9, 10 or 11 is kept. Any other mode, such as night mode 8, becomes 9.
        return isWcCtrlMode() ? getModeId() : (byte) 9;
    }

    private int sendLayerCmd() {

        // A zero brightness on the current layer is raised to 100 before sending. For example,
        // setColdLight(0) on layer 1 goes out as 100.
        if (getColdLight() == 0) {
            changeLocalCurrentColdLight((byte) 100);
        }

        switch (getCurrentLayer()) {
            case 1:
                return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
            case 2:
                return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_LOWER);
            case 3:
                return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_DOUBLE);
        }
        // A layer value outside 1 to 3 is sent as both layers.
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_DOUBLE);
    }

    @Override
    public int setModeId(byte modeId) {
        mLight.setModeId(modeId);
        // Cold follows the new mode through BaseLight.getColdValueByModeId, and the current
        // layer's brightness is reset to 100.
        changeLocalCurrentCold(BaseLight.getColdValueByModeId(modeId));
        changeLocalCurrentColdLight((byte) 100);
        // Modes other than 9, 10 and 11 are stored locally but not sent, and the call returns -1.
        if (isWcCtrlMode()) {
            return sendLayerCmd();
        }
        return -1;
    }

    @Override
    public byte getModeId() {

        return mLight.getModeId();
    }

    @Override
    public int setNightMode() {

        mLight.setPower(true);
        // Night mode is cold 50 and brightness 1 on the current layer, with mode 8. isNightMode
        // checks only the mode.
        changeLocalCurrentCold((byte) 50);
        changeLocalCurrentColdLight((byte) 1);
        mLight.setModeId((byte) 8);

        return sendLayerCmd();
    }

    @Override
    public boolean isNightMode() {

        return getModeId() == 8;
    }

    @Override
    public int setCurrentLayer(byte currentLayer) {

        // Any other value is stored as layer 1.
        if (currentLayer != 1 && currentLayer != 2
                && currentLayer != 3) {
            currentLayer = 1;
        }
        mLight.setCurrentLayer(currentLayer);
        return sendLayerCmd();
    }

    @Override
    public byte getCurrentLayer() {
        return mLight.getCurrentLayer();
    }

    @Override
    public int setColdAndLight(byte cold, byte coldLight) {

        mLight.setModeId(getCtrlModeId());
        changeLocalCurrentCold(cold);
        changeLocalCurrentColdLight(coldLight);
        return sendLayerCmd();
    }

    @Override
    public byte getCold() {

        // Layer 3, and any unexpected value, reads layer 1.
        switch (getCurrentLayer()) {
            case 1:
                return mLayer1.getCold();
            case 2:
                return mLayer2.getCold();
        }

        return mLayer1.getCold();
    }

    @Override
    public int setCold(byte cold) {

        mLight.setModeId(getCtrlModeId());
        changeLocalCurrentCold(cold);
        return sendLayerCmd();
    }

    @Override
    public int setColdLight(byte coldLight) {

        // Brightness alone keeps the mode as it is, so night mode 8 survives.
        changeLocalCurrentColdLight(coldLight);
        return sendLayerCmd();
    }

    @Override
    public byte getColdLight() {

        switch (getCurrentLayer()) {
            case 1:
                return mLayer1.getColdLight();
            case 2:
                return mLayer2.getColdLight();
        }

        return mLayer1.getColdLight();
    }

    @Override
    public boolean isWcCtrlMode() {
        byte modeId = getModeId();
        return modeId == 9 || modeId == 11 || modeId == 10;
    }

    @Override
    public boolean isDaEnabled() {
        return false;
    }

    @Override
    public int setDaEnable(boolean enable) {
        // Returns -2 without sending anything. isDaEnabled stays false.
        return -2;
    }

    private void changeLocalCurrentCold(byte cold) {

        // Layer 3 writes both elements. Any value outside 1 to 3 writes neither.
        switch (getCurrentLayer()) {
            case 1:
                mLayer1.setCold(cold);
                break;
            case 2:
                mLayer2.setCold(cold);
                break;
            case 3:
                mLayer1.setCold(cold);
                mLayer2.setCold(cold);
                break;
        }
    }

    private void changeLocalCurrentColdLight(byte coldLight) {

        switch (getCurrentLayer()) {
            case 1:
                mLayer1.setColdLight(coldLight);
                break;
            case 2:
                mLayer2.setColdLight(coldLight);
                break;
            case 3:
                mLayer1.setColdLight(coldLight);
                mLayer2.setColdLight(coldLight);
                break;
        }
    }
}
