/*
 * Presents a single-outlet smart socket built on the panel slave, with the outlet's on/off state
 * held at index 0. Descriptions follow the same order as the other panel slaves: communication
 * error text first, then state when data is valid, otherwise online or connecting. Power changes
 * from swipe actions and voice commands all go through setPower, which updates local state before
 * sending the control request. Swipe actions 12 and 13 are offered only once data is valid.
 */
package com.galmevo.switchpanel.dev.yinsu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.ui.SwitchPanelSocketDevShortFragment;
import com.galmevo.switchpanel.ui.yinsu.SwpnYsSmartScoketControlFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

/**
 * 音速智能插座
 */
public class SwpnYsSmartSocketSlave extends SwitchPanelSlave {


    public SwpnYsSmartSocketSlave(SwitchPanelInfo curInfo) {
        super(curInfo);
    }

    @Override
    public int getIconRid() {
        return R.drawable.swpn_ys_smart_socket_dev_ic;
    }

    @Override
    public int getNameRid() {
        return R.string.swpn_ys_smart_socket_dev_name;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.swpn_colorful_ys_socket_icon;
    }

    @NonNull
    @Override
    public SpannableStringBuilder getShortDesc() {
        // Uses the application context, so the short and major descriptions are always the same
        // text.
        return getMajorDesc(ShareData.sAppContext);
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int errorTxt = getCommDevStatusRes(false);
        if (errorTxt != 0) {
            // 添加通信状态描述
            ssb.append(ThemeManager.getString(errorTxt));
        } else if (checkDataValid()) {
            // 添加插座开关状态
            ssb.append(getSingleSwitchDesc(context, isIndexSelect(0)));
        }else{
            // Data not valid yet, so show whether the device is online or still connecting instead
            // of a state that may be stale.
            if (isOnline()) {
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
            } else {
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
            }
        }
        return ssb;
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        return getMajorDesc(context);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean checkValid) {
        if(checkValid && checkDataValid()){
            // Refreshes the dictionary data before opening the control page; with checkValid false
            // nothing opens and false is returned.
            ShareData.sExtDataManager.forceQueryDict(mInfo);
            SimpleActivity.startFragment(context, SwpnYsSmartScoketControlFragment.class,
                    getHandle());
            return true;
        }
        return false;
    }

    @Override
    public boolean showControlPage(BaseFragment fragment, boolean expectEnable) {
        if (expectEnable) {
            // Shows the socket's short page for this handle instead of the superclass page.
            CmpgDevShortFragment.showThisPage(fragment, getHandle(),
                    SwitchPanelSocketDevShortFragment.class);
            return true;
        }
        return super.showControlPage(fragment, expectEnable);
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // The on and off actions depend on valid data, but the control-page action is always
        // offered.
        EnhBitSet actions = new EnhBitSet();
        if(checkDataValid()){
            // 开、关
            actions.set(12);
            actions.set(13);
        }
        // 进入控制页
        actions.set(17);
        return actions;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment parentFragment, int action) {
        switch (action){
            case 12:
                // Handles the on/off actions offered in getSwipeActions; any other action,
                // including 17, goes to the superclass.
                return setPower(true);
            case 13:
                return setPower(false);
            default:
                return super.doSwipeAction(parentFragment, action);
        }
    }

    /**
     * 插座是否打开
     * @return true：开，false：关
     */
    public boolean isPowerOn(){
        return isIndexSelect(0);
    }

    /**
     * 上层请求控制插座开关
     * @param powerOn 目标开关状态
     * @return 错误码
     */
    public int setPower(boolean powerOn){
        // 先本地更新状态，在通过同步机制纠正状态
        this.setIndexEnable(0, powerOn);
        // Returns the error code from the control request; the local state set above stays as it
        // is until sync updates it.
        return controlSwitchPanel((byte) 0, powerOn);
    }

    /**
     * 获取单独开关状态描述
     * @param context
     * @param onoffStat 开关状态
     * @return 状态描述
     */
    public static String getSingleSwitchDesc(Context context, int onoffStat) {
        // When bit 16 is set the state is shown as not controllable, and bit 0 is ignored.
        if ((onoffStat & 0x10000) != 0) {
            return context.getString(R.string.swpn_ys_fanlamp_un_ctrl);
        }
        // Otherwise bit 0 gives on or off; for example 0x1 gives on and 0x0 gives off.
        boolean turnOn = (onoffStat & 1) == 1;
        return getSingleSwitchDesc(context, turnOn);
    }

    private static String getSingleSwitchDesc(Context context, boolean turnOn) {
        if (turnOn) {
            return context.getString(R.string.swpn_ys_smart_socket_state_on);
        } else {
            return context.getString(R.string.swpn_ys_smart_socket_state_off);
        }
    }
    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_WUNENG;
    }

    @Override
    public void speechControl(@NonNull SpeechData info) {
        // Only power commands are handled; other actions get no result from this slave.
        if (info.hasAction(ActionType.ACTION_POWER)) {
            int rs = setPower(info.getPower());
            info.addResult(this, ActionType.ACTION_POWER, rs);
        }
    }

}
