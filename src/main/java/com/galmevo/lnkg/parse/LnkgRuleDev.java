/*
 * Models one device action of a linkage rule: a device id, its config items and a list of device
 * serial numbers, mapped by fastjson to the keys device, configs and sn. makeComplete needs the
 * manifest cached in LnkgShareData.sLnkgMemCache. It replaces each config item with a deep copy of
 * its full manifest definition that carries the rule's set value. The sn list mixes plain Long
 * master sns with path objects; setSn fills it from JSON, addSn grows it, and the selection
 * queries and removeInvalidSn read or trim it. Members marked serialize=false stay out of the JSON
 * output.
 */
package com.galmevo.lnkg.parse;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.exception.LnkgRuleException;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 联动规则设备类型执行动作， 和设备解析相关
 */
public class LnkgRuleDev implements LnkgRuleAction {

    /**
     * 适用设备的id
     */
    private String mDevId;
    /**
     * 设备配置项
     */
    private ArrayList<LnkgCfgItemBase> mConfigs;
    /**
     * 设备序列号，可能是单个主机 sn也可能是主从 sn
     */
    private ArrayList<Object> mDevSns;


    /**
     * 联动规则动作跟设备信息有关的key
     */
    public static final String KEY_DEVICE = "device";
    public static final String KEY_CONFIGS = "configs";
    public static final String KEY_SN = "sn";

    /**
     * Throws LnkgRuleException when no manifest has been cached, so the manifest must be loaded
     * before rules are completed.
     */
    @JSONField(serialize = false)
    @Override
    public void makeComplete() throws LnkgRuleException {
        // 每条动作合成完整的格式
        LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
        if (manifest == null) {
            throw new LnkgRuleException("rule make complete, no custom manifest yet!");
        }
        // 将模板中设备的信息与当前规则的信息合并
        mergManifestInfo(manifest);
    }

    /**
     * 根据配置信息合并 manifest 信息
     */
    @JSONField(serialize = false)
    void mergManifestInfo(LnkgManifestV2 manifest) {
        // setDevConfigs always leaves a non-null list, so null here means the configs were never
        // set.
        if (mConfigs == null) {
            return;
        }
        // 将配置项逐个替换为 manifest 中的完整配置项
        for (int i = 0; i < mConfigs.size(); i++) {
            LnkgCfgItemBase item = mConfigs.get(i);
            LnkgManifestCfgItemV2 manifestCfgItem = null;
            // Global devices resolve names only against global configs; other devices search their
            // own configs first, then the common ones.
            if (LnkgManifestV2.isGlobalDev(mDevId)) {
                // 全局类型配置在 globalConfigs 中
                manifestCfgItem =
                        (LnkgManifestCfgItemV2) manifest.findCfgInGlobal(item.getName());
                if (manifestCfgItem == null) {
                    throw new LnkgRuleException(
                            "cannot find config in manifest globalconfig, name = "
                                    + item.getName());
                }
                // 复制配置项基本信息
                LnkgManifestCfgItemV2 newItem =
                        SysUtils.Clone.serializeDeepCopy(manifestCfgItem);
                // 替换为规则中设置的值
                newItem.replaceSetValue(item);
                // 重设配置项列表
                mConfigs.set(i, newItem);
            } else {
                // 其他设备按 manifest 中的定义查找
                // 找到指定的设备
                LnkgManifestDevV2 devItem =
                        manifest.findLnkgDev(mDevId);
                // An unknown device id is fatal for the whole action.
                if (devItem == null) {
                    throw new LnkgRuleException("cannot find device in manifest , name = "
                            + mDevId);
                }
                // 在设备范围内找到指定的配置项
                manifestCfgItem =
                        (LnkgManifestCfgItemV2) devItem.findCfg(item.getName());
                // A name not defined on the device falls back to the common config items.
                if (manifestCfgItem == null) {
                    // 在设备中不匹配时， 到通用配置项中查找
                    manifestCfgItem =
                            (LnkgManifestCfgItemV2) manifest.findCfgInComm(item.getName());
                } else {
                    // 前一项是联合配置项时，同步其索引
                    String combineName = manifestCfgItem.getUnionCfgItemName();
                    // If the previous item's name equals this item's union name, it takes this
                    // item's manifest index. Item i-1 has already been swapped for its manifest
                    // copy in this loop, so the copy is what gets the index.
                    if (i - 1 >= 0) {
                        LnkgCfgItemBase defaultItem = mConfigs.get(i - 1);
                        if (defaultItem.getName().equals(combineName)) {
                            defaultItem.setIndex(manifestCfgItem.getIndex());
                        }
                    }
                }
                // Raised only when neither the device nor the common configs define the name.
                if (manifestCfgItem == null) {
                    throw new LnkgRuleException("cannot find config in dev " + mDevId
                            + " cfg name = " + item.getName());
                }
                // 复制配置项基本信息
                LnkgManifestCfgItemV2 newItem =
                        SysUtils.Clone.serializeDeepCopy(manifestCfgItem);
                // 替换为规则中设置的值
                newItem.replaceSetValue(item);
                // 重设配置项列表
                mConfigs.set(i, newItem);
            }
        }
    }

    @JSONField(name = KEY_DEVICE)
    public void setDevId(String devId) {
        mDevId = devId;
    }

    @JSONField(name = KEY_DEVICE)
    public String getDevId() {
        return mDevId;
    }

    @JSONField(name = KEY_CONFIGS)
    public void setDevConfigs(ArrayList<LnkgCfgItemBase> configs) {
        // Always builds a fresh list, so null or empty input gives an empty list and later changes
        // to the caller's list do not affect it.
        mConfigs = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(configs)) {
            mConfigs.addAll(configs);
        }
    }

    @JSONField(name = KEY_CONFIGS)
    public ArrayList<LnkgCfgItemBase> getDevConfigs() {
        return mConfigs;
    }

    @JSONField(name = KEY_SN)
    public void setSn(JSONArray array) {
        mDevSns = new ArrayList<>();
        // Only Long and JSONObject elements are kept; any other element type is skipped.
        for (int i = 0; i < array.size(); i++) {
            Object json = array.get(i);
            if (json instanceof Long) {
                mDevSns.add(json);
            } else if (json instanceof JSONObject) {
                JSONObject object = (JSONObject) json;
                // 先判断 SubDevMcbSn，再判断 SlfMcbSn
                if (object.containsKey("sub_dev_id_list")) {
                    // 设备路径起点是SubDevMcbSn
                    mDevSns.add(JSONObject.toJavaObject(object,
                            LnkgSubDevMcbSn.class));
                } else if (object.containsKey("slf_line_count")) {
                    // 设备路径起点是SlfMcbSn
                    mDevSns.add(JSONObject.toJavaObject(object,
                            LnkgSlfMcbSn.class));
                } else {
                    // 设备路径起点是McbSn
                    mDevSns.add(JSONObject.toJavaObject((JSONObject) json,
                            LnkgMcbSn.class));
                }
            }
        }
    }

    @JSONField(name = KEY_SN)
    public ArrayList<Object> getSn() {
        // An empty list is reported as null, the same as an unset one.
        if (mDevSns == null || mDevSns.isEmpty()) {
            return null;
        }
        return mDevSns;
    }

    /**
     * 添加设备sn， slave = 0 时表示添加单个sn，否则是复合设备， slave是从机sn
     */
    @JSONField(serialize = false)
    public void addSn(long master, long slave) {

        if (mDevSns == null) {
            mDevSns = new ArrayList<>();
        }

        // The first entry whose master matches decides the outcome. A plain Long for that master
        // absorbs the call, so no slave is recorded under it. For an LnkgMcbSn entry, the slave is
        // handed to its addSlaveSn.
        boolean hasMacthMaster = false;
        for (Object ele : mDevSns) {
            if (ele instanceof Long) {
                // 辖区联动（主机sn）
                if (master == (Long) ele) {
                    // 单个sn设备列表中不需要再添加从机sn
                    hasMacthMaster = true;
                    break;
                }
            } else if (ele instanceof LnkgMcbSn) {
                // 复合设备（主机sn，从机sn）
                LnkgMcbSn mcbSn = (LnkgMcbSn) ele;
                if (mcbSn.getMasterSn() == master) {
                    mcbSn.addSlaveSn(slave);
                    hasMacthMaster = true;
                    break;
                }
            }
        }

        // For an empty list, addSn(200, 0) appends 200L, while addSn(200, 7) appends an LnkgMcbSn
        // with master 200 and slave 7.
        if (!hasMacthMaster) {
            // 没有找到匹配主机sn, 将此主机sn对应的设备加入
            if (slave == 0) {
                // 辖区联动
                mDevSns.add(master);
            } else {
                // 复合设备
                LnkgMcbSn mcbSn = new LnkgMcbSn();
                mcbSn.setMasterSn(master);
                mcbSn.addSlaveSn(slave);
                mDevSns.add(mcbSn);
            }
        }
    }

    /**
     * 多个设备同时在使用
     */
    @JSONField(serialize = false)
    public boolean isSeltMulDevSns() {
        if (SysUtils.Arrays.isEmpty(mDevSns)) {
            return false;
        }
        // True only when more than one distinct sn is selected.
        return getSeltDevSn().size() > 1;
    }

    /**
     * 获取选择的设备sn（主机sn或从机sn）
     */
    @NonNull
    @JSONField(serialize = false)
    public List<Long> getSeltDevSn() {
        List<Long> result = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(mDevSns)) {
            return result;
        }

        // 筛除重复项
        Set<Long> set = new HashSet<>();
        // A Long contributes its master sn, and an LnkgMcbSn contributes its slaves but not its
        // master. The HashSet removes duplicates and does not keep order. For [100L,
        // McbSn(200,[7,8]), McbSn(300,[8])] the result holds 100, 7 and 8.
        for (Object ele : mDevSns) {
            if (ele instanceof Long) {
                // 辖区联动（主机sn）, 添加此主机
                set.add((Long) ele);
            } else if (ele instanceof LnkgMcbSn) {
                // 复合设备（主机sn，从机sn）, 只添加此从机
                LnkgMcbSn mcbSn = (LnkgMcbSn) ele;
                List<Long> slaves = mcbSn.getSlaves();
                if (SysUtils.Arrays.isEmpty(slaves)) {
                    continue;
                }
                set.addAll(slaves);
            }
        }
        result.addAll(set);
        return result;
    }

    /**
     * 设置选择的设备sn
     */
    @JSONField(serialize = false)
    public void setSeltDevSns(ArrayList<Object> mDevSns) {
        // Stores the caller's list itself, so later changes to it show through here.
        this.mDevSns = mDevSns;
    }

    /**
     * 判断动作条件是否包含从机sn
     */
    @JSONField(serialize = false)
    public boolean containSlaveSn(long slave) {
        if (SysUtils.Arrays.isEmpty(mDevSns)) {
            return false;
        }

        // Only LnkgMcbSn entries are checked, each against its own master, so a slave under any
        // master counts and plain Long entries never match.
        for (Object ele : mDevSns) {
            if (ele instanceof LnkgMcbSn) {
                LnkgMcbSn mcbSn = (LnkgMcbSn) ele;
                if (mcbSn.containSn(mcbSn.getMasterSn(), slave)) {
                    return true;
                }
            }
        }
        return false;
    }

    @JSONField(serialize = false)
    void removeInvalidSn() {
        // 移除鉴权失败设备的sn
        long[] invalidSn = Clib.jniGetAuthFailedDev();
        if (SysUtils.Arrays.isEmpty(invalidSn)) {
            return;
        }

        List<Long> invalidList = SysUtils.Arrays.asList(invalidSn);
        if (SysUtils.Arrays.isEmpty(mDevSns)) {
            return;
        }

        for (int i = 0; i < mDevSns.size(); i++) {
            Object sn = mDevSns.get(i);
            if (sn instanceof LnkgMcbSn) {
                boolean validSlave = false;
                LnkgMcbSn mcbSn = (LnkgMcbSn) sn;
                // A failed master leaves validSlave false, so the whole entry is dropped
                // regardless of its slaves.
                if (invalidList.contains(mcbSn.getMasterSn())) {
                    // 若master设备的sdk鉴权失败， 认为此设备无效，移除此sn
                } else {
                    // 剥除非法的从机设备，至少有一个从机sdk鉴权是可用的，不用移除此sn
                    validSlave = mcbSn.removeInvalidSlave(invalidList);
                }
                if (!validSlave) {
                    // Also dropped when removeInvalidSlave returns false after stripping the
                    // failed slaves.
                    mDevSns.remove(i);
                    // 移除第i项,后面的项自动前移, 此次循环要重新判断新的第i项, 所以要--i
                    --i;
                }
            } else if (invalidList.contains((Long) sn)) {
                mDevSns.remove(i);
                // 移除第i项,后面的项自动前移, 此次循环要重新判断新的第i项, 所以要--i
                --i;
            }
        }
    }
}
