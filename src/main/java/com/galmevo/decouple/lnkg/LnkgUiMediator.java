package com.galmevo.decouple.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 联动 UI 相关中间者 (mediator patt & singleton patt)
 * <p>
 * 操作:
 * 1、添加数据请求器
 * >> 示例: {@link #registerDataGenerator(int, LnkgUiDataGenerator)}
 * 2、获取 UI 数据
 * >> 示例: {@link #uiDataRequest(List, int)}
 * <p>
 */
public class LnkgUiMediator {

    private static LnkgUiMediator sInstance = null;

    /**
     * 单例
     */
    public static LnkgUiMediator getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (sInstance == null) {
            synchronized (LnkgUiMediator.class) {
                if (sInstance == null) {
                    sInstance = new LnkgUiMediator();
                }
            }
        }
        return sInstance;
    }

    /**
     * Maps each UI type to its generators in registration order. A request is answered by the
     * first generator in that order that handles it.
     */
    private SparseArray<List<LnkgUiDataGenerator>> mLnkgUiDataGeneratorMaps = new SparseArray<>();

    /**
     * 注册数据生成器
     *
     * @param uiType    UI界面的类型，参见{@link LnkgUiBunder}的UT类型字段 or {@link LnkgUiDataBase}的UT类型字段
     * @param generator 数据生成器，具体实现见{@link LnkgUiDataGenerator}及其实现类
     */
    public void registerDataGenerator(
            int uiType, LnkgUiDataGenerator generator) {
        putGenerator(uiType, generator);
    }

    /**
     * 取消注册数据生成器 (不需要了就取消)
     *
     * @param uiType    UI界面的类型，参见{@link LnkgUiBunder}的UT类型字段 or {@link LnkgUiDataBase}的UT类型字段
     */
    public void unregisterDataGenerator(int uiType) {
        // This drops every generator registered for the type, not only one of them.
        mLnkgUiDataGeneratorMaps.remove(uiType);
    }

    /**
     * UI 数据请求
     *
     * @param devList 设备ID列表
     * @param uiType  UI类型
     * @return 数据对象，具体类型见各个生成器定义
     */
    public LnkgUiDataBase uiDataRequest(List<Long> devList, int uiType) {
        LnkgUiDataBase data = null;
        List<LnkgUiDataGenerator> generators = getGenerator(uiType);
        // If nothing is registered for the type, the request returns null.
        if (SysUtils.Arrays.isEmpty(generators)) {
            return data;
        }
        // Generators are asked in registration order, and the first non-null result wins. Later
        // generators are not called. If all of them return null, the result is null.
        for (LnkgUiDataGenerator generator : generators) {
            data = generator.generatUiData(devList);
            if (data != null) {
                break;
            }
        }
        return data;
    }

    /**
     * UI 数据请求
     *
     * @param devList 设备ID列表
     * @param bunder  UI Bundle
     * @return 数据对象，具体类型见各个生成器定义
     */
    public LnkgUiDataBase uiDataRequest(List<Long> devList, LnkgUiBunder bunder) {
        // bunder must not be null; only its UI type is used.
        return uiDataRequest(devList, bunder.getUiType());
    }

    /**
     * UI 数据请求 (可携带附加数据)
     *
     * @param devList 设备ID列表
     * @param uiType  UI类型
     * @param objs    附加数据
     * @return 数据对象，具体类型见各个生成器定义
     */
    public LnkgUiDataBase uiDataRequest(List<Long> devList, int uiType, Object... objs) {
        LnkgUiDataBase data = null;
        List<LnkgUiDataGenerator> generators = getGenerator(uiType);
        if (SysUtils.Arrays.isEmpty(generators)) {
            return data;
        }
        for (LnkgUiDataGenerator generator : generators) {
            // The same extra objects are passed unchanged to each generator until one returns
            // data.
            data = generator.generatUiData(devList, objs);
            if (data != null) {
                break;
            }
        }
        return data;
    }

    /**
     * UI 数据请求 (可携带附加数据)
     *
     * @param devList 设备ID列表
     * @param bunder  UI Bundle
     * @param objs    附加数据
     * @return 数据对象，具体类型见各个生成器定义
     */
    public LnkgUiDataBase uiDataRequest(List<Long> devList, LnkgUiBunder bunder, Object... objs) {
        return uiDataRequest(devList, bunder.getUiType(), objs);
    }

    /**
     * 解析Item UI数据
     *
     * @param devList  设备ID列表
     * @param uiType   UI类型
     * @param itemInfo 对应类型的Item信息
     * @return 用于显示的字符串, 空字符串表示已经由生成器直接显示了，直接返回空即可; 若要用户自己显示，则由生成器提供解析后的字符串.
     */
    public String uiDataParse(List<Long> devList, int uiType, Integer... itemInfo) {
        String ret = null;
        List<LnkgUiDataGenerator> generators = getGenerator(uiType);
        if (SysUtils.Arrays.isEmpty(generators)) {
            return SysUtils.Text.stringNotNull(ret);
        }
        // An empty string counts as "not handled", so the next generator is tried. The caller
        // always gets a non-null string, which is "" when no generator produced text.
        for (LnkgUiDataGenerator generator : generators) {
            ret = generator.parseUiValue(devList, itemInfo);
            if (!SysUtils.Text.isEmpty(ret)) {
                break;
            }
        }
        return SysUtils.Text.stringNotNull(ret);
    }

    /**
     * 点击指定项目
     *
     * @param bunder   参数bundler
     * @param fragment 被点击的fragment
     * @param data     数据bundler
     * @param position 点击的项目在列表中的位置
     * @return 是否有生成器处理后续
     */
    public boolean onItemClick(LnkgUiBunder bunder, BaseFragment fragment, Bundle data, int position) {
        return onItemClick(bunder.getUiType(), fragment, data, position);
    }

    /**
     * 点击指定项目
     *
     * @param type     UI类型
     * @param fragment 被点击的fragment
     * @param data     数据bundler
     * @param position 点击的项目在列表中的位置
     * @return 是否有生成器处理后续
     */
    public boolean onItemClick(int type, BaseFragment fragment, Bundle data, int position) {
        List<LnkgUiDataGenerator> generators = getGenerator(type);
        if (SysUtils.Arrays.isEmpty(generators)) {
            return false;
        }
        for (LnkgUiDataGenerator generator : generators) {
            // Stops at the first generator that reports it handled the click. Returns false when
            // none is registered or none handles it.
            if (generator.onClickUiItem(fragment, data, position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the type has no registered generators.
     */
    private List<LnkgUiDataGenerator> getGenerator(int uiType) {
        return mLnkgUiDataGeneratorMaps.get(uiType);
    }

    /**
     * Duplicates are not checked, so registering the same generator twice makes it run twice.
     */
    private void putGenerator(int uiType, @NonNull LnkgUiDataGenerator generator) {
        List<LnkgUiDataGenerator> generators = mLnkgUiDataGeneratorMaps.get(uiType);
        if (generators == null) {
            generators = new LinkedList<>();
            mLnkgUiDataGeneratorMaps.put(uiType, generators);
        }
        generators.add(generator);
    }

}
