package com.galmevo.lnkg.api;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p> 联动设备列表展示信息对象 </p>
 */
public class LnkgDevUiInfo {

    /**
     * Each field's meaning is in the comment under it, not above it.
     */
    private String mDeviceId;
    // 设备类型id
    private String mName;
    // 设备名称
    private String mIconPath;
    // 图标路径
    private String mLiteIconPath;
    // 轻应用图标

    /**
     * 构造一个联动模组的展示信息对象
     *
     * @param deviceId 设备id
     * @param name     设备名称
     * @param iconPath 设备桌面图标路径
     * @param litePath 设备主界面图标路径
     */
    public LnkgDevUiInfo(String deviceId, String name, String iconPath, String litePath) {
        // litePath is the main-screen icon and is stored apart from iconPath. Only getLiteIconPath
        // passes its value through SysUtils.Text.stringNotNull.
        mDeviceId = deviceId;
        mName = name;
        mIconPath = iconPath;
        mLiteIconPath = litePath;
    }

    /**
     * 获取轻应用图标
     *
     * @return 返回轻应用图标
     */
    public String getLiteIconPath() {
        return SysUtils.Text.stringNotNull(mLiteIconPath);
    }

    /*
     获取设备类型id
    */
    public String getDeviceId() {
        return mDeviceId;
    }

    /*
     获取设备名称
    */
    public String getName() {
        return mName;
    }

    /*
     获取图标路径
    */
    public String getIconPath() {
        return mIconPath;
    }
}
