package com.galmevo.curtain.dev;

import android.support.annotation.Nullable;

import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;

/**
 * 帘控设备抽象接口类
 *
 */
public interface CurtainDev {
    /**
     * 获取窗帘数据
     * @return 返回窗帘数据
     */
    @Nullable
    ClibCurtain getCurtainData();

    /**
     * 开、关、停，暂停
     * @param curtainOpen 窗帘状态：0-关闭，1-打开，2-暂停，3-百分比打开
     */
    int curtainSetStatus(byte curtainOpen);

    /**
     * 窗帘开合到指定位置
     * @param curtainLocation 窗帘位置百分比
     */
    int curtainSetLocation(byte curtainLocation);

    /**
     * 多段
     * @param type 0-多段绑定，1-多段取消绑定，2-单个绑定，3-单个取消绑定
     * @param ctUp 多段时代表上段，单个代表上端
     * @param ctDown 多段时代表下段，单个代表下端
     */
    int curtainBind(int type, byte ctUp, byte ctDown);

    /**
     * 窗帘类型
     * @param curtainnType 窗帘类型
     * @param direction 方向，0-左开右合，1-左合右开
     */
    int curtainTypeSet(byte curtainnType, byte direction);

    /**
     * 窗帘方向
     * @param direction 方向，0-单轨，1-双轨
     */
    int curtainDirSet(byte direction);

    /**
     * 窗帘运行极限
     * @param up 上限
     * @param down 下限
     */
    int curtainLimitSet(byte up, byte down);

    /**
     * 获取网关支持的窗帘射频数量
     * @return 返回窗帘射频数量
     */
    int getCurtainMaxSupportRmt();

    /**
     * 获取指定用户模块绑定的窗帘射频信息
     * @return 返回窗帘射频数据
     */
    ClibMcbCommRemote[] getCurtainRemotes();

    /**
     * 查询所有参数
     */
    int curtainQueryAll();

    /**
     * 查询开合位置参数
     * 查询到的数据可以直接使用{@link #getCurtainData()}获取到开合位置
     */
    int curtainQueryLocation();

    /** 设备句柄 */
    int getHandle();

    /** 设备序列号 */
    long getSn();
}
