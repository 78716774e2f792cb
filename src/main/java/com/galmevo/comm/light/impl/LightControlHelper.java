package com.galmevo.comm.light.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;

import java.io.Serializable;

/**
 * 灯的控制接口
 */
public interface LightControlHelper extends Serializable, LightCtrlImplInterface, LightSendCmdInterface {
    /** 取控制数据 */
    String KEY_LIGHT_HELPER = "key.light.ctrl.helper";

    /**
     * 创建灯控制界面的数据
     */
    LightControlHelper createData();

    /**
     * 进入灯具控制界面
     * @param fragment 当前所在fragment
     * @return true 进入成功
     */
    boolean gotoControlPage(@NonNull BaseFragment fragment);

    /**
     * 获取主灯
     * @return 主灯，可能为 null
     */
    @Nullable
    BaseDev getPrimDev();

    /**
     * 设置界面
     * @return 设置界面
     */
    Class<? extends BaseFragment> getSettingClass();

    /**
     * 获取名字
     * @return 控制名字
     */
    @NonNull
    String getName();

    /**
     * 获取Key名字
     */
    @NonNull
    String getKeyName();

    /**
     * 该灯是否是局域网控制方式
     */
    boolean isLanDev();

    /**
     * 该灯是否是组灯
     */
    boolean isMultCtrl();
}
