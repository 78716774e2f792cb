package com.galmevo.base.api;

import android.support.annotation.NonNull;

import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

/**
 * 设备详情页面数据接口: 将设备状态整理为详情列表的分组数据
 */
public interface DetailInfoInterface {

    /**
     * 将设备状态打包为详情分组, 添加到列表末尾
     * @param stateInfo 设备状态
     * @param groupList 保存分组的列表
     */
    void packDetailInfoToListData(@NonNull DevStateInfo stateInfo, @NonNull List<DetailInfoGroupData> groupList);
}
