package com.galmevo.wukit.upgrade;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * 设备升级事件的映射类, 映射到 KIT_DEV_UPGRADE_BEGIN 开始的Kit事件.
 * Its range overlaps the user event mapper's, so every event it does not list gives -2 and goes on
 * to that mapper.
 */
public class UpgradeEventMapper extends BaseClibEventMapper {
    /** 设备升级进度, 错误码位置携带进度值(0~100) */
    public static final int KIT_DEV_UPGRADE_PROGRESS = KIT_DEV_UPGRADE_BEGIN + 5;
    /** 设备升级成功 */
    public static final int KIT_DEV_UPGRADE_OK = KIT_DEV_UPGRADE_BEGIN + 6;
    /** 设备升级失败 */
    public static final int KIT_DEV_UPGRADE_FAILED = KIT_DEV_UPGRADE_BEGIN + 7;

    public UpgradeEventMapper(String name, int careBegin, int careEnd) {
        super(name, careBegin, careEnd);
    }

    @Override
    public int doMapEvent(int event, int errNo) {
        switch (event) {
            case Clib.UE_DEV_UPGRADE_PROGRESS:
                return KIT_DEV_UPGRADE_PROGRESS;
            case Clib.UE_DEV_UPGRADE_NOW_OK:
            case Clib.UE_RF_UPGRADE_SUCCESSED:
                return KIT_DEV_UPGRADE_OK;
            case Clib.UE_DEV_UPGRADE_NOW_FAIL:
                return KIT_DEV_UPGRADE_FAILED;
            default:
                return -2;
        }
    }

    /**
     * The progress event carries the progress, not an error, so it is passed on unchanged.
     */
    @Override
    public int mapError(int event, int errNo) {
        if (event == Clib.UE_DEV_UPGRADE_PROGRESS) {
            return errNo;
        }
        return super.mapError(event, errNo);
    }
}
