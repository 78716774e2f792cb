/*
 * Adapts the lede light device to an L5 lamp. Power, mode and full-state commands go to native L5
 * calls on the device handle, and each native result is mapped through KitRs.clibRsMap before it
 * is returned. Speech brightness changes are written into the cold-light level and sent through
 * ctrlState. The timer object held in the info is refreshed with the current handle and capability
 * flags each time it is requested. Reported brightness comes from the colour level in RGB mode and
 * from the cold level otherwise.
 */
package com.galmevo.ledelight.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DevRanks;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.LedeL5Stat;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.data.MagicLightInfo;
import com.galmevo.timer.TimerInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.tools.JniUtil;

public class MagicLightDev extends LedeLightDev {

    private MagicLightInfo mInfo;

    public MagicLightDev(MagicLightInfo info) {
        super(info);
        this.mInfo = info;
    }

    @Override
    public int ctrlPower(@NonNull LedeLightStat stat) {
        return KitRs.clibRsMap(jniCtrlL5Power(getHandle(), stat.isOnoff()));
    }

    @Override
    public int ctrlMode(@NonNull LedeLightStat stat) {
        return KitRs.clibRsMap(jniCtrlL5Mode(getHandle(), stat.getModeId()));
    }

    @Override
    public int ctrlState(@NonNull LedeLightStat stat) {
        // The native call receives the JNI class name of LedeL5Stat together with the stat object.
        return KitRs.clibRsMap(jniCtrlL5State(getHandle(),
                JniUtil.toJniClassName(LedeL5Stat.class), stat));
    }

    @Override
    public TimerInterface getTimerInterface() {
        // Returns null when the info or its timer info is missing. Otherwise the same timer
        // instance is updated in place on every call, so it always carries the current handle and
        // Wc support flag.
        if(mInfo != null && mInfo.mTimerInfo != null){
            mInfo.mTimerInfo.setDevHandle(getHandle());
            mInfo.mTimerInfo.setDevSupportWc(isSupportWc());
            mInfo.mTimerInfo.setDevCommTimer(true);
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public SceneDevJson getSceneData() {
        SceneDevJson sceneDevJson = super.getSceneData();
        // A null result from the parent is passed back unchanged. Otherwise the parent's device
        // name is replaced.
        if(null != sceneDevJson){
            sceneDevJson.setDeviceName("L5lamp");
        }
        return sceneDevJson;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wlgt_dev_icon_lede_wifi_l5;
    }

    @Override
    public void createLauncher(@NonNull String devName) {
        final LauncherHelper helper = new LauncherHelper(devName, R.drawable.wlgt_ic_launcher_drawable_magic,
                new LauncherHelper.Builder().setDeviceSn(getSn()));
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    @NonNull
    public DevRanks getDevRank() {
        return DevRanks.LIGHT_MAGIC;
    }

    @Override
    protected int speechCtrlLight(@NonNull SpeechData speechData, @NonNull LedeLightStat stat) {
        // The new level is computed from the current cold level and the speech request, narrowed
        // to a byte, and then the whole stat is sent, not only the brightness.
        stat.setColdL((byte) getSpeechLightValue(stat.getColdL(), speechData));
        return ctrlState(stat);
    }

    @Override
    protected int getLight() {
        // Reports 0 when any link from the info to the light to its stat is null.
        if (mInfo == null || mInfo.mLedeLight == null || mInfo.mLedeLight.mStat == null) {
            return 0;
        }

        if (mInfo.mLedeLight.mStat.isRgbMode()) {
            return mInfo.mLedeLight.mStat.getColorL();
        }else {
            return mInfo.mLedeLight.mStat.getColdL();
        }
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.wlgt_dev_icon_l5_wifi_color;
    }

}
