package com.galmevo.electric;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.electric.data.ClibElecConsume;
import com.galmevo.electric.data.ClibElecDayPeriod;
import com.galmevo.electric.data.ClibElecRecord;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.ui.CommElecMonthFragment;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * <p>
 * 电量统计模块定义。
 * <p>
 * 
 */
public class ElectricModule implements ModuleInterface {
    /**
     * Returned by moduleName as this module's identifier.
     */
    private static final String NAME = "module_electric";
    /** 控制械注册类 */
    private ArrayList<ClassCopyInfo>	mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // 注册控制器
        jniInitModule();
        // 注册控制信息
        mClassCopyInfos.add( JniUtil.getCopyInfo(ElectricInfo.class) );
        // init does not clear the list, so calling it twice registers each class twice.
        mClassCopyInfos.add( JniUtil.getCopyInfo(ClibElecConsume.class) );
        mClassCopyInfos.add( JniUtil.getCopyInfo(ClibElecDayPeriod.class) );
        mClassCopyInfos.add( JniUtil.getCopyInfo(ClibElecRecord.class) );
        return 0;
    }

    @Override
    public void procCompatible(String oldVersion) { }

    @Override
    public void run() { }

    @Override
    public void release() { }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // This is the live list, not a copy.
        return mClassCopyInfos;
    }

    /**
     * 构建电量统计界面的 TabItem
     */
    @NonNull
    public static BaseTabFragment.TabItemData buildTabItem() {
        // By default the tab opens the monthly statistics fragment.
        return buildTabItem(CommElecMonthFragment.class);
    }

    /**
     *  构建电量统计界面的 TabItem
     * @param clazz 重新指定电量统计界面的 fragment class
     */
    @NonNull
    public static BaseTabFragment.TabItemData buildTabItem(Class<? extends BaseFragment> clazz) {
        // Only the fragment class can vary; the tab icon and title are always these two resources.
        return new BaseTabFragment.TabItemData(clazz, R.drawable.bsvw_comm_tab_elec, R.string.bsvw_tab_elec_manager);
    }
    
    /**
     * 初始化模块
     * @return 成功返回0(#CLIB_RC_SUCC)，失败返回错误码.
     */
    private static native int jniInitModule();

    /**
     * 获取所有空开的电量统计信息
     * @param sid Session ID分配的唯一标识
     * @return 成功返回0(#CLIB_RC_SUCC)，其它请参考错误码
     */
    public static native int jniCommUdpRefreshElecInfo(int sid);

    /**
     * 清除电量统计信息
     * @param sid   Session ID分配的唯一标识
     * @param index 待操作的时段号
     * @return 成功返回0(#CLIB_RC_SUCC)，其它请参考错误码
     */
    public static native int jniCommUdpClearElecStatInfo(int sid, int index);

    /**
     * 设置电量统计费率校正系数
     * @param sid   Session ID分配的唯一标识
     * @param value 校正系数(单位:1/100)
     * @return 成功返回0(#CLIB_RC_SUCC)，失败返回错误码.
     */
    public static native int jniCommUdpSetElecAdjust(int sid, short value);

    /**
     * 设置平段时段功率单价
     * @param sid   Session ID分配的唯一标识
     * @param price 单位:‰
     * @return 成功返回0(#CLIB_RC_SUCC)，失败返回错误码.
     */
    public static native int jniCommUdpSetFlatPrice(int sid, int price);

    /**
     * 设置峰值时段功率单价
     * @param sid   Session ID分配的唯一标识
     * @param price 单位:‰
     * @return 成功返回0(#CLIB_RC_SUCC)，失败返回错误码.
     */
    public static native int jniCommUdpSetPeakPrice(int sid,  int price);

    /**
     * 设置峰值时间段
     * @param sid   Session ID分配的唯一标识
     * @param beginMinute 开始时间，从当天0点开始计算的偏移分钟数
     * @param duration    时间持续分钟数
     * @return 成功返回0(#CLIB_RC_SUCC)，失败返回错误码.
     */
    public static native int jniCommUdpSetPeakTime(int sid, short beginMinute, short duration);

    /**
     * 设置低谷时段功率单价
     * @param sid      Session ID分配的唯一标识
     * @param price 单位:‰
     * @return 成功返回0(#CLIB_RC_SUCC)，失败返回错误码.
     */
    public static native int jniCommUdpSetValleyPrice(int sid,  int price);

    /**
     * 设置低谷时间段
     * @param sid   Session ID分配的唯一标识
     * @param beginMinute 开始时间，从当天0点开始计算的偏移分钟数
     * @param duration    时间持续分钟数
     * @return 成功返回0(#CLIB_RC_SUCC)，失败返回错误码.
     */
    public static native int jniCommUdpSetValleyTime(int sid, short beginMinute, short duration);
}
