/*
 * Represents one device entry of a linkage manifest and turns it into selectable config groups for
 * full and lite linkage. fastjson fills the fields through the annotated setters. setSupportCfgs
 * stamps each item with its array position, and that position is the row and column used in the
 * two-dimensional mutex matrix. getSupportCfg and getSupportLiteCfg deep-copy the template groups,
 * add copies of qualifying items and their union partners, preselect prime items, and then call
 * mutexCfgItems, so selection state lives only on the copies. Before parsing, the nested checker
 * validates the raw JSON and drops invalid support_config entries together with their mutex rows
 * and columns.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.lnkg.exception.LnkgManifestException;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** 设备配置信息 */
public class LnkgManifestDevV2 extends LnkgManifestDevV1 {
    public static final String KEY_IS_UDP = "is_udp";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_EXTRA_TYPE = "extra_type";
    public static final String KEY_MUTEX = "mutex";
    public static final String KEY_CUSTOM_LNKG = "custom_linkage";
    public static final String KEY_LITE_ICON = "lite_icon";
    public static final String KEY_LITE_LNKG = "lite_linkage";
    public static final String KEY_IF_LIMIT = "if_limit";
    public static final String KEY_ICON = "icon";
    public static final String KEY_SUB_DEV_LIST = "sub_dev_list";
    /**
     * One shared instance; it holds only the fixed key list filled in its constructor.
     */
    private static DeviceJsonChecker sJsonChecker = new DeviceJsonChecker();

    private boolean mIsUdp; // 是否是udp
    private boolean mHasSubDev; // 是否需要支持子设备
    private int mCategoryIndex; // 设备类别索引
    private String mIconPath; // 图标路径
    private String mLiteIconPath; // 小情景图标路径
    private ArrayList<Integer> mExtraTypes; // 设备扩展类型集合
    private ArrayList<ArrayList<LnkgManifestMutexItem>> mMutexMatrix; // 互斥配置
    private LnkgManifestCustomCfgs mCustomCfgs; // 自定义联动配置
    private LnkgManifestCustomLiteCfgs mCustomLiteCfgs; // 自定义小情景联动配置
    private int mIfLimit; // 情景 if 触发限制
    /**
     * setMutexMatrix throws unless ArrayDimention reports exactly this value.
     */
    private static final int MUTEX_MATRIX_DIMENTION = 2; // 互斥矩阵维数

    /**
     * Runs before the object is parsed and can edit jsonObject in place by removing bad
     * support_config entries, their mutex rows and columns, or a failing custom block.
     */
    static JsonCompatibleChecker.Result checkJson(JSONObject jsonObject, Set<String> customInterfaces) {
        return sJsonChecker.check(jsonObject, customInterfaces);
    }

    @Override
    @JSONField(serialize = false)
    public boolean isMyDev(ClibDevDigest devDigest) {
        if (!super.isMyDev(devDigest)) {
            return false;
        }
        // After the base match, extra type 0 or an absent list counts as a match. Example: with
        // list [3,5], type 5 gives true, type 4 gives false and type 0 gives true.
        int type = devDigest.getExtratype();
        if (mExtraTypes != null && type != 0) {
            return mExtraTypes.contains(type);
        }
        return true;
    }

    /**
     * 创建UI信息接口
     * @param v2 配置管理器
     * @return 本地联动UI信息
     */
    @JSONField(serialize = false)
    public LnkgDevUiInfo createUiInfo(LnkgManifestV2 v2) {
        // Each icon is joined to the manifest root only when both the root and its own relative
        // path are set; otherwise it stays null. Example: root "icons" and "a.png" give "icons" +
        // separator + "a.png".
        String rootPath = v2.getIconPath();
        String path = null;
        String liteIcon = null;
        if (rootPath != null) {
            if (mIconPath != null) {
                path = rootPath + File.separator + mIconPath;
            }
            if (mLiteIconPath != null) {
                liteIcon = rootPath + File.separator + mLiteIconPath;
            }
        }
        return new LnkgDevUiInfo(getDevId(), getName(), path, liteIcon);
    }

    @JSONField(serialize = false)
    public LnkgManifestMutexItem.ExcludeType isMutexed(List<LnkgManifestCfgItemV2> configs, LnkgManifestCfgItemV2 checked) {
        // Read-only check that changes no choose flags and records only the blocking item. Cell
        // [item][checked] is consulted for every other item, and the first blocking result wins.
        LnkgManifestMutexItem.ExcludeType type = LnkgManifestMutexItem.ExcludeType.NONE;
        if (mMutexMatrix == null ||  SysUtils.Arrays.isEmpty(configs)) {
            return type;
        }

        for (LnkgManifestCfgItemV2 item : configs) {
            if (item == checked) { // 跟自己比较没有意义
                continue;
            }
            type = mMutexMatrix.get(item.getIndex()).get(checked.getIndex()).checkMutex(item, checked);
            // ABSOLUTE blocks only when the other item is prime, while CONDITIONAL always blocks.
            if ((type == LnkgManifestMutexItem.ExcludeType.ABSOLUTE && item.isPrimeCfg())
                || type == LnkgManifestMutexItem.ExcludeType.CONDITIONAL) {
                checked.setExcludeItem(item);
                return type;
            }
            // Reset after each non-blocking cell so that an ABSOLUTE from a non-prime last item is
            // not returned as the final result.
            type = LnkgManifestMutexItem.ExcludeType.NONE;
        }
        return type;
    }

    /**
     * 检测并处理互斥
     * @param configs 配置数组
     * @param checked 被检测项
     * @return 互斥类型
     */
    @JSONField(serialize = false)
    public LnkgManifestMutexItem.ExcludeType mutexCfgItems(List<LnkgManifestCfgItemV2> configs, LnkgManifestCfgItemV2 checked) {
        // Works in three phases: find checked's union partner, test whether any other item blocks
        // checked, then, if checked ends up selected, unselect the non-prime items it excludes.
        // The results are written to the choose and exclude fields of the list items.
        LnkgManifestMutexItem.ExcludeType type = LnkgManifestMutexItem.ExcludeType.NONE;
        LnkgManifestCfgItemV2 checkedIf = null;
        // 查找与被检测项下标相同的另一项（合并配置的配对项）
        for (LnkgManifestCfgItemV2 item : configs) {
            // The union partner is the copy given the same index in getSupportCfg or
            // getSupportLiteCfg. Only the first match is taken.
            if (item.getIndex() == checked.getIndex() && item != checked) {
                checkedIf = item;
                break;
            }
        }

        if (mMutexMatrix != null && !SysUtils.Arrays.isEmpty(configs)) {
            // 检测其他项对被检测项的互斥
            for (LnkgManifestCfgItemV2 item : configs) {
                // 不跟自己及配对项进行互斥检查
                if (item == checked || item == checkedIf) {
                    continue;
                }
                // Uses the same blocking rule as isMutexed, except that a hit also unselects
                // checked and its partner and points both at the blocker.
                type = mMutexMatrix.get(item.getIndex()).get(checked.getIndex()).checkMutex(item, checked);
                if ((type == LnkgManifestMutexItem.ExcludeType.ABSOLUTE && item.isPrimeCfg())
                    || type == LnkgManifestMutexItem.ExcludeType.CONDITIONAL) {
                    checked.setChoosen(false);
                    checked.setExcludeItem(item);
                    // 处理配对项的状态
                    if (checkedIf != null) {
                        checkedIf.setChoosen(false);
                        checkedIf.setExcludeItem(item);
                    }
                    return type;
                }
                // Reset so that a loop ending with no blocker leaves NONE for the selection step
                // below.
                type = LnkgManifestMutexItem.ExcludeType.NONE;
            }
        }

        // 代码执行到这里说明不冲突，把 checked 状态设为选中
        if (type == LnkgManifestMutexItem.ExcludeType.NONE) {
            checked.setChoosen(true);
            checked.setExcludeItem(null);
            // 处理配对项的状态
            if (checkedIf != null) {
                checkedIf.setChoosen(true);
                checkedIf.setExcludeItem(null);
            }
        }

        // Without a matrix nothing can be excluded, so checked stays selected.
        if (mMutexMatrix == null) {
            return type;
        }

        for (LnkgManifestCfgItemV2 item : configs) {
            if (item == checked || item == checkedIf) {
                // 不跟自己及配对项进行互斥检查
                continue;
            }
            // Prime items are never unselected here, and unselected ones need no change.
            if (!item.isChoosen() || item.isPrimeCfg()) {
                continue;
            }

            // 被检测项与已选中的非主配置项互斥时，取消该项的选中
            if (mMutexMatrix.get(checked.getIndex()).get(item.getIndex()).checkMutex(checked, item)
                != LnkgManifestMutexItem.ExcludeType.NONE) {
                // The lookup reverses roles, using cell [checked][item] with checked as the other
                // side. Because checked was just selected, a forced cell yields ABSOLUTE, and any
                // non-NONE result unselects the item.
                item.setChoosen(false);
                item.setExcludeItem(checked);
            }
        }

        return type;
    }

    /**
     * Needs mCustomCfgs to be set. Returns true only when every name in the if or then groups that
     * resolves through findCfg is single. Unresolved names are skipped, and empty groups give
     * false.
     */
    public boolean isSingleChoozen(boolean isIf) {
        final List<LnkgManifestCfgGroup> groups;
        if (isIf) {
            groups = mCustomCfgs.getIfGroup();
        } else {
            groups = mCustomCfgs.getThenGroup();
        }

        if (SysUtils.Arrays.isEmpty(groups)) {
            return false;
        }

        List<String> names = new ArrayList<>();
        for (LnkgManifestCfgGroup group : groups) {
            names.addAll(group.getCfgNames());
        }

        for (String name : names) {
            LnkgManifestCfgItemV2 item = (LnkgManifestCfgItemV2)findCfg(name);
            if (item != null && !item.isSingle()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取小情景支持的配置项
     * @param v2 配置管理器
     * @param devInfo 设备信息
     * @return 微型配置项
     */
    public LnkgManifestCfgGroup getSupportLiteCfg(LnkgManifestV2 v2, DevInfoInterface devInfo, boolean isIf) {
        // Lite variant of getSupportCfg: it works on one group and checks only the single given
        // device.
        if (mCustomLiteCfgs == null) return null;

        final LnkgManifestCfgGroup srcCfg;
        if (isIf) {
            srcCfg = mCustomLiteCfgs.getIfCfgs();
        } else {
            srcCfg = mCustomLiteCfgs.getThenCfgs();
        }

        if (srcCfg == null) return null;

        // hasQualifiedDev takes a list, so the single device is wrapped.
        List<DevInfoInterface> checkList = new ArrayList<>();
        checkList.add(devInfo);

        // 深拷贝一份数据出来
        LnkgManifestCfgGroup copyCfg = SysUtils.Clone.serializeDeepCopy(srcCfg);
        // Names are read from the copy, and the item copies are appended to that same copy, so the
        // template group is never changed.
        List<String> cfgNames = copyCfg.getCfgNames();
        for (String name : cfgNames) {
            LnkgManifestCfgItemV2 item = (LnkgManifestCfgItemV2)findCfg(name);
            if (item == null || !item.hasQualifiedDev(checkList)) {
                continue;
            }
            // 插入合并配置
            String unionName = item.getUnionCfgItemName();
            LnkgManifestCfgItemV2 unionItem = null;
            if (unionName != null) {
                // The union item is looked up first in this device and then in the common section
                // of v2.
                unionItem = (LnkgManifestCfgItemV2) findCfg(unionName);
                if (unionItem == null) {
                    unionItem = (LnkgManifestCfgItemV2) v2.findCfgInComm(unionName);
                }
            }

            if (unionItem != null) {
                LnkgManifestCfgItemV2 copyCfgItem = SysUtils.Clone.serializeDeepCopy(unionItem);
                // The partner takes the main item's index so that mutexCfgItems treats the two as
                // a pair and both use the same matrix row and column.
                copyCfgItem.setIndex(item.getIndex());
                // Both copies take the prime flag of the main name, so a pair is preselected
                // together.
                copyCfgItem.setPrime(copyCfg.isPrimeCfg(name));
                copyCfg.addCfgItem(copyCfgItem);
            }
            // 插入主配置
            LnkgManifestCfgItemV2 copyCfgItem = SysUtils.Clone.serializeDeepCopy(item);
            copyCfgItem.setPrime(copyCfg.isPrimeCfg(name));
            copyCfg.addCfgItem(copyCfgItem);
        }

        List<LnkgManifestCfgItemV2> items = copyCfg.getCfgItems();
        // 主配置项默认选中
        for (LnkgManifestCfgItemV2 item : items) {
            if (item.isPrimeCfg()) {
                item.setChoosen(true);
            }
        }
        // 检测选中项的互斥
        for (LnkgManifestCfgItemV2 item : items) {
            if (item.isChoosen()) {
                // Runs in list order, so an item unselected by an earlier call fails isChoosen
                // here and is not checked itself.
                mutexCfgItems(items, item);
            }
        }
        // The single lite group is marked as the chosen one.
        copyCfg.setChoosed(true);
        return copyCfg;
    }

    /**
     * 解析当前配置项支持的联动配置
     * 该接口会将新配置与基础配置合并后导出
     * @param v2 主配置
     * @param qualifiedDevArr 合格设备列表
     * @param isIf true为if设备来查询，false为then设备来查询
     * @return 当前配置项支持的配置项集合
     */
    @JSONField(serialize = false)
    public List<LnkgManifestCfgGroup> getSupportCfg(LnkgManifestV2 v2,
        List<DevInfoInterface> qualifiedDevArr, boolean isIf) {
        // Returns null when there is no custom linkage, no qualifying device, or no group on the
        // requested side.
        if (mCustomCfgs == null || SysUtils.Arrays.isEmpty(qualifiedDevArr)) {
            return null;
        }

        final List<LnkgManifestCfgGroup> srcCfg;
        if (isIf) {
            srcCfg = mCustomCfgs.getIfGroup();
        } else {
            srcCfg = mCustomCfgs.getThenGroup();
        }

        if (SysUtils.Arrays.isEmpty(srcCfg)) {
            return null;
        }

        // 深拷贝一份数据出来
        List<LnkgManifestCfgGroup> copyCfg = new ArrayList<>();
        for (LnkgManifestCfgGroup cfgGroup : srcCfg) {
            copyCfg.add(SysUtils.Clone.serializeDeepCopy(cfgGroup));
        }

        for (LnkgManifestCfgGroup group : copyCfg) {
            List<String> cfgNames = group.getCfgNames();
            for (String cfgName : cfgNames) {
                LnkgManifestCfgItemV2 item = (LnkgManifestCfgItemV2)findCfg(cfgName);
                // An item is skipped, and none of its copies are added, when no listed device
                // qualifies or the select type does not fit the list.
                if (item == null || !item.hasQualifiedDev(qualifiedDevArr)) {
                    continue;
                }
                // 检测选择类型是否符合当前设备列表
                if (!item.checkSelectType(qualifiedDevArr)) {
                    continue;
                }
                // 插入合并配置
                String unionName = item.getUnionCfgItemName();
                LnkgManifestCfgItemV2 unionItem = null;
                if (unionName != null) {
                    unionItem = (LnkgManifestCfgItemV2) findCfg(unionName);
                    if (unionItem == null) {
                        unionItem = (LnkgManifestCfgItemV2) v2.findCfgInComm(unionName);
                    }
                }

                if (unionItem != null) {
                    LnkgManifestCfgItemV2 copyCfgItem = SysUtils.Clone.serializeDeepCopy(unionItem);
                    copyCfgItem.setIndex(item.getIndex());
                    copyCfgItem.setPrime(group.isPrimeCfg(cfgName));
                    group.addCfgItem(copyCfgItem);
                }

                // 插入主配置
                LnkgManifestCfgItemV2 copyCfgItem = SysUtils.Clone.serializeDeepCopy(item);
                // Prime status comes from the group's own prime list, and the partner above gets
                // the same flag.
                copyCfgItem.setPrime(group.isPrimeCfg(cfgName));
                group.addCfgItem(copyCfgItem);
            }

            List<LnkgManifestCfgItemV2> items = group.getCfgItems();
            // 主配置项默认选中
            for (LnkgManifestCfgItemV2 item : items) {
                if (item.isPrimeCfg()) {
                    item.setChoosen(true);
                }
            }
            // 检测选中项的互斥
            for (LnkgManifestCfgItemV2 item : items) {
                if (item.isChoosen()) {
                    // Each group is resolved on its own, so mutex checks never cross groups.
                    mutexCfgItems(items, item);
                }
            }
        }

        if (copyCfg.size() > 0) {
            // The first group is marked as the default chosen group.
            copyCfg.get(0).setChoosed(true);
        }
        return copyCfg;
    }

    @Override
    @JSONField(name = "support_config")
    public void setSupportCfgs(JSONArray cfgs) {
        // The position i in support_config becomes the item index, which is the row and column in
        // mMutexMatrix. The checker removes entries from both arrays together to keep them
        // aligned.
        mSupportCfgs = new ArrayList<>();
        for (int i = 0; i < cfgs.size(); i++) {
            JSONObject jsonObject = cfgs.getJSONObject(i);
            LnkgManifestCfgItemV2 item = JSONObject.toJavaObject(jsonObject, LnkgManifestCfgItemV2.class);
            item.setIndex(i);
            mSupportCfgs.add(item);
        }
    }

    @JSONField(name = KEY_IF_LIMIT)
    public void setIfLimit(int limit) {
        mIfLimit = limit;
    }

    @JSONField(name = KEY_IS_UDP)
    public void setUdp(boolean udp) {
        mIsUdp = udp;
    }

    @JSONField(name = KEY_SUB_DEV_LIST)
    public void setHasSubDev(boolean hasSub) {
        mHasSubDev = hasSub;
    }

    @JSONField(serialize = false)
    public boolean hasNeedSubDev() {
        return mHasSubDev;
    }

    // 设置设备所属分类下标
    @JSONField(name = KEY_CATEGORY)
    public void setCategoryIndex(int idx) {
        mCategoryIndex = idx;
    }

    /**
     * 获取设备类别
     */
    @JSONField(serialize = false)
    public int getCategory() {
        return mCategoryIndex;
    }

    @JSONField(name = KEY_ICON)
    public void setIconPath(String path) {
        mIconPath = path;
    }

    @JSONField(name = KEY_LITE_ICON)
    public void setLiteIconPath(String path) {
        mLiteIconPath = path;
    }

    @JSONField(name = KEY_EXTRA_TYPE)
    public void setExtraTypes(Object extraTypes) {
        // Any non-array value leaves mExtraTypes null, which isMyDev treats as accepting every
        // extra type.
        if (extraTypes instanceof JSONArray) {
            mExtraTypes = new ArrayList<>();
            JSONArray array = (JSONArray) extraTypes;
            for (int i = 0; i < array.size(); i++) {
                mExtraTypes.add(array.getIntValue(i));
            }
        }
    }

    @JSONField(name = KEY_MUTEX)
    public void setMutexMatrix(Object mutex) {
        // The value must be an array of arrays. Any other shape throws LnkgManifestException and
        // stops parsing of this device.
        int dimention = ArrayDimention(mutex);
        if (dimention != MUTEX_MATRIX_DIMENTION) {
            throw new LnkgManifestException("parse manifest mutex failed, array dimention = " + dimention);
        }

        mMutexMatrix = new ArrayList<>();
        JSONArray array = (JSONArray) mutex;
        for (int i = 0; i < array.size(); i++) {
            ArrayList<LnkgManifestMutexItem> items = new ArrayList<>();
            mMutexMatrix.add(items);
            JSONArray jsons = array.getJSONArray(i);
            for (int j = 0; j < jsons.size(); j++) {
                // Each cell stores its own row and column so checkMutex can reject a lookup made
                // with mismatched items.
                LnkgManifestMutexItem item = new LnkgManifestMutexItem(i, j);
                // Each cell is either an integer flag or an object with set_value, as handled in
                // LnkgManifestMutexItem.
                item.parseJsonObject(jsons.get(j));
                items.add(item);
            }
        }
    }

    @JSONField(name = KEY_CUSTOM_LNKG)
    public void setCustomCfgs(JSONObject custom) {
        mCustomCfgs = JSONObject.toJavaObject(custom, LnkgManifestCustomCfgs.class);
    }

    @JSONField(name = KEY_LITE_LNKG)
    public void setCustomLiteCfgs(JSONObject custom) {
        mCustomLiteCfgs = JSONObject.toJavaObject(custom, LnkgManifestCustomLiteCfgs.class);
    }

    @JSONField(serialize = false)
    public boolean canBeTrigger() {
        // A device can act as a trigger only when its custom linkage has if groups.
        return mCustomCfgs != null && mCustomCfgs.hasIfGroup();
    }

    @JSONField(serialize = false)
    public boolean canBeExec() {
        return mCustomCfgs != null && mCustomCfgs.hasThenGroup();
    }

    @JSONField(serialize = false)
    public boolean canBeLiteTrigger() {
        return  mCustomLiteCfgs != null && mCustomLiteCfgs.hasIfConfig();
    }

    @JSONField(serialize = false)
    public boolean canBeLiteExec() {
        return  mCustomLiteCfgs != null && mCustomLiteCfgs.hasThenConfig();
    }

    private static class DeviceJsonChecker extends JsonCompatibleChecker {
        DeviceJsonChecker() {
            // Lists the keys this device entry may carry, handed to the base checker through
            // mKeys.
            Collections.addAll(mKeys, "device", KEY_IS_UDP, KEY_CATEGORY, KEY_ICON, "show_name",
                "subtype", "exttype", KEY_EXTRA_TYPE, "support_config", KEY_MUTEX, KEY_CUSTOM_LNKG,
                KEY_LITE_ICON, KEY_LITE_LNKG, KEY_IF_LIMIT, KEY_SUB_DEV_LIST);
        }

        @Override
        protected Result check(JSONObject jsonObject, Set<String> customInterfaces) {
            Result result = super.check(jsonObject, customInterfaces);
            if (result == Result.FAILED) {
                // A failed base check rejects the device before any entry is removed.
                return Result.FAILED;
            }

            // 删除support_config中不合法的项
            List<Integer> removeIndexes = new ArrayList<>();
            ArrayList<String> supportedItemNames = new ArrayList<>();
            // Invalid entries are removed from the JSON array in place. Their original positions
            // go to removeIndexes, and the names of surviving entries go to supportedItemNames.
            Result cfgItemCheckResult = discardUnknownItems(
                jsonObject.getJSONArray("support_config"), customInterfaces, removeIndexes, supportedItemNames);
            if (cfgItemCheckResult == Result.FAILED) {
                return Result.FAILED;
            }

            if (!removeIndexes.isEmpty()) { // 如果有被移除的配置项，则互斥数组也要做相应处理
                // The offset correction below depends on ascending order.
                Collections.sort(removeIndexes); // 升序排序
                JSONArray mutexArray = jsonObject.getJSONArray(KEY_MUTEX);
                if (mutexArray != null) {
                    for (int i = 0; i < removeIndexes.size(); i++) {
                        // Each earlier removal shifts later positions down by one. Example:
                        // original positions [1,3] remove row 1 first, then the entry originally
                        // at 3 is now at 3-1=2.
                        int idx = removeIndexes.get(i) - i; // 修正索引
                        // 移除对应的配置项的互斥数组
                        mutexArray.remove(idx);
                        // 移除所有其他配置项中，与本配置项的互斥结果
                        for (int j = 0; j < mutexArray.size(); j++) {
                            JSONArray innerArray = mutexArray.getJSONArray(j);
                            // The matching column is removed from every remaining row, so the
                            // matrix stays square and matches support_config.
                            innerArray.remove(idx);
                        }
                    }
                }
            }

            Result customResult = Result.PERFECT;
            JSONObject custom = jsonObject.getJSONObject(KEY_CUSTOM_LNKG);
            if (custom != null) {
                // Custom entries are checked against the surviving item names. A failure drops
                // only this block, not the whole device.
                customResult = LnkgManifestCustomCfgs.checkJson(custom, customInterfaces, supportedItemNames);
                if (customResult == Result.FAILED) {
                    jsonObject.remove(KEY_CUSTOM_LNKG);
                }
            }

            Result customLiteResult = Result.PERFECT;
            custom = jsonObject.getJSONObject(KEY_LITE_LNKG);
            if (custom != null) {
                customLiteResult = LnkgManifestCustomLiteCfgs.checkJson(custom, customInterfaces, supportedItemNames);
                if (customLiteResult == Result.FAILED) {
                    jsonObject.remove(KEY_LITE_LNKG);
                }
            }

            // The three results are combined by mergeResult.
            return mergeResult(cfgItemCheckResult, customResult, customLiteResult);
        }

        private Result discardUnknownItems(JSONArray supportedCfgs, Set<String> customInterfaces,
            List<Integer> removeIndexes, List<String> supportedItemNames) {
            // A missing array passes, but an empty one ends with no names and fails below.
            if (supportedCfgs == null) {
                return Result.PERFECT;
            }
            Result result = Result.PERFECT;
            for (int i = 0; i < supportedCfgs.size(); i++) {
                JSONObject cfgItemJson = supportedCfgs.getJSONObject(i);
                if (LnkgManifestCfgItemV2.checkJson(cfgItemJson, customInterfaces) == Result.FAILED) {
                    // i-- makes the next pass re-read the element that shifted into slot i. The
                    // recorded value is the original position: i plus the number already removed.
                    supportedCfgs.remove(i);
                    removeIndexes.add(i + removeIndexes.size());
                    i--;
                    result = Result.OK_BUT_PARTIAL_DISCARD;
                } else {
                    // Only names of entries that passed are collected for the custom linkage
                    // checks.
                    supportedItemNames.add(cfgItemJson.getString("config_name"));
                }
            }

            // If every entry was discarded, the device is rejected.
            if (supportedItemNames.size() == 0) {
                return Result.FAILED;
            }
            return result;
        }
    }
}
