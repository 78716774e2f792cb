/*
 * Shortcut page for a simple on/off switch. The base switch fragment asks isPowerOn for the state
 * and calls ctrlPower to change it, and both use the power interface taken from the serialized
 * LightControlHelper. The page shows no state images, texts or control-result message of its own,
 * only the switch on/off tip and the device name.
 */
package com.galmevo.comm.light.ui.shortctrl;

import android.support.annotation.Nullable;

import com.galmevo.base.shortcut.DevShortcutSwitchFragment;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.wukit.tools.Log;

/**
 * <p>Title: SwitchShortFragment</p>
 * <p>Description: 开关快捷页面定义</p>
 */
public class SwitchShortFragment extends DevShortcutSwitchFragment {

    private LightControlHelper mCtrlHelper;
    private LightPowerInterface mPowerImpl;


    @Override
    protected void initField() {
        super.initField();
        // A missing helper leaves mPowerImpl null, so initDatas returns false.
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");

        if (mCtrlHelper != null) {
            mCtrlHelper.createData();
            mPowerImpl = mCtrlHelper.getLightImpl(LightPowerInterface.class);
        }
    }


    /**
     * Declared final, so a subclass cannot loosen this check.
     */
    @Override
    protected final boolean initDatas() {
        // 如果获取不到设备object，返回false
        return mPowerImpl != null;
    }


    @Override
    protected boolean isPowerOn() {
        // Reads the state from the interface on every call, with no cached copy.
        return mPowerImpl.getPower();
    }


    @Override
    protected int ctrlPower(boolean powerOn) {
        // Passes the interface's result code back to the base class unchanged; the tip shows the
        // requested state, not a re-read state.
        int ret = mPowerImpl.setPower(powerOn);
        showShortMsgTips(getStringSafely(powerOn ? R.string.cmlt_sw_power_on : R.string.cmlt_sw_power_off));
        Log.Fragment.d("switch power=%b ret=%d", powerOn, ret);
        return ret;
    }


    @Override
    protected void showControlResult(boolean on) {
        // 开关不显示
    }


    @Override
    protected void refreshPageUi(boolean refreshDevView) {
        // The base refresh runs first, then the name is set from the helper.
        super.refreshPageUi(refreshDevView);

        setDevName(mCtrlHelper.getName());
    }


    @Nullable
    @Override
    protected int[] getStateDrawableRids(boolean state) {
        // Returns null for both states, so no custom state drawables are supplied.
        return null;
    }


    @Nullable
    @Override
    protected String[] getStateDescTexts(boolean state) {
        return null;
    }


    @Override
    protected void onGotoControlPageClick() {
        // Opens the full control page through the helper, then closes this shortcut page.
        mCtrlHelper.gotoControlPage(this);
        finish();
    }

}
