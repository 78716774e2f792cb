package com.galmevo.wukit.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevInterface;

import java.util.List;

/**
 * 设备数据接口, 由底层库填充; 一个数据对象可包含子设备的数据
 */
public interface DevInfoInterface extends Cloneable {
    DevInfoInterface clone();

    /**
     * @return 设备摘要, 可能为null
     */
    ClibDevDigest getDigest();

    int getHandle();

    long getSn();

    /**
     * @return true: handle是本设备的句柄
     */
    boolean isCareHandle(int handle);

    /**
     * 设置探测到的设备摘要
     * @return true: 摘要被采用
     */
    boolean setProbeDigest(ClibDevDigest digest);

    /**
     * 按句柄查找自身或子设备的数据, 找不到返回null
     */
    DevInfoInterface getInfoInterface(int handle);

    /**
     * 按sn查找自身或子设备的数据, 找不到返回null
     */
    DevInfoInterface getInfoInterface(long sn);

    /**
     * @return 自身及子设备的数据列表
     */
    List<DevInfoInterface> getInfoInterfaces();

    /**
     * 由数据生成设备对象
     */
    DevInterface createDevInterface();

    /**
     * @return 设备的应用分类
     */
    @NonNull
    DevAppliType getDevAppliType();

    /**
     * 填充分类统计数据(是否运行等)
     */
    void getDevAppliTypeData(@NonNull DevAppliTypeData typeData);

    boolean isSupportLnkg();

    /**
     * @return true: 关联标志有效(非0)
     */
    boolean isSupportLnkgValid();

    /**
     * @return true: 设备有紧急信息(如报警)需要展示
     */
    boolean hasEmergencyInfo();

    /**
     * @return true: 当前处于紧急告警中
     */
    boolean isEmergencyWarning();

    boolean hasGroup();

    boolean hasSlave();

    boolean isOnline();

    /**
     * @return true: 设备处于激活(已绑定)状态
     */
    boolean isActive();

    /**
     * 通过jni更新数据
     * @return 错误码, 0成功
     */
    int jniUpdate(int handle);

    /**
     * 合并另一份同一设备的数据
     * @return true: 已合并
     */
    boolean mergeDevInfo(DevInfoInterface otherDev);
}
