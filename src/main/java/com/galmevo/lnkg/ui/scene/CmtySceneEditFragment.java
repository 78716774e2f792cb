/*
 * Builds the editing list for a community linkage scene: it loads the rule being edited, or a
 * default rule for a new one, and splits each device action into one entry per device, slave or
 * group. These entries live in a map keyed by master serial plus slave serial or group id.
 * prepareListData rebuilds the rows from online scene-capable devices and from the groups of each
 * group master, and checks a row when the map holds its key. Check callbacks add or remove map
 * entries built from each device's own scene data. Click callbacks cache an action and open the
 * action config page, and onActivityResult splits the edited action back into the map. On save the
 * entries are merged into as few actions as possible, networked light slaves are folded into whole
 * groups, and the rule is either saved directly or passed to the naming page by its cache id.
 */
package com.galmevo.lnkg.ui.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.LabelBranchStrategy;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleAction;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgRuleGroup;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.lnkg.ui.CmtyLnkgActionConfigFragment;
import com.galmevo.lnkg.ui.helper.LnkgActionParser;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.helper.LnkgUtils;
import com.galmevo.lnkg.ui.scene.data.SceneDevChildData;
import com.galmevo.lnkg.ui.scene.data.SceneDevGroupData;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: CmtySceneEditFragment
 * @Description: 智慧社区-联动-场景编辑页面。
 *
 */
public class CmtySceneEditFragment extends BaseListFragment {
    /** 传入 规则id，添加联动时，ruleId=0 */
    static final String KEY_RULE_ID = "k.sef.ri";
    /** 场景索引 */
    static final String KEY_RAW_INDEX = "k.sef.index";
    /** 跳转联动设备配置页面的请求码 */
    static final int REQ_JUMP_LINK_SET = 0xffe;

    /** 是否为新建模式 */
    private boolean isAddNew;

    /**
     * 标题按钮的显示颜色。
     * 有已选择的设备时用mSelColor，否则用mUnselColor
     */
    private int mUnselColor, mSelColor;
    /**
     * Rule id taken from the launch extras. Zero means add mode, and initLnkgScene then builds a
     * default rule instead of asking the community interface for an existing one.
     */
    private int mRuleId;
    /** 为规则添加唯一标识 */
    private long mLnkgUid;
    /**
     * Rows handed to the adapter. They are cleared and refilled on every refreshPageUi in this
     * order: group-master groups, then branch rows with their child devices, then single devices.
     */
    private List<BaseHolderData> mListData = new ArrayList<>();
    /**
     * The rule being edited. It is fixed by the first successful initLnkgScene, and its
     * then-actions are replaced only when the user saves, through margeSceneRuleThenActions.
     */
    private LnkgSceneRule mLnkgSceneRule;
    /** 社区联动接口 */
    private LnkgCmntyInterface mCmntyInterface;
    /** 标签分组（设备列表） */
    private LabelBranchStrategy mSceneStrategy = new LabelBranchStrategy();
    /** 已选择的设备及其场景动作 */
    private Map<LnkgMcbSn, LnkgRuleExecDev> mSeltSceneRuleMaps = new HashMap<>();
    /** 可展开布局需要的Key值 */
    private Map<String, Integer> mExpandKeyMaps = new HashMap<>();

    /** 当前编辑的场景设备的规则唯一Id */
    private int mLnkgAid;
    /** 场景索引 */
    private int mRawIndex;
    /** 自动生成分组使用的Key值 */
    private static int sKeyIdValue = 0xff;

    /**
     * 打开智慧社区的联动规则编辑界面。
     * @param context 起始跳转的上下文
     * @param ruleId 规则ID，如果是新建联动规则，该值为0，否则是已有的规则ID。
     * @param rawIndex 场景索引
     */
    public static void showThisPage(Context context, int ruleId, int rawIndex) {
        Bundle extra = new Bundle(new Bundle());
        extra.putInt(KEY_RULE_ID, ruleId);
        extra.putInt(KEY_RAW_INDEX, rawIndex);
        SimpleActivity.startFragment(context, CmtySceneEditFragment.class, extra);
    }

    @Override
    protected void initField() {
        // Bundle.getInt returns 0 for a missing key, so a launch without a rule id behaves exactly
        // like add mode.
        mRuleId = mExtra.getInt(KEY_RULE_ID);
        mRawIndex = mExtra.getInt(KEY_RAW_INDEX);
        // isAddNew only chooses the page title. initLnkgScene decides between loading and building
        // a default rule with its own mRuleId != 0 test.
        isAddNew = mRuleId == 0;
    }

    /**
     * 初始化场景联动的数据。
     * @return true：数据有效，初始化成功；false，数据异常。
     */
    private boolean initLnkgScene() {
        // 确保只初始化一次
        if (mLnkgUid == 0) {
            // 联动模块不为空，并且当前修改的规则有效
            if (mCmntyInterface != null && mRuleId != 0) {
                // 获取可编辑的规则
                mLnkgSceneRule = (LnkgSceneRule) mCmntyInterface.getLnkgRule(mRuleId);
                // If no rule exists for this id, nothing is split, the method ends up returning
                // false and initDatas reports failure.
                if (mLnkgSceneRule != null) {
                    ArrayList<LnkgRuleAction> thenActions = mLnkgSceneRule.getThenActions();
                    // Only then-actions that are device execution actions reach the selection map.
                    // On save the then-action list is rebuilt from that map alone.
                    if (!SysUtils.Arrays.isEmpty(thenActions)) {
                        for (LnkgRuleAction action : thenActions) {
                            // 解析设备动作的规则
                            if (action instanceof LnkgRuleExecDev) {
                                // Fans one stored action out into single-target copies, so each
                                // device, slave or group gets its own editable entry.
                                divideLnkgRuleExecDevs((LnkgRuleExecDev) action);
                            }
                        }
                    }
                }
            } else {
                // 创建默认规则
                mLnkgSceneRule = LnkgSceneRule.buildDefaultRule();
            }
            // 生成一个唯一标识，后续的页面通过唯一标识获取规则的具体内容。
            mLnkgUid = LnkgCacheManager.getManager().cacheLnkgRule(mLnkgSceneRule);
        }
        // Guarded by mLnkgUid, so later calls reuse the rule from the first call instead of
        // reloading it and splitting its actions again.
        return mLnkgSceneRule != null;
    }

    /**
     * Splits one action into deep copies that each target a single plain device, a single slave of
     * a master, or a single group, and stores each copy through addSeltDev. A copy replaces any
     * entry that already has the same key. Example: sn [5, {master 9, slaves [1,2]}] plus mcbGroup
     * [{gateway 7, ids [3]}] yields four entries keyed (5,0), (9,1), (9,2) and (7,3).
     * onActivityResult reuses this method, so an edited multi-target action overwrites the entry
     * of every target it names.
     */
    private void divideLnkgRuleExecDevs(LnkgRuleExecDev ruleExecDev) {
        // 处理设备动作规则
        ArrayList<Object> devSns = ruleExecDev.getSn();
        if (!SysUtils.Arrays.isEmpty(devSns)) {
            for (Object obj : devSns) {
                // sn是普通设备的数据拆分
                if (obj instanceof Long) {
                    // A plain Long serial is keyed (devSn, 0). prepareListData gives the same key
                    // to a device that has no master.
                    long devSn = (long) obj;
                    // 普通设备都是自身配置的，每条动作都应该是独立的，即每条动作拆分为一条
                    LnkgRuleExecDev dupData = SysUtils.Clone.serializeDeepCopy(ruleExecDev);
                    ArrayList<Object> snList = new ArrayList<>(1);
                    snList.add(devSn);
                    // The copy is narrowed to this one serial and its group list is emptied, so it
                    // cannot carry the original group targets along with it.
                    dupData.setSeltDevSns(snList);
                    dupData.setMcbGroup(new ArrayList<LnkgRuleGroup>(0));
                    addSeltDev(devSn, 0, dupData);
                }
                // sn是组网协议的数据拆分
                else if (obj instanceof LnkgMcbSn) {
                    LnkgMcbSn mcbSn = (LnkgMcbSn) obj;
                    long mstSn = mcbSn.getMasterSn();
                    List<Long> slvSns = mcbSn.getSlaves();
                    // A master entry without slaves has no target to store, so it is skipped.
                    if (SysUtils.Arrays.isEmpty(slvSns)) {
                        continue;
                    }
                    // 组网协议需要把每个子设备都对应拆分到规则，因为子设备都是自身配置的，每条动作都应该是独立的
                    for (Long slvSn : slvSns) {
                        LnkgRuleExecDev dupData = SysUtils.Clone.serializeDeepCopy(ruleExecDev);
                        ArrayList<Object> snList = new ArrayList<>(1);
                        // 只保留单个子设备，方便后续对应
                        snList.add(new LnkgMcbSn(mstSn, slvSn));
                        dupData.setSeltDevSns(snList);
                        dupData.setMcbGroup(new ArrayList<LnkgRuleGroup>(0));
                        // Keyed (masterSn, slaveSn), the same pair prepareListData gives a child
                        // or single row of a networked device.
                        addSeltDev(mstSn, slvSn, dupData);
                    }
                }
            }
        }

        // 处理分组规则
        List<LnkgRuleGroup> mcbGroup = ruleExecDev.getMcbGroup();
        if (!SysUtils.Arrays.isEmpty(mcbGroup)) {
            for (LnkgRuleGroup group : mcbGroup) {
                List<Integer> groupIds = group.getGroupId();
                // A group entry with no ids adds nothing.
                if (SysUtils.Arrays.isEmpty(groupIds)) {
                    continue;
                }
                // 因为分组有独立的效果配置，每个分组每条动作都应该是独立的
                for (Integer id : groupIds) {
                    // Group copies clear their serial list. margeSceneRuleThenActions later uses
                    // that empty list to recognise a group-targeted entry and merge it by group
                    // id.
                    LnkgRuleExecDev dupData = SysUtils.Clone.serializeDeepCopy(ruleExecDev);
                    // 每条动作只保留一个分组对应
                    ArrayList<LnkgRuleGroup> groupList = new ArrayList<>(1);
                    groupList.add(new LnkgRuleGroup(group.getMcbGwSn(), id));
                    dupData.setMcbGroup(groupList);
                    dupData.setSeltDevSns(null);
                    // Keyed (gateway serial, group id), the same pair handleGroupData gives a
                    // group row.
                    addSeltDev(group.getMcbGwSn(), id, dupData);
                }
            }
        }
    }

    @Override
    protected boolean initDatas() {
        // The interface must be fetched before initLnkgScene, which uses it to load the rule. The
        // result is false if either the interface or the rule is unavailable.
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        return mCmntyInterface != null && initLnkgScene();
    }

    @Override
    protected void initView() {
        super.initView();
        // The title shows add or edit according to whether a rule id was passed.
        String title = isAddNew ? ThemeManager.getString(R.string.cmty_scene_title_add) : ThemeManager.getString(R.string.cmty_scene_title_edit);
        mCtrlBarHelper.setTitle(title);

        // 设置分割线
        setItemDecoration(new SimpleItemDecoration(getContext()));

        // 颜色初始化
        mSelColor = ThemeManager.getColor(R.color.comm_white);
        mUnselColor = ThemeManager.getColor(R.color.comm_white_60);
        // The expandable adapter is needed because branch rows carry child device rows that can be
        // shown or hidden.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
        setEmptyListText(ThemeManager.getString(R.string.cmty_scene_no_dev_support));
    }

    /**
     * Rebuilds the single right-hand button on every refresh; clearRightAdded runs first so
     * buttons do not pile up. A default scene gets Save, which stores the rule straight away under
     * the default name. Any other scene gets Next, which opens the naming page.
     */
    private void addTitleBtn() {
        mCtrlBarHelper.clearRightAdded();
        if (LnkgShareData.sSceneManager.isDefaultScene(mRawIndex)) {
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoEditNamePage(true);
                }
            });
        } else {
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_next, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoEditNamePage(false);
                }
            });
        }
    }

    private void updateTitleBtnColor() {
        boolean isEmpty = mSeltSceneRuleMaps.isEmpty();
        int color = isEmpty ? mUnselColor : mSelColor;
        // Index 0 is the only button addTitleBtn adds. Only its tint changes here;
        // gotoEditNamePage refuses an empty selection by itself.
        mCtrlBarHelper.setRightButtonTintColor(0, color);
    }

    @Nullable
    private LnkgRuleDev peekSeltDev(long masterSn, long slaveSn) {
        for (LnkgMcbSn sn : mSeltSceneRuleMaps.keySet()) {
            if (masterSn == sn.getMasterSn()
                    && sn.getFirstSlaveSn() == slaveSn) {
                return mSeltSceneRuleMaps.get(sn);
            }
        }
        return null;
    }

    /**
     * Stores an action under the key matching (masterSn, slaveSn). An existing matching key object
     * is reused, so the pair never appears twice and its previous action is simply replaced.
     * Otherwise a new one-slave key is created; a slave of 0 gives the key form used for plain
     * devices.
     */
    private void addSeltDev(long masterSn, long slaveSn, LnkgRuleExecDev seltDev) {
        LnkgMcbSn oldKey = null;
        for (LnkgMcbSn sn : mSeltSceneRuleMaps.keySet()) {
            if (masterSn == sn.getMasterSn()
                    && sn.getFirstSlaveSn() == slaveSn) {
                oldKey = sn;
                break;
            }
        }
        LnkgMcbSn key = oldKey == null ? new LnkgMcbSn(masterSn, slaveSn) : oldKey;
        mSeltSceneRuleMaps.put(key, seltDev);
    }

    /**
     * Removes the entry matched the same way as in addSeltDev. It does nothing when no key
     * matches.
     */
    private void removeSeltDev(long masterSn, long slaveSn) {
        LnkgMcbSn oldKey = null;
        for (LnkgMcbSn sn : mSeltSceneRuleMaps.keySet()) {
            if (masterSn == sn.getMasterSn()
                    && sn.getFirstSlaveSn() == slaveSn) {
                oldKey = sn;
                break;
            }
        }
        // The removal runs only after the key-set loop has ended. Removing from a HashMap while
        // iterating its key set would throw ConcurrentModificationException.
        if (oldKey != null) {
            mSeltSceneRuleMaps.remove(oldKey);
        }
    }

    @SuppressWarnings("NullableProblems")
    private ICheckListener mCheckListener = new ICheckListener() {
        @Override
        public void onChecked(@NonNull ICheckStateSet checkIt) {
            // 选择的是设备
            if (checkIt instanceof SceneDevChildData) {
                SceneDevChildData devData = (SceneDevChildData) checkIt;
                // 默认使用设备自带的场景数据
                if (devData.extraObj instanceof SceneDev && devData.extraObj instanceof BaseDev) {
                    SceneDev sceneDev = (SceneDev) devData.extraObj;
                    boolean isOk = true;
                    if (devData.isChecked()) {
                        SceneDevJson sceneData = sceneDev.getSceneData();
                        if (sceneData != null) {
                            // fastjson turns the device's scene JSON into an action. A missing
                            // scene or a null conversion result marks the check as failed.
                            LnkgRuleExecDev lnkgData = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                            if (lnkgData != null) {
                                addSeltDev(devData.masterSn, devData.slaveSnOrGid, lnkgData);
                            } else {
                                isOk = false;
                            }
                        } else {
                            isOk = false;
                        }
                    } else {
                        removeSeltDev(devData.masterSn, devData.slaveSnOrGid);
                    }
                    if (isOk) {
                        // Rebuilding the whole list lets the parent branch recompute its all, none
                        // or partial state and its descriptions from the map.
                        refreshPageUi();
                    } else {
                        // On failure the row is unchecked again and an alert is shown; the map is
                        // left unchanged.
                        devData.setChecked(CheckState.ALL_UNCHECKED);
                        devData.notifyDataChanged();
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    }
                }
            }
            // 选择的是分支组
            else if (checkIt instanceof SceneDevGroupData) {
                SceneDevGroupData branchData = (SceneDevGroupData) checkIt;
                // 选中或取消分支组下的所有设备
                if (branchData.extraObj instanceof BranchDev) {
                    // A branch check applies to every SceneDev child: checking adds each child not
                    // yet checked, using its own scene data, and unchecking removes each checked
                    // child. Children already in the target state are left as they are.
                    List<BaseHolderData> childList = branchData.getChildList();
                    if (!SysUtils.Arrays.isEmpty(childList)) {
                        for (BaseHolderData data : childList) {
                            if (data instanceof SceneDevChildData
                                    && data.extraObj instanceof SceneDev) {
                                SceneDevChildData childData = (SceneDevChildData) data;
                                SceneDev sceneDev = (SceneDev) data.extraObj;
                                if (branchData.isChecked() && !childData.isChecked()) {
                                    // The row flag set here is temporary, because refreshPageUi
                                    // then rebuilds every child's state from the map.
                                    childData.setChecked(CheckState.ALL_CHECKED);
                                    SceneDevJson sceneData = sceneDev.getSceneData();
                                    if (sceneData != null) {
                                        LnkgRuleExecDev lnkgData = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                                        if (lnkgData != null) {
                                            addSeltDev(childData.masterSn, childData.slaveSnOrGid, lnkgData);
                                        }
                                    }
                                } else if (!branchData.isChecked() && childData.isChecked()) {
                                    removeSeltDev(childData.masterSn, childData.slaveSnOrGid);
                                }
                            }
                        }
                        // The list is refreshed only when the branch has children.
                        refreshPageUi();
                    }
                }
                // 当前选择的是分组
                else if (branchData.extraObj instanceof Group) {
                    // 选中时保留唯一标识数据，并添加到分组
                    Group group = (Group) branchData.extraObj;
                    // Checking a group uses the scene data of the first SceneDev member as a
                    // template and points that action at the group as a whole.
                    if (branchData.isChecked()) {
                        List<BaseDev> devList = group.getDevList();
                        SceneDev sceneDev = null;
                        if (!SysUtils.Arrays.isEmpty(devList)) {
                            for (BaseDev dev : devList) {
                                if (dev instanceof SceneDev) {
                                    sceneDev = (SceneDev) dev;
                                    break;
                                }
                            }
                        }
                        if (sceneDev != null) {
                            SceneDevJson sceneData = sceneDev.getSceneData();
                            LnkgRuleExecDev lnkgData = null;
                            if (sceneData != null) {
                                lnkgData = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                                if (lnkgData != null) {
                                    // 以分组方式保存，不需要保存设备SN
                                    lnkgData.setSeltDevSns(null);
                                    ArrayList<LnkgRuleGroup> groupList = new ArrayList<>(1);
                                    groupList.add(new LnkgRuleGroup(branchData.masterSn, group.getGroupId()));
                                    lnkgData.setMcbGroup(groupList);
                                    addSeltDev(branchData.masterSn, group.getGroupId(), lnkgData);
                                    // 刷新到ui
                                    branchData.mDesc = LnkgActionParser.getParser().parseSceneItem(lnkgData);
                                    branchData.notifyDataChanged();
                                    updateTitleBtnColor();
                                    // The success path returns early. It updates only this row and
                                    // the button tint instead of rebuilding the list.
                                    return;
                                }
                            }
                        }
                        // 分组里面没有任何设备都是异常的
                        branchData.setChecked(CheckState.ALL_UNCHECKED);
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    } else {
                        // slaveSnOrGid holds the group id for group rows, so this removes the same
                        // key the check path added.
                        removeSeltDev(branchData.masterSn, branchData.slaveSnOrGid);
                        // 刷新到ui
                        branchData.mDesc = group.getGroupDesc(getContext());
                    }
                    branchData.notifyDataChanged();
                    updateTitleBtnColor();
                }
                // 分组里面没有子项就有可能是普通设备
                else if (branchData.extraObj instanceof BaseDev
                        && branchData.extraObj instanceof SceneDev) {
                    // A single, non-expandable device row. It follows the same add-or-remove
                    // pattern as a group, but the stored action keeps the device's own serial
                    // targets from its scene data.
                    SceneDev sceneDev = (SceneDev) branchData.extraObj;
                    BaseDev devData = (BaseDev) branchData.extraObj;
                    if (branchData.isChecked()) {
                        SceneDevJson sceneData = sceneDev.getSceneData();
                        LnkgRuleExecDev lnkgData = null;
                        if (sceneData != null) {
                            lnkgData = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                            if (lnkgData != null) {
                                addSeltDev(branchData.masterSn, branchData.slaveSnOrGid, lnkgData);
                                // 刷新到ui
                                branchData.mDesc = LnkgActionParser.getParser().parseSceneItem(lnkgData);
                                branchData.notifyDataChanged();
                                updateTitleBtnColor();
                                return;
                            }
                        }
                        // 数据没有生成成功
                        branchData.setChecked(CheckState.ALL_UNCHECKED);
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    } else {
                        removeSeltDev(branchData.masterSn, branchData.slaveSnOrGid);
                        // 刷新到ui
                        branchData.mDesc = devData.getLabelDesc(getContext());
                    }
                    branchData.notifyDataChanged();
                    updateTitleBtnColor();
                }
            }
        }
    };

    /**
     * Tapping a child device opens the action config page. It uses the action already stored for
     * the device when selected, otherwise a fresh action from the device's scene data. The action
     * is cached, and its id is kept in mLnkgAid so onActivityResult can fetch the edited version.
     */
    private IItemClickListener<BaseHolderData> mChildClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if (data instanceof SceneDevChildData
                    && data.extraObj instanceof SceneDev) {
                SceneDevChildData childData = (SceneDevChildData) data;
                // 优先使用已有的设备数据
                LnkgRuleDev lnkgData = peekSeltDev(childData.masterSn, childData.slaveSnOrGid);
                if (lnkgData == null) {
                    SceneDevJson sceneData = ((SceneDev)data.extraObj).getSceneData();
                    if (sceneData != null) {
                        LnkgRuleExecDev lnkgRuleExecDev = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                        if (lnkgRuleExecDev != null) {
                            lnkgData = lnkgRuleExecDev;
                        }
                    }
                }
                if (lnkgData != null) {
                    // mLnkgAid holds one pending action id at a time, the one from the most recent
                    // tap.
                    mLnkgAid = LnkgCacheManager.getManager().cacheLnkgAction(lnkgData);
                    // The config page receives both the rule cache id and the action cache id.
                    CmtyLnkgActionConfigFragment.showThisPage(CmtySceneEditFragment.this, mLnkgUid, mLnkgAid);
                } else {
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }
        }
    };

    private IGroupClickListener<BaseGroupHolderData> mGroupClickListener = new IGroupClickListener<BaseGroupHolderData>() {
        @Override
        @SuppressWarnings("unchecked")
        public void onGroupItemClick(View v, BaseGroupHolderData groupData) {
            // Row clicks are handled only for SceneDevGroupData. Group, branch and single-device
            // rows each build their action differently before opening the same config page.
            if (groupData instanceof SceneDevGroupData) {
                SceneDevGroupData data = (SceneDevGroupData) groupData;
                // 分组数据
                if (data.extraObj instanceof Group) {
                    // 首先找规则器的数据，如果没有的话，则使用设备自己的场景数据
                    LnkgRuleDev lnkgData = peekSeltDev(data.masterSn, data.slaveSnOrGid);
                    if (lnkgData == null) {
                        Group group = (Group) data.extraObj;
                        List<BaseDev> devList = group.getDevList();
                        SceneDev sceneDev = null;
                        if (!SysUtils.Arrays.isEmpty(devList)) {
                            for (BaseDev dev : devList) {
                                if (dev instanceof SceneDev) {
                                    sceneDev = (SceneDev) dev;
                                    break;
                                }
                            }
                        }
                        if (sceneDev != null) {
                            SceneDevJson sceneData = sceneDev.getSceneData();
                            if (sceneData != null) {
                                LnkgRuleExecDev ruleExecDev = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                                if (ruleExecDev != null) {
                                    lnkgData = ruleExecDev;
                                    // 将选择的特定子设备置空，也以分组方式设置
                                    ArrayList<LnkgRuleGroup> groupList = new ArrayList<>(1);
                                    groupList.add(new LnkgRuleGroup(data.masterSn, group.getGroupId()));
                                    ruleExecDev.setMcbGroup(groupList);
                                    ruleExecDev.setSeltDevSns(null);
                                }
                            }
                        }
                    }
                    if (lnkgData != null) {
                        mLnkgAid = LnkgCacheManager.getManager().cacheLnkgAction(lnkgData);
                        CmtyLnkgActionConfigFragment.showThisPage(CmtySceneEditFragment.this, mLnkgUid, mLnkgAid);
                    } else {
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    }
                }
                // 分支组数据
                else if (data.extraObj instanceof BranchDev) {
                    List<BaseHolderData> childList = data.getChildList();
                    LnkgRuleDev lnkgData = null;
                    // When the branch has children and is not fully unchecked, the first checked
                    // child with a stored action becomes the template.
                    if (!SysUtils.Arrays.isEmpty(childList) && data.getChecked() != CheckState.ALL_UNCHECKED) {
                        // 存在设备且能选中时，一定存在选中规则
                        for (BaseHolderData childObj : childList) {
                            if (childObj instanceof SceneDevChildData) {
                                SceneDevChildData child = (SceneDevChildData) childObj;
                                // 优先以分组的设备数据为准
                                if (child.isChecked() && child.extraObj instanceof SceneDev) {
                                    // The cast holds because addSeltDev and divideLnkgRuleExecDevs
                                    // only store LnkgRuleExecDev values.
                                    LnkgRuleExecDev seltData = (LnkgRuleExecDev) peekSeltDev(child.masterSn, child.slaveSnOrGid);
                                    // A deep copy is made so that adding every child's serial
                                    // below does not alter the entry stored for this child.
                                    lnkgData = seltData == null ? null : SysUtils.Clone.serializeDeepCopy(seltData);
                                    break;
                                }
                            }
                        }
                        if (lnkgData != null) {
                            // Every child of the branch, checked or not, is added as a target.
                            // Once the edit is confirmed, onActivityResult splits the action and
                            // all children become selected with the same settings.
                            for (BaseHolderData childObj : childList) {
                                if (childObj instanceof SceneDevChildData) {
                                    SceneDevChildData child = (SceneDevChildData) childObj;
                                    lnkgData.addSn(child.masterSn, child.slaveSnOrGid);
                                }
                            }
                        }
                    }
                    // 规则为空时，则从外部分组中提取设备数据
                    if (lnkgData == null) {
                        List<BaseDev> devList = ((BranchDev) data.extraObj).getDevList();
                        if (!SysUtils.Arrays.isEmpty(devList)) {
                            SceneDevJson sceneData = null;
                            for (BaseDev dev : devList) {
                                if (dev instanceof SceneDev) {
                                    sceneData = ((SceneDev) dev).getSceneData();
                                    if (sceneData == null) {
                                        continue;
                                    }
                                    LnkgRuleExecDev ruleExecDev = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                                    if (ruleExecDev != null) {
                                        lnkgData = ruleExecDev;
                                        break;
                                    }
                                }
                            }
                            // 设置唯一标识数据
                            if (lnkgData != null) {
                                for (BaseDev dev : devList) {
                                    // Wi-Fi devices are direct targets with slave 0. Other devices
                                    // are addressed through their master when one is found, which
                                    // matches the row keys from prepareListData.
                                    if (dev instanceof WifiDev) {
                                        // 直连设备
                                        lnkgData.addSn(dev.getSn(), 0);
                                    } else {
                                        // 组网设备，查询网关
                                        Master master = UiShareData.sApiFactory.tryGetMaster(dev);
                                        if (master == null) {
                                            // 没有网关时按直连设备处理
                                            lnkgData.addSn(dev.getSn(), 0);
                                        } else {
                                            lnkgData.addSn(master.getSn(), dev.getSn());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (lnkgData != null) {
                        mLnkgAid = LnkgCacheManager.getManager().cacheLnkgAction(lnkgData);
                        CmtyLnkgActionConfigFragment.showThisPage(CmtySceneEditFragment.this, mLnkgUid, mLnkgAid);
                    } else {
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    }
                }
                // 单个的子设备
                else if (data.extraObj instanceof SceneDev) {
                    // A single device row uses its stored action first, then falls back to a fresh
                    // conversion; a null result leads to the failure alert.
                    LnkgRuleDev lnkgData = peekSeltDev(data.masterSn, data.slaveSnOrGid);
                    if (lnkgData == null) {
                        SceneDevJson sceneData = ((SceneDev) data.extraObj).getSceneData();
                        if (sceneData != null) {
                            LnkgRuleExecDev ruleExecDev = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                            lnkgData = ruleExecDev;
                        }
                    }
                    if (lnkgData != null) {
                        mLnkgAid = LnkgCacheManager.getManager().cacheLnkgAction(lnkgData);
                        CmtyLnkgActionConfigFragment.showThisPage(CmtySceneEditFragment.this, mLnkgUid, mLnkgAid);
                    } else {
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    }
                }
            }
        }
    };

    /**
     * Returns a stable integer key for a branch id, which the expandable adapter uses. A new id
     * takes the current value of the static counter and raises it by one, so the second new id
     * gets the first one's value plus one. Within this fragment the same id always returns the
     * same key across refreshes, and because the counter is static, keys keep rising from one
     * fragment instance to the next.
     */
    private int getExpandKey(String id) {
        Integer keyVal = mExpandKeyMaps.get(id);
        if (keyVal == null) {
            keyVal = sKeyIdValue++;
            mExpandKeyMaps.put(id, keyVal);
        }
        return keyVal;
    }

    /**
     * The rows must be rebuilt before the adapter is updated. addTitleBtn runs before
     * updateTitleBtnColor because the tint is applied to button 0, which addTitleBtn creates.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        prepareListData();
        updateListDatas(mListData);

        if (!SysUtils.Arrays.isEmpty(mListData)) {
            addTitleBtn();
        }
        updateTitleBtnColor();
    }

    /**
     * Adds one non-expandable row per group of each group master, keyed (master serial, group id).
     * A row is checked when the map holds that key, and its description then shows the parsed
     * action instead of the group's own description.
     */
    private void handleGroupData() {
        // 添加分组
        List<GroupMaster> gms = UiShareData.sApiFactory.getGroupMasters();
        if (!SysUtils.Arrays.isEmpty(gms)) {
            for (GroupMaster gm : gms) {
                long gmSn = gm.getSn();
                List<Group> groups = gm.getAllGroups();
                if (!SysUtils.Arrays.isEmpty(groups)) {
                    for (Group group : groups) {
                        SceneDevGroupData child = new SceneDevGroupData();
                        child.mTitle = group.getGroupName();
                        child.mDesc = group.getGroupDesc(getContext());
                        child.mIconColor = mMainColor;
                        child.mGroupClickListener = mGroupClickListener;
                        child.mIconRid = R.drawable.lnkg_selt_light_group;
                        child.setCheckListener(mCheckListener);
                        child.masterSn = gmSn;
                        child.slaveSnOrGid = group.getGroupId();
                        LnkgRuleDev lnkgData = peekSeltDev(gmSn, group.getGroupId());
                        if (lnkgData == null) {
                            child.setChecked(CheckState.ALL_UNCHECKED);
                        } else {
                            child.setChecked(CheckState.ALL_CHECKED);
                            child.mDesc = LnkgActionParser.getParser().parseSceneItem(lnkgData);
                        }
                        child.setSupportExpand(false);
                        child.setExpanded(false);
                        child.extraObj = group;
                        mListData.add(child);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every row from current device data and the selection map. Group rows come first;
     * then online, scene-capable, authorized devices pass through branchDevs with the label
     * strategy. Its result holds either BranchDev aggregates, which become expandable rows with
     * children, or single devices, which become plain rows.
     */
    private void prepareListData() {
        mListData.clear();

        // 分组设备
        handleGroupData();

        List<BaseDev> allDevs = UiShareData.sApiFactory.getDevs();
        List<BaseDev> sceneDevs = new LinkedList<>();
        if (!SysUtils.Arrays.isEmpty(allDevs)) {
            for (BaseDev baseDev : allDevs) {
                // 必须是在线的，不在线的设备不能操作
                // 设置的设备必须有场景接口，规则器不会处理不支持的设备
                if (baseDev.isOnline() && baseDev instanceof SceneDev &&
                        ((SceneDev) baseDev).isSupportScene() && baseDev.isAuthorized()) {
                    sceneDevs.add(baseDev);
                }
            }
        }
        // Returning here still leaves any group rows already added by handleGroupData.
        if (SysUtils.Arrays.isEmpty(sceneDevs)) {
            return;
        }
        List<BaseDev> postDevs = UiShareData.sApiFactory.branchDevs(sceneDevs, mSceneStrategy);
        for (BaseDev dev : postDevs) {
            // 分组设备
            if (dev instanceof BranchDev) {
                BranchDev branchDev = (BranchDev) dev;

                SceneDevGroupData child = new SceneDevGroupData();
                child.mTitle = UiUtils.Dev.getDevShowName(dev);
                child.mDesc = branchDev.getGroupDesc(getContext());
                child.mIconColor = mMainColor;
                child.mGroupClickListener = mGroupClickListener;
                child.mIconRid = dev.getIconRid();
                child.setCheckListener(mCheckListener);
                // The key comes from the branch id through getExpandKey, so a given branch keeps
                // the same adapter key on every rebuild.
                child.setGroupHolderDataKey(getExpandKey(branchDev.branchId()));
                child.setExpanded(false);
                child.extraObj = branchDev;
                mListData.add(child);

                List<BaseDev> devList = branchDev.getDevList();
                if (!SysUtils.Arrays.isEmpty(devList)) {
                    int selSize = 0;
                    int devSize = devList.size();
                    SceneDevChildData childData;
                    BaseDev baseDev;
                    for (int i = 0; i < devSize; i++) {
                        baseDev = devList.get(i);
                        childData = new SceneDevChildData();
                        childData.mTitle = UiUtils.Dev.getDevShowName(baseDev);
                        childData.mIconRid = baseDev.getIconRid();
                        childData.mIconColor = mMainColor;
                        childData.mItemClickListener = mChildClickListener;
                        childData.setCheckListener(mCheckListener);
                        childData.extraObj = baseDev;
                        // Marks the last child so the row can be drawn as the end of its branch.
                        childData.mGroupLastItem = (i == devSize -1);

                        // A child's key is (master serial, device serial) when a master is found,
                        // otherwise (device serial, 0). divideLnkgRuleExecDevs and the click
                        // handlers use the same pairs.
                        Master master = UiShareData.sApiFactory.tryGetMaster(baseDev);
                        if (master != null) {
                            childData.masterSn = master.getSn();
                            childData.slaveSnOrGid = baseDev.getSn();
                        } else {
                            childData.masterSn = baseDev.getSn();
                            childData.slaveSnOrGid = 0;
                        }

                        LnkgRuleDev lnkgData = peekSeltDev(childData.masterSn, childData.slaveSnOrGid);
                        if (lnkgData != null) {
                            // 添加已经选择的设备数据
                            childData.setChecked(CheckState.ALL_CHECKED);
                            selSize++;
                            // 更新界面显示内容
                            childData.mDesc = LnkgActionParser.getParser().parseSceneItem(lnkgData);
                        } else {
                            // 显示设备标签描述
                            childData.mDesc = baseDev.getLabelDesc(getContext());
                        }
                        child.addChildList(childData);
                    }
                    // The branch state comes from counts. For example, 2 stored children out of 3
                    // gives HAS_CHECKED, 3 gives ALL_CHECKED and 0 gives ALL_UNCHECKED. A branch
                    // with no children keeps its default state.
                    if (selSize == devSize) {
                        child.setChecked(CheckState.ALL_CHECKED);
                    } else if (selSize == 0) {
                        child.setChecked(CheckState.ALL_UNCHECKED);
                    } else {
                        child.setChecked(CheckState.HAS_CHECKED);
                    }
                }
            }
            // 场景设备
            else {
                // A device that was not grouped into a branch becomes a single row with no
                // expansion, keyed like a child row.
                SceneDevGroupData child = new SceneDevGroupData();
                child.mTitle = UiUtils.Dev.getDevShowName(dev);
                child.mIconColor = mMainColor;
                child.mGroupClickListener = mGroupClickListener;
                child.mIconRid = dev.getIconRid();
                child.setSupportExpand(false);
                child.setExpanded(false);

                Master master = UiShareData.sApiFactory.tryGetMaster(dev);
                if (master != null) {
                    child.masterSn = master.getSn();
                    child.slaveSnOrGid = dev.getSn();
                } else {
                    child.masterSn = dev.getSn();
                    child.slaveSnOrGid = 0;
                }

                LnkgRuleDev lnkgData = peekSeltDev(child.masterSn, child.slaveSnOrGid);
                if (lnkgData != null) {
                    // 默认选中
                    child.setChecked(CheckState.ALL_CHECKED);
                    // 更新界面显示内容
                    child.mDesc = LnkgActionParser.getParser().parseSceneItem(lnkgData);
                } else {
                    child.setChecked(CheckState.ALL_UNCHECKED);
                    // 显示设备标签描述
                    child.mDesc = dev.getLabelDesc(getContext());
                }
                child.setCheckListener(mCheckListener);
                child.extraObj = dev;
                mListData.add(child);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For any other result the cached action is not removed.
        if (requestCode == REQ_JUMP_LINK_SET && resultCode == Activity.RESULT_OK) {
            LnkgRuleExecDev lnkgData = (LnkgRuleExecDev) LnkgCacheManager.getManager().peekLnkgAction(mLnkgAid);
            // 重新保存针对单个设备的设置
            if (lnkgData != null) {
                divideLnkgRuleExecDevs(lnkgData);
                LnkgCacheManager.getManager().removeLnkgAction(mLnkgAid);
                refreshPageUi();
            }
        }
    }

    /**
     * Requires at least one selected entry, then merges the map into the rule. A default scene is
     * saved directly, while any other scene goes to the naming page with the rule's cache id.
     */
    private void gotoEditNamePage(boolean directSave) {
        // 至少选择一个才能保存
        if (SysUtils.Arrays.isEmpty(mSeltSceneRuleMaps)) {
            showAlert(ThemeManager.getString(R.string.cmty_scene_edit_no_sel_tips));
            return;
        }
        // The merge runs before both paths, so mLnkgSceneRule holds the final then-actions
        // whichever path follows.
        margeSceneRuleThenActions();

        // 直接保存不进入命名的情况
        if (directSave) {
            String defSceneName = LnkgShareData.sSceneManager.getDefaultSceneName(mRawIndex);
            // The default name is applied to both the module name and the scene name, and only
            // when it is non-empty.
            if (!SysUtils.Text.isEmpty(defSceneName)) {
                mLnkgSceneRule.setModuleName(defSceneName);
                mLnkgSceneRule.setSceneName(defSceneName);
            }
            // The stored index is one above the raw scene index; raw index 0 is saved as 1.
            mLnkgSceneRule.setIndex(mRawIndex + 1);
            int errCode = mCmntyInterface.addOrSetSceneRule(mLnkgSceneRule);
            // An error code of 0 means success: an alert is shown and the page closes. Any other
            // code shows the failure alert and leaves the page open with its selection.
            if (errCode == 0) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_apply_success_tips));
                finish();
            } else {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        } else {
            CmtySceneEditNameFragment.showThisPage(CmtySceneEditFragment.this, mRuleId, mRawIndex, mLnkgUid);
        }
    }

    private void margeSceneRuleThenActions() {
        // Keys are sorted by master serial, then first slave serial, so merging follows a fixed
        // order instead of HashMap order.
        List<LnkgMcbSn> sortList = new ArrayList<>(mSeltSceneRuleMaps.keySet());
        Collections.sort(sortList, new Comparator<LnkgMcbSn>() {
            @Override
            public int compare(LnkgMcbSn o1, LnkgMcbSn o2) {
                if (o1.getMasterSn() == o2.getMasterSn()) {
                    return Long.compare(o1.getFirstSlaveSn(), o2.getFirstSlaveSn());
                }
                return Long.compare(o1.getMasterSn(), o2.getMasterSn());
            }
        });
        // Each entry either joins an earlier action with identical settings or is added as a new
        // deep copy. Example: entries (9,1), (9,2) and (9,3) with the same device id, line count
        // and config values become one action targeting all three slaves. A fourth entry with a
        // different config value stays a separate action.
        List<LnkgRuleExecDev> thenActions = new LinkedList<>();
        for (LnkgMcbSn mcbSn : sortList) {
            LnkgRuleExecDev origExec = mSeltSceneRuleMaps.get(mcbSn);
            if (origExec != null) {
                boolean isExisted = false;
                boolean isFullDev = false;
                // A deep copy is made so that merging more targets into the new action leaves the
                // map entries untouched for later edits.
                LnkgRuleExecDev ruleExecDev = SysUtils.Clone.serializeDeepCopy(origExec);
                for (LnkgRuleExecDev actionDev : thenActions) {
                    if (sameTypeRuleExecDev(origExec, actionDev)) {
                        isExisted = true;
                        // The flag is read from the entry being merged, not from the existing
                        // action. Group entries were stored with no serials, so an empty list
                        // means group-targeted.
                        isFullDev = SysUtils.Arrays.isEmpty(origExec.getSeltDevSn());
                        ruleExecDev = actionDev;
                        break;
                    }
                }
                if (isExisted) {
                    // 如果原值是针对设备组的，那么只需要将设备的唯一标识添加到分组数据即可
                    if (isFullDev) {
                        // The second key part holds a group id for group entries, so it is
                        // narrowed back to int.
                        ruleExecDev.addMcbGroup(mcbSn.getMasterSn(), (int) mcbSn.getFirstSlaveSn());
                    } else {
                        ruleExecDev.addSn(mcbSn.getMasterSn(), mcbSn.getFirstSlaveSn());
                    }
                } else {
                    thenActions.add(ruleExecDev);
                }
            }
        }

        // 处理灯光组网设备分组
        handleDevLightGroup(thenActions);

        // The merged actions replace the rule's whole then-action list.
        mLnkgSceneRule.setThenActions(thenActions);
        // 同步更新规则版本
        LnkgUtils.doSlfCompatTrans(mLnkgSceneRule);
    }

    /**
     * 处理灯光组网设备的分组数据，  处理为分组
     * @param thenActions 即将保存的配置数据
     */
    private void handleDevLightGroup(@NonNull List<LnkgRuleExecDev> thenActions) {
        // For each networked target whose master is a GroupMaster, groups are taken largest first.
        // A group is taken only when every member serial is among the selected slaves; it is then
        // added as a group target, and its members are dropped from the leftover slaves. Example:
        // slaves [1,2,3,4] with groups A{1,2,3}, B{3,4} and C{4,5} takes A and B but not C.
        // Nothing is left over, so the serial entry is removed and the action targets A and B.
        for (LnkgRuleExecDev act : thenActions) {
            List<Object> sn = act.getSn();
            if (SysUtils.Arrays.isEmpty(sn)) {
                continue;
            }
            // 先查找是否是灯光组网设备
            for (Iterator<Object> iterator = sn.iterator(); iterator.hasNext(); ) {
                Object obj = iterator.next();
                // Plain device serials cannot belong to a lighting group and are kept as they are.
                if (!(obj instanceof LnkgMcbSn)) {
                    continue;
                }
                LnkgMcbSn mcbSn = (LnkgMcbSn) obj;
                long masterSn = mcbSn.getMasterSn();
                // 查找是否存在相应的灯光网关
                BaseDev mcbDev = UiShareData.sApiFactory.getDev(masterSn);
                // Only masters that are group masters can hold groups; the serials of other
                // masters stay unchanged.
                if (!(mcbDev instanceof GroupMaster)) {
                    continue;
                }
                GroupMaster gm = (GroupMaster) mcbDev;
                // 存在灯光网关时，需要将所有子设备查找分组，分组先以大分组优先的原则，即先找尺寸较大的分组，再找较小的
                List<Group> allGroups = gm.getAllGroups();
                if (SysUtils.Arrays.isEmpty(allGroups)) {
                    continue;
                }
                Collections.sort(allGroups, new Comparator<Group>() {
                    @Override
                    public int compare(Group o1, Group o2) {
                        // Sorting by descending device count makes larger groups claim their
                        // members first.
                        return o2.getDevSize() - o1.getDevSize();
                    }
                });

                List<Long> slaves = mcbSn.getSlaves();
                // 保留一个副本，每处理完一个分组会删除对应的设备sn
                ArrayList<Long> tmpSlaves = new ArrayList<>();
                tmpSlaves.addAll(slaves);

                for (Group gp : allGroups) {
                    List<BaseDev> devList = gp.getDevList();
                    if (SysUtils.Arrays.isEmpty(devList)) {
                        continue;
                    }
                    List<Long> temp = new ArrayList<>();
                    for (Object o : devList) {
                        if (o instanceof BaseDev) {
                            long devSn = ((BaseDev) o).getSn();
                            temp.add(devSn);
                            // 分组内有设备未被选中时，不按分组处理
                            if (!slaves.contains(devSn)) {
                                temp.clear();
                                break;
                            }
                        }
                    }
                    // 设备中存在符合的设备
                    if (!SysUtils.Arrays.isEmpty(temp)) {
                        // 移除找到的分组内的设备sn
                        tmpSlaves.removeAll(temp);
                        // 添加到一个新的分组
                        act.addMcbGroup(mcbSn.getMasterSn(), gp.getGroupId());
                    }
                }
                // 找完分组，如果还有剩余设备，则将剩余设备保留在当前对象中
                if (!SysUtils.Arrays.isEmpty(tmpSlaves)) {
                    // Leftover slaves stay as serial targets on the same entry. When none remain,
                    // the iterator removes the entry because its groups now cover every slave.
                    mcbSn.setSlaveSn(tmpSlaves);
                } else {
                    // 所有都存在一个有效分组的情况下，移除该数据
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Two actions count as the same type when the device id and line count match and, after
     * sorting both config lists by name, each pair of configs has the same name and equal value
     * arrays element by element. A null config list counts as empty, so two actions without
     * configs match on device id and line count alone.
     */
    private boolean sameTypeRuleExecDev(LnkgRuleExecDev t1, LnkgRuleExecDev t2) {
        // 必须是同一类型设备
        if (!SysUtils.Text.equals(t1.getDevId(), t2.getDevId())) {
            return false;
        }
        if (!BsLogicUtils.Business.equals(t1.getSlfLineCountMax(), t2.getSlfLineCountMax())) {
            return false;
        }
        List<LnkgCfgItemBase> devConf1 = t1.getDevConfigs();
        devConf1 = devConf1 == null ? new ArrayList<LnkgCfgItemBase>(1) : devConf1;
        List<LnkgCfgItemBase> devConf2 = t2.getDevConfigs();
        devConf2 = devConf2 == null ? new ArrayList<LnkgCfgItemBase>(1) : devConf2;
        // Config lists of different lengths can never match, so the check stops here before the
        // pairwise loop.
        if (!SysUtils.Arrays.sizeEqual(devConf1, devConf2)) {
            return false;
        }
        Comparator<LnkgCfgItemBase> comparator = new Comparator<LnkgCfgItemBase>() {
            @Override
            public int compare(LnkgCfgItemBase o1, LnkgCfgItemBase o2) {
                return o1.getName().compareTo(o2.getName());
            }
        };
        // Both lists are sorted with the same comparator so that configs are compared by name
        // position, whatever their stored order.
        Collections.sort(devConf1, comparator);
        Collections.sort(devConf2, comparator);

        int size = devConf1.size();
        for (int i = 0; i < size; i++) {
            LnkgCfgItemBase cfg1 = devConf1.get(i);
            LnkgCfgItemBase cfg2 = devConf2.get(i);
            if (!SysUtils.Text.equals(cfg1.getName(), cfg2.getName())) {
                return false;
            }
            List<Integer> arrValue1 = cfg1.getArrValue();
            List<Integer> arrValue2 = cfg2.getArrValue();
            // The arrays are compared by size first, then value by value with Integer.equals, so
            // order matters: [1,2] and [2,1] differ.
            if (!SysUtils.Arrays.sizeEqual(arrValue1, arrValue2)) {
                return false;
            }
            for (int j = 0; j < arrValue1.size(); j++) {
                if (!arrValue1.get(j).equals(arrValue2.get(j))) {
                    return false;
                }
            }
        }
        return true;
    }
}
