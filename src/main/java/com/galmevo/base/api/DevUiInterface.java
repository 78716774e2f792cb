package com.galmevo.base.api;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;

/**
 * 设备界面接口: 设备在列表、标签、详情、设置等页面上的显示数据和界面行为.
 * 一个设备可以输出多个界面接口, 见 {@link BaseDev#getDevUIInterface()}
 */
public interface DevUiInterface {

    /** 设备类型名称 */
    @StringRes
    int getNameRid();

    /** 设备图标 */
    @DrawableRes
    int getIconRid();

    /** 图标颜色(告警、可升级、在线、离线) */
    @ColorRes
    int getIconColorRid();

    /** 主要描述的颜色 */
    @ColorRes
    int getMajorColorRid();

    /** 主要描述, 如设备状态 */
    SpannableStringBuilder getMajorDesc(Context context);

    /** 标签页面中的描述 */
    SpannableStringBuilder getLabelDesc(Context context);

    /** 次要描述, 可为空 */
    SpannableStringBuilder getMinorDesc(Context context);

    /** 帮助页面链接 */
    String getFaqUrl();

    /** 用户对设备是否有权限 */
    boolean isAuthorized();

    /**
     * 跳转到设备控制页面
     * @return true 进行了跳转
     */
    boolean gotoControlPage(Context context, boolean checkAuth);

    boolean gotoControlPage(BaseFragment fragment, boolean checkAuth);

    /** 设备支持的侧滑动作, 每一位为一个动作 */
    EnhBitSet getSwipeActions();

    /**
     * 执行一个侧滑动作
     * @return 0 成功, 否则错误码
     */
    int doSwipeAction(@NonNull BaseFragment fragment, int action);

    /**
     * 用户点击升级
     * @return true 开始了升级
     */
    boolean onClickUpgrade();

    /** 设备设置页面代理, null 时使用默认实现 */
    DefaultDevSettingImpl getDevSettingInterface();

    /** 设备详情页面数据, null 表示没有详情 */
    DetailInfoInterface getDetailInfoInterface();
}
