package com.galmevo.decouple.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;

import java.util.List;

/**
 * 联动 UI 数据生成器, 由设备模块实现并注册到 {@link LnkgUiMediator}
 */
public interface LnkgUiDataGenerator {

    /**
     * 生成 UI 数据
     *
     * @param devList 设备ID列表
     * @param objs    附加数据
     * @return 数据对象, 不处理时返回 null
     */
    LnkgUiDataBase generatUiData(List<Long> devList, Object... objs);

    /**
     * 解析Item UI数据
     *
     * @param devList  设备ID列表
     * @param itemInfo 对应类型的Item信息
     * @return 用于显示的字符串, 不处理时返回空
     */
    String parseUiValue(List<Long> devList, Integer... itemInfo);

    /**
     * 点击指定项目
     *
     * @param fragment 被点击的fragment
     * @param data     数据bundler
     * @param position 点击的项目在列表中的位置
     * @return 是否已处理
     */
    boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle data, int position);
}
