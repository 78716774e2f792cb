/*
 * Describes a single S8 device and reads LCD, alarm-limit, power and room climate data from the
 * WunengS8Info given at construction. LCD mask and alarm-limit changes go through native calls on
 * the device handle. It also implements the common air-conditioner interface. There, the climate
 * info, room temperature and humidity are real readings, the other values are fixed defaults, and
 * the child lock, smart temperature and smart curve commands return -2 without calling the device.
 * Getters fall back to false, 0 or null when the info is null.
 */
package com.galmevo.wuneng.dev;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.DevRanks;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.ClibWunengAlarmLimit;
import com.galmevo.wuneng.data.WunengS8Info;

import java.util.ArrayList;
import java.util.List;

public class WunengS8Dev extends WunengDev implements ICommonAirconCtrl {

    /**
     * Can be null, so every accessor below checks it before reading.
     */
    private WunengS8Info    mS8Info;

    public WunengS8Dev(WunengS8Info info) {
        super(info);
        mS8Info = info;
    }

    @Override
    public int getIconRid() {
        int iconRid = getEquipIconRid();
        return iconRid != 0 ? iconRid : R.drawable.wung_dev_icon_wifi_s8;
    }

    @Override
    public int getSmallIconRid() {
        int iconRid = getEquipColorfulIconRid();
        return iconRid != 0 ? iconRid : R.drawable.wung_colorful_dev_icon_s8;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.WUNENG_S8;
    }

    @Nullable
    @Override
    public int[] getSupportAlarmType()  {
        // Builds a new array of twelve codes on each call.
        return new int[]{
                11, 17, 19, 22,
                51, 52, 53, 54,
                61, 62, 63, 64,
        };
    }

    // region LCD与告警阈值相关接口
    /**
     * 是否支持LCD显示
     */
    public boolean supportShowLCD() {
        return mS8Info != null && mS8Info.mSupportShowLcd;
    }

    /**
     * LCD显示遮罩
     */
    public byte getLcdMask() {
        return mS8Info != null ? mS8Info.mLcdShowMask : 0;
    }

    /**
     * 是否支持告警阈值设置
     */
    public boolean supportAlarmLimit() {
        return mS8Info != null && mS8Info.mSupportAlarmConfig;
    }

    /**
     * 获取告警阈值设置
     */
    public ClibWunengAlarmLimit getAlarmLimit() {
        // Returns null when no info is present, so callers must check before using the limit.
        return mS8Info != null ? mS8Info.mAlarmLimit : null;
    }

    /**
     * 获取当前功率
     */
    public int getCurrentPower() {
        return mS8Info != null ? mS8Info.mCurrentMilPower : 0;
    }

    /**
     * 设置LCD显示遮罩
     * @param mask 遮罩
     */
    public int ctrlLcdMask(byte mask) {
        // The mask byte is passed unchanged to the native call, and its result code is mapped by
        // KitRs.clibRsMap.
        return KitRs.clibRsMap(WunengDev.jniConfigLcdMask(getHandle(), mask));
    }

    /**
     * 设置告警阈值
     * @param limit 阈值设置
     */
    public int ctrlAlarmLimit(ClibWunengAlarmLimit limit) {
        // The limit object is handed to the native call together with its class name from
        // JniUtil.toJniClassName.
        return KitRs.clibRsMap(WunengDev.jniConfigAlarmLimit(getHandle()
                , JniUtil.toJniClassName(ClibWunengAlarmLimit.class), limit));
    }
    // endregion

    // region 空调相关接口

    @Override
    public ClibCmacInfo getCmacInfo() {
        return mS8Info != null ? mS8Info.mCmacInfo : null;
    }

    @Override
    public int getRoomHum() {
        // The cast drops any fractional part of the humidity.
        return mS8Info != null ? (int) mS8Info.mHumidity : 0;
    }

    @Override
    public float getRoomTemp() {
        // Adds the tenths digit to the whole degrees, so mRoomTemp 25 and mRoomTempDot 3 give
        // 25.3f.
        return mS8Info != null ? mS8Info.mRoomTemp + mS8Info.mRoomTempDot / 10.f : 0;
    }

    // 以下数据均为空

    @Override
    public boolean isTgbShowMode() {
        // These values are constant and never read the device info.
        return false;
    }

    @Override
    public byte getStandbyMode() {
        return 0;
    }

    @Override
    public float getMaxTemp() {
        return 0;
    }

    @Override
    public float getMinTemp() {
        return 0;
    }

    @NonNull
    @Override
    public List<ACSmartMode> getModeDesc(boolean needJumpUnSupport) {
        // Returns a new empty list on each call, never null, which satisfies @NonNull.
        return new ArrayList<>();
    }

    // 以下接口都不支持
    @Override
    public int ctrlChildLock(byte newLock) {
        // Returns -2 at once without touching the handle or the argument, and so do the two
        // methods below.
        return -2;
    }

    @Override
    public int ctrlSmartTemp(ClibCmacSCT temp) {
        return -2;
    }

    @Override
    public int ctrlSmartCurve(ClibCmacSTC stc) {
        return -2;
    }


    // endregion

    @Override
    public void createLauncher(@NonNull String colorHex) {
        LauncherHelper launcherHelper = new LauncherHelper(colorHex, R.drawable.wung_ic_launcher_drawable_wifi_s8
                , new LauncherHelper.Builder()
                .setDeviceSn(getSn()));
        // 弹出结果
        LauncherHelper.showCreateToast(launcherHelper.create());
    }

    @Override
    public String branchId() {
        // Written out as a literal rather than taken from WunengS8BranchDev.sBranchId, so both
        // strings must be kept equal by hand.
        return "branch.WunengS8Dev";
    }
}
