package com.galmevo.base.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * api设备工厂，定义顶级设备管理接口
 * </p>
 * */
public abstract class ApiFactory {

    /** 已注册的分支设备，按分支id索引 */
    private Map<String, BranchDev> mBranchDevs = new HashMap<>();

    /**
     * <p>
     * 注册分支设备，通过唯一标识区分
     * </p>
     *
     * @param id 识别id 需保证唯一性
     * @param dev 分支设备
     * */
    public void addBranchType(String id, BranchDev dev) {
        // Every access to the registry locks the map itself, so registering never overlaps a
        // branching pass or a prototype copy. Registering an id again replaces the earlier branch
        // device.
        synchronized (mBranchDevs) {
            mBranchDevs.put(id, dev);
        }
    }

    /**
     * <p>
     * 获取分支设备
     * </p>
     *
     * @param dev 分支id
     */
    public abstract BranchDev getBranchDevs(String dev);

    public abstract Master tryGetMaster(BaseDev baseDev);

    /**
     * <p>
     * 将设备按照分支id进行划分，分配主从关系。
     * </p>
     *
     * @param devs 设备表，需要进行区分分类的
     * @param strategy 分支折叠的策略
     * @return 处理后的设备表
     * */
    public List<BaseDev> branchDevs(List<BaseDev> devs, BranchStrategy strategy) {
        // Devices whose branch id has no registered BranchDev are left out of the result entirely;
        // only registered branches contribute output. The registered instances themselves are
        // refilled, so the whole pass stays under the lock.
        List<BaseDev> ret = new ArrayList<>();
        synchronized (mBranchDevs) {
            // 先将分支设备表清零
            for (BranchDev bd: mBranchDevs.values()) {
                // Without this reset each call would append onto the member lists left by the
                // previous call.
                bd.clear();
            }
            for (BaseDev baseDev: devs) {
                String branchId = baseDev.branchId();
                BranchDev branchDev = mBranchDevs.get(branchId);
                // 添加进分支设备
                if (branchDev != null) {
                    branchDev.addDev(baseDev);
                }
            }
            // 将所有分支设备以baseDev的形式添加到返回表里面
            for (BranchDev bf : mBranchDevs.values()) {
                // Output order follows HashMap iteration over branches, not the order of the input
                // list.
                ret.addAll(bf.asBaseDev(strategy));
            }
            return ret;
        }
    }

    /**
     * <p>
     * 添加一个子设备
     * </p>
     *
     * @param handle 设备的句柄
     * @param taskName 设备的所属任务名称
     * @return 0 成功，错误码失败
     * */
    public abstract int addDev(long handle, String taskName);

    /**
     * <p>
     * 删除一个设备
     * </p>
     * */
    public abstract int delDev(long handle);

    /**
     * <p>
     * 删除一个设备
     * </p>
     * */
    public abstract int delDev(int handle);

    /**
     * <p>
     * 获取所有设备列表
     * </p>
     * */
    public abstract List<BaseDev> getDevs();


    /**
     * <p>
     * 通过handle 获取一个设备对象
     * </p>
     * */
    public abstract BaseDev getDev(long handle);

    /**
     * <p>
     * 通过handle 获取一个设备对象
     * </p>
     * */
    public abstract BaseDev getDev(int handle);

    /**
     * <p>
     * 获取所有的主机设备
     * </p>
     * */
    public abstract List<GroupMaster> getGroupMasters();

    /**
     * <p>
     * 获取所有的传感器设备
     * </p>
     * */
    public abstract List<ProbeDev> getProbeDevs();

    /**
     * <p>
     * 获取所有的wifi设备
     * </p>
     * */
    public abstract List<WifiDev> getWifiDevs();

    /**
     * <p>
     * 返回已注册分支设备的副本
     * </p>
     * @param prototype 分支id
     * */
    protected BranchDev getBranchPrototype(String prototype) {
        synchronized (mBranchDevs) {
            // An id that was never registered makes get return null, so clone throws
            // NullPointerException. The copy gets its own member list, so clearing the registered
            // instance does not empty it.
            return mBranchDevs.get(prototype).clone();
        }
    }
}
