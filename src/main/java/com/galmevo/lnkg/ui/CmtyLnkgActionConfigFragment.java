/*
 * Lets the user set up one trigger device or one executor device of a linkage rule, either while
 * creating it or while editing it. Launch extras give the action, type, rule uid and action aid.
 * initField takes the rule from LnkgCacheManager by uid, and initDatas takes the device action by
 * aid, collects the affected device serials and asks the community interface for groups of
 * configurable items. refreshPageUi draws a device header, an optional and/or relation row, and
 * the item rows. Edits, made inline or returned from child pages through onActivityResult, reach
 * the chosen group's items through mUiTypeItemListener. On confirm, the chosen group's selected or
 * prime items are written to the rule device and the page finishes with RESULT_OK.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgManifestCfgGroup;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgManifestMutexItem;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgRuleGroup;
import com.galmevo.lnkg.parse.LnkgRuleTrigDev;
import com.galmevo.lnkg.ui.data.CmtyLnkgHeaderIconData;
import com.galmevo.lnkg.ui.data.CmtyLnkgTextNextData;
import com.galmevo.lnkg.ui.data.CmtyUiTypeBaseChildData;
import com.galmevo.lnkg.ui.data.CmtyUiTypeFactory;
import com.galmevo.lnkg.ui.data.CmtyUiTypeGroupData;
import com.galmevo.lnkg.ui.data.CmtyUiTypeItemListener;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 规则执行者(或触发器)配置界面
 */

public class CmtyLnkgActionConfigFragment extends BaseListFragment {
    /**
     * Extra key set to true only by the scene variant of showThisPage. When it is true,
     * onClickMakeSure leaves the cached rule and action untouched, and the header never gets the
     * device-change listener.
     */
    private static final String KEY_FROM_SCENE = "k.form.scene";
    /** 当前操作 (1: 新建, 2: 修改) */
    private byte mLnkgAction = 1;
    /** 是触发器或执行者 (1: 触发器, 2: 执行者) */
    private byte mLnkgType = 1;
    /** 当前联动 UID */
    private long mLnkgUid = 0;
    /** 当前操作联动行为 AID */
    private int mLnkgAid = 0;
    /** 是否是从场景界面进入 */
    private boolean mFromScene = false;
    // 联动产品所在社区以及当联动 UI 信息接口
    private LnkgDevUiInfo mLnkgDevUiInfo;
    /**
     * Taken from LnkgShareData.sLnkgApiFactory. Together with mLnkgDevUiInfo it also marks whether
     * initDatas has already loaded its data.
     */
    private LnkgCmntyInterface mCmntyInterface;
    /** 用户可选配置信息list 对应下表为分组下标 */
    private List<LnkgManifestCfgGroup> mManifestCfgGroups = new LinkedList<>();
    /** 当前联动设备 */
    private LnkgRuleDev mLnkgRuleDev;
    /** 当前持有的联动比对缓存 */
    private LnkgCustomRule mLnkgCustomRule;
    /** 联动条件列表中顶部的生效设备及其配置列表ui */
    private CmtyLnkgHeaderIconData mHeaderIconData = new CmtyLnkgHeaderIconData();
    /**
     * Relation row, built once in initField and reused on every refresh; only its desc changes. It
     * is listed only when isNeedShowRelation is true.
     */
    private CmtyLnkgTextNextData mTextNextData;
    /** 当前联动配置菜单中生效设备 sn 集合*/
    private List<Long> mLnkgDevSns = new LinkedList<>();
    /**
     * Built in initField with this fragment; it turns each manifest item into a child row for the
     * list.
     */
    private CmtyUiTypeFactory mUiTypeFactory;
    /** 产品类型改变监听 */
    private IItemClickListener<BaseHolderData> mChoseDevListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData holderData) {
            // Opens the device-choosing page with this page's own action, type, uid and aid. The
            // listener is attached to the header only while editing and not coming from a scene.
            CmtyLnkgChoseDevFragment.showThisPage(CmtyLnkgActionConfigFragment.this, mLnkgAction, mLnkgType, mLnkgUid, mLnkgAid, (byte) 2);
        }
    };

    /**
     * Packs action and type through CommLnkgData.buildLnkgBundle, adds uid and aid, and starts
     * this fragment in a SimpleActivity for result with request 4094. The parent gets RESULT_OK
     * after a valid confirm, or RESULT_CANCELED on back.
     */
    public static void showThisPage(@NonNull BaseFragment parent, byte action, byte type,
                                    long uid, int aid) {
        Bundle extra = CommLnkgData.buildLnkgBundle(action, type);
        extra.putLong("key.linkage.uid", uid);
        extra.putInt("key.linkage.aid", aid);
        SimpleActivity.startFragmentForResult(parent, CmtyLnkgActionConfigFragment.class, extra,
                4094);
    }
    /** 从场景界面进入 */
    public static void showThisPage(@NonNull BaseFragment parent, long uid, int aid) {
        // Scene entry fixes action to 2 (modify) and type to 2 (executor), and sets the from-scene
        // flag.
        Bundle extra = CommLnkgData.buildLnkgBundle((byte) 2, (byte) 2);
        extra.putLong("key.linkage.uid", uid);
        extra.putInt("key.linkage.aid", aid);
        extra.putBoolean(KEY_FROM_SCENE, true);
        SimpleActivity.startFragmentForResult(parent, CmtyLnkgActionConfigFragment.class, extra,
                4094);
    }

    /**
     * Reads the launch extras, sets up the title and OK button, builds the relation row and the
     * row factory, and peeks the cached rule.
     */
    @Override
    protected void initField() {
        // 解析传递参数
        mLnkgAction = mExtra.getByte("key.linkage.action");
        mLnkgUid = mExtra.getLong("key.linkage.uid");
        mLnkgType = mExtra.getByte("key.linkage.type");
        mLnkgAid = mExtra.getInt("key.linkage.aid");
        mFromScene = mExtra.getBoolean(KEY_FROM_SCENE);
        // 标题界面
        if(mShowTitle) {
            // Type 1 and type 2 each get their own title; any other type leaves the title unset.
            if(mLnkgType == 1) {
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_trigger_condition));
            } else if(mLnkgType == 2) {
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_executor_device));
            }
        }
        // The OK button is added even when mShowTitle is false, and it runs onClickMakeSure.
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMakeSure();
            }
        });

        // Tapping the relation row opens the and/or picker, which writes the choice to the
        // trigger.
        mTextNextData = new CmtyLnkgTextNextData();
        mTextNextData.title = ThemeManager.getString(R.string.lnkg_trigger_device);
        mTextNextData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData holderData) {
                showTriggerDeviceDialog();
            }
        };
        mUiTypeFactory = new CmtyUiTypeFactory(this);
        // If the cached object for this uid is not a LnkgCustomRule, this cast throws a
        // ClassCastException. The rule is needed later only when creating (action 1).
        mLnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
    }

    /**
     * Confirm handler. It stores the chosen configs on the rule device, registers that device with
     * the rule when creating, drops the cached action, and closes the page.
     */
    private void onClickMakeSure() {
        // 检查当前配置
        ArrayList<LnkgCfgItemBase> cfgItems = findSelectedManifestCfgs();
        // The list comes back empty when no group is chosen, or when the chosen group has no item
        // that is chosen or prime.
        if(SysUtils.Arrays.isEmpty(cfgItems)) {// 没有选择任何配置时不能创建联动
            showAlert(ThemeManager.getString(R.string.lnkg_chose_one_at_last));
            return;
        }
        // 配置
        mLnkgRuleDev.setDevConfigs(cfgItems);
        // 从场景界面进入无需刷新任何列表，
        if(!mFromScene) {
            // 根据当前新建(修改)的类型属性进行合适的操作
            if (mLnkgAction == 1) {// 新建时， 内存中添加此触发设备(或执行设备)
                // Creating adds the device to the rule: triggers through addTrigDev (so the cached
                // action must be a LnkgRuleTrigDev), executors through addThenAction. Editing adds
                // nothing here; only the configs set above change.
                if (mLnkgType == 1) {// 触发器
                    mLnkgCustomRule.addTrigDev((LnkgRuleTrigDev) mLnkgRuleDev);
                } else {// 执行器
                    mLnkgCustomRule.addThenAction(mLnkgRuleDev);
                }
            }
            // 命令字保存完毕后在内存缓存中删除此内存缓存
            LnkgCacheManager.getManager().removeLnkgAction(mLnkgAid);
        }
        // No result data is sent; the parent only learns that the confirm succeeded.
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    /**
     * Loads data once. It returns true only when device UI info was found and the cached action
     * matched the requested type. Example: aid 0 leaves needUpdateList false, so it returns false.
     */
    @Override
    protected boolean initDatas() {
        // 已初始化过时直接返回成功
        boolean needUpdateList = true;
        // Runs while either field is still null, so a load that found no UI info is tried again on
        // the next call. After a good load this block is skipped, needUpdateList stays true, and
        // the method returns true.
        if(mLnkgDevUiInfo == null || mCmntyInterface == null) {
            mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
            needUpdateList = false;
            // 解析 mLnkgDevSns
            if(mLnkgAid != 0) {
                // Cleared first so that a repeated load does not append the same serials twice.
                mLnkgDevSns.clear();
                // 从缓存中获取当前配置
                mLnkgRuleDev = (LnkgRuleDev) LnkgCacheManager.getManager().peekLnkgAction(mLnkgAid);
                // 校验缓存中对象的属性
                if (mLnkgType == 1) {
                    // instanceof is false for a null cached action too, so a missing action also
                    // stops the page from loading.
                    needUpdateList = mLnkgRuleDev instanceof LnkgRuleTrigDev;
                } else if (mLnkgType == 2) {
                    needUpdateList = mLnkgRuleDev instanceof LnkgRuleExecDev;
                    if(needUpdateList) {
                        // 如果是组关联， 从组内解析出所有设备
                        List<LnkgRuleGroup> groups = ((LnkgRuleExecDev) mLnkgRuleDev).getMcbGroup();
                        if (!SysUtils.Arrays.isEmpty(groups)) {
                            for (LnkgRuleGroup group : groups) {
                                List<Integer> gidList = group.getGroupId();
                                BaseDev masterDev = UiShareData.sApiFactory.getDev(group.getMcbGwSn());
                                if (!SysUtils.Arrays.isEmpty(gidList) && masterDev instanceof GroupMaster) {
                                    GroupMaster master = (GroupMaster) masterDev;
                                    for(int gid : gidList) {
                                        Group devGroup = master.getGroup(gid);
                                        if(devGroup != null && !SysUtils.Arrays.isEmpty(devGroup.getDevList())) {
                                            for(Object dev : devGroup.getDevList()) {
                                                if(dev instanceof BaseDev) {
                                                    mLnkgDevSns.add(((BaseDev) dev).getSn());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // 如果是单个设备或是网关关联的子设备
                if (needUpdateList) {
                    // 从缓存中解析出所有设备 (过滤掉 mcb)
                    List<?> sns = mLnkgRuleDev.getSn();
                    // Direct entries: a LnkgMcbSn adds all of its slaves, a Long adds itself, and
                    // other types are ignored. Serials are not de-duplicated against those already
                    // added from groups.
                    if(!SysUtils.Arrays.isEmpty(sns)) {
                        for(Object obj : sns) {
                            if(obj instanceof LnkgMcbSn) {
                                mLnkgDevSns.addAll(((LnkgMcbSn) obj).getSlaves());
                            } else if(obj instanceof Long){
                                mLnkgDevSns.add((long) obj);
                            }
                        }
                    }
                }
            }
            // Skipped when aid is 0 and no action was peeked. A peeked action of the wrong type
            // still gets here, but the method returns false anyway.
            if(mCmntyInterface != null && mLnkgRuleDev != null) {
                // 解析当前设备 ui
                mLnkgDevUiInfo = mCmntyInterface.getCustomLnkgDevType(mLnkgRuleDev.getDevId());
                // Items of the chosen group already in mManifestCfgGroups. The list is empty
                // unless an earlier pass filled the groups.
                List<LnkgCfgItemBase> cfgItems = getExistCfgItems();
                List<LnkgManifestCfgGroup> groups = null;
                // 解析可配置项
                if (mLnkgAction == 1) {
                    // Creating: with no existing choices, ask for the full item catalog for these
                    // serials; otherwise ask for a catalog seeded with the existing items.
                    if (SysUtils.Arrays.isEmpty(cfgItems)) {
                        groups = mCmntyInterface.getCustomLnkgCfsItems(mLnkgDevSns, mLnkgRuleDev.getDevId(),
                                mLnkgType == 1);
                    } else {
                        groups = mCmntyInterface.getCustomLnkgRuleCfsItems(cfgItems, mLnkgDevSns,
                                mLnkgRuleDev.getDevId(), mLnkgType == 1);
                    }
                } else if (mLnkgAction == 2) {
                    // Editing: if no group choice exists yet, fall back to the configs already
                    // stored on the rule device.
                    if(SysUtils.Arrays.isEmpty(cfgItems)) {
                        cfgItems = mLnkgRuleDev.getDevConfigs();
                    }
                    if (!SysUtils.Arrays.isEmpty(cfgItems)) {
                        groups = mCmntyInterface.getCustomLnkgRuleCfsItems(cfgItems, mLnkgDevSns, mLnkgRuleDev.getDevId(),
                                mLnkgType == 1);
                    } else {
                        groups = mCmntyInterface.getCustomLnkgCfsItems(mLnkgDevSns, mLnkgRuleDev.getDevId(), mLnkgType == 1);
                    }
                }

                // A null or empty answer keeps the previous groups instead of clearing them.
                if (!SysUtils.Arrays.isEmpty(groups)) {
                    mManifestCfgGroups.clear();
                    mManifestCfgGroups.addAll(groups);
                }
            }
        }

        // Example: UI info found and the cached action has the right type gives true. Either one
        // missing gives false.
        return !(mLnkgDevUiInfo == null || !needUpdateList);
    }

    /**
     * Takes the items of the first chosen group only (break stops the loop) and returns a new
     * empty list when none is chosen.
     */
    private List<LnkgCfgItemBase> getExistCfgItems() {
        List<LnkgCfgItemBase> ret = new ArrayList<>();
        if(!SysUtils.Arrays.isEmpty(mManifestCfgGroups)) {
            for(LnkgManifestCfgGroup group : mManifestCfgGroups) {
                if(group.isChoosen()) {
                    ret.addAll(group.getCfgItems());
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    protected void initView() {
        super.initView();

        // An expandable adapter is needed because refreshPageUi adds group rows that hold child
        // rows.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    /**
     * Rebuilds the whole row list from the current groups and items. It is called after every
     * value, check or group change. mLnkgDevUiInfo must be non-null here.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> datas = new ArrayList<>();
        mHeaderIconData.iconPath = mLnkgDevUiInfo.getIconPath();
        mHeaderIconData.title = mLnkgDevUiInfo.getName();
        // 只有修改时(且不是从场景进入)才可以重新选择产品类型
        if(mLnkgAction == 2 && !mFromScene) {
            // The header data object is reused, so once the listener is set it stays set on later
            // refreshes.
            mHeaderIconData.mItemClickListener = mChoseDevListener;
        }
        datas.add(mHeaderIconData);
        // 与、或关系选择
        if(isNeedShowRelation()) {
            // A true relation flag shows the "or" text, and false shows the "and" text.
            mTextNextData.desc = ((LnkgRuleTrigDev) mLnkgRuleDev).getRelationFlag() ? ThemeManager.getString(R.string.lnkg_trigger_device_or) : ThemeManager.getString(R.string.lnkg_trigger_device_and);
            datas.add(mTextNextData);
        }
        // 组 Data
        CmtyUiTypeGroupData groupData;
        // 子条目
        CmtyUiTypeBaseChildData childData;
        // With several groups, each one becomes a row whose extraObj is its position in
        // mManifestCfgGroups. The chosen group is shown expanded and cannot collapse. The others
        // are collapsed and, when clicked, become the chosen group. Empty groups are skipped, but
        // index still advances, so positions stay aligned with the list.
        if(mManifestCfgGroups.size() > 1) {// 当前可配置项分组大于 1
            int index = -1;
            for(LnkgManifestCfgGroup group : mManifestCfgGroups) {
                ++index;
                final List<LnkgManifestCfgItemV2> items = group.getCfgItems();
                if(SysUtils.Arrays.isEmpty(items)) {
                    continue;
                }
                groupData = new CmtyUiTypeGroupData();
                groupData.extraObj = index;
                groupData.title = group.getTitle();
                groupData.checked = group.isChoosen();
                if(groupData.checked) {
                    groupData.setExpanded(true);
                    groupData.setSupportExpand(false);
                } else {
                    groupData.setExpanded(false);
                    groupData.setSupportExpand(true);
                    groupData.mGroupClickListener = groupClickListener;
                }
                // Each item becomes a row carrying the selected device serials, the shared value
                // listener and the item's current array value. A null row means the factory made
                // none, and a group left with no rows is not shown.
                for(LnkgManifestCfgItemV2 item : items) {
                    childData = mUiTypeFactory.manifestCfgItem(item)
                            .setSeltDevSns(mLnkgRuleDev.getSeltDevSn())
                            .setValueListener(mUiTypeItemListener)
                            .buildHolderData(item.getArrValue());
                    if(childData != null) {
                        groupData.addChildList(childData);
                    }
                }
                if(groupData.getChildCount() > 0) {
                    datas.add(groupData);
                }
            }
        } else if(!mManifestCfgGroups.isEmpty()){// 直接添加条目
            // With exactly one group, its items are listed flat with no group header whatever its
            // chosen flag is. Confirm, however, only collects items when that group's isChoosen is
            // true.
            for(LnkgManifestCfgItemV2 item : mManifestCfgGroups.get(0).getCfgItems()) {
                childData = mUiTypeFactory.manifestCfgItem(item)
                        .setSeltDevSns(mLnkgRuleDev.getSeltDevSn())
                        .setValueListener(mUiTypeItemListener)
                        .buildHolderData(item.getArrValue());
                if(childData != null) {
                    datas.add(childData);
                }
            }
        }

        updateListDatas(datas);
    }

    /**
     * 同步 index 相同项的选择状态
     * @return 修改了超过1个项
     */
    private boolean syncCfgItemChooseState(List<LnkgManifestCfgItemV2> cfgs, int index, boolean choose) {
        // Sets the choose state on every item that shares the index. Example: three items with
        // index 2 gives count 3, returns true. A single match returns false, and a negative index
        // changes nothing and returns false.
        int count = 0;
        if(!SysUtils.Arrays.isEmpty(cfgs) && index >= 0) {
            for(LnkgManifestCfgItemV2 cfg : cfgs) {
                if(cfg.getIndex() == index) {
                    cfg.setChoosen(choose);
                    ++count;
                }
            }
        }
        return count > 1;
    }

    /**
     * 根据{@code configName} 在当前可配置中找出目标ui
     * @param configCache 此次配置可配置项列表
     * @param configName 目标ui的配置命令字
     * @param configIndex 目标ui的配置Index{@code >= 0}
     * @return id == configName 的配置ui
     */
    @Nullable
    public LnkgManifestCfgItemV2 findCurrentManifestItem(@Nullable List<LnkgManifestCfgItemV2> configCache, String configName, int configIndex) {
        if(SysUtils.Arrays.isEmpty(configCache) || SysUtils.Text.isEmpty(configName)) {
            return null;
        }
        // Null entries are skipped and the first match wins. Example: items "color"#0 and
        // "color"#1 with configIndex 1 return the second, while configIndex -1 returns the first.
        for(LnkgManifestCfgItemV2 cfg : configCache) {
            if(cfg != null && configName.equals(cfg.getName())) {
                // 对于有些同名的配置项但值较多的情况, 如多色
                if(configIndex < 0 || cfg.getIndex() == configIndex) {
                    return cfg;
                }
            }
        }
        return null;
    }

    @Nullable
    private List<LnkgManifestCfgItemV2> findCurrentManifestCfgs() {
        for(LnkgManifestCfgGroup group : mManifestCfgGroups) {
            if(group.isChoosen()) {
                return group.getCfgItems();
            }
        }
        return null;
    }

    @NonNull
    private ArrayList<LnkgCfgItemBase> findSelectedManifestCfgs() {
        ArrayList<LnkgCfgItemBase> cfgItems = new ArrayList<>();
        for(LnkgManifestCfgGroup group : mManifestCfgGroups) {
            if(group.isChoosen()) {
                List<LnkgManifestCfgItemV2> itemV2s = group.getCfgItems();
                if(!SysUtils.Arrays.isEmpty(itemV2s)) {
                    for(LnkgManifestCfgItemV2 itemV2 : itemV2s) {
                        if(itemV2.isChoosen() || itemV2.isPrimeCfg()) {
                            cfgItems.add(itemV2);
                        }
                    }
                }
                break;
            }
        }

        return cfgItems;
    }

    /**
     * Backing out reports cancel. Nothing has been written to the cached rule or action at this
     * point.
     */
    @Override
    public boolean onBackPressed() {
        setResult(Activity.RESULT_CANCELED, null);
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 整体提交 (4094) 无需处理
        if(resultCode == Activity.RESULT_OK && data != null && requestCode != 4094) {
            // Codes 240 to 249 carry a config name and an index. Each case first calls
            // onNotifyConfigIndex so that onSetValue picks the right item among items with the
            // same name; onSetValue then refreshes the page.
            String configName;
            int index, value;
            switch (requestCode) {
                case 240:
                case 242:
                case 244:
                case 248:// 单个数值结果
                    configName = data.getStringExtra("k.ui_type.config");
                    index = data.getIntExtra("k.ui_index.config", -1);
                    // Integer.MAX_VALUE is the default when the extra is missing, and a missing
                    // value causes no change.
                    value = data.getIntExtra("k.ui_type.single", Integer.MAX_VALUE);
                    if (value != Integer.MAX_VALUE) {
                        mUiTypeItemListener.onNotifyConfigIndex(configName, index);
                        mUiTypeItemListener.onSetValue(configName, value);
                    }
                    break;
                case 241:// 低 24 位为数值, 高 8 位为附加值
                    configName = data.getStringExtra("k.ui_type.config");
                    index = data.getIntExtra("k.ui_index.config", -1);
                    value = data.getIntExtra("k.ui_type.single", Integer.MAX_VALUE);
                    if (value != Integer.MAX_VALUE) {
                        mUiTypeItemListener.onNotifyConfigIndex(configName, index);
                        // Example: 0x05123456 passes the value 0x123456 and the extra value 5.
                        // Masking after the shift keeps the extra within 0 to 255 even when the
                        // sign bit is set.
                        mUiTypeItemListener.onSetValue(configName, value & 0x00FFFFFF, (value >> 24) & 0xFF);
                    }
                    break;
                case 243:
                case 245:
                case 246:
                case 247:
                case 249:// 列表结果
                    configName = data.getStringExtra("k.ui_type.config");
                    index = data.getIntExtra("k.ui_index.config", -1);
                    // A null list is ignored. Otherwise the boxed list is turned into an int array
                    // and passed on, which with more than one value sets the item's array value.
                    ArrayList<Integer> statusList = data.getIntegerArrayListExtra("k.ui_type.list");
                    if (statusList != null) {
                        mUiTypeItemListener.onNotifyConfigIndex(configName, index);
                        mUiTypeItemListener.onSetValue(configName, SysUtils.Arrays.toIntArray(statusList));// 通知配置ui结果
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Offers "and" or "or". Picking one sets the trigger's relation string and shows the picked
     * text in the row. The cast holds because the row is only listed for type 1, and type 1 loads
     * only a LnkgRuleTrigDev.
     */
    private void showTriggerDeviceDialog() {
        String[] options = new String[]{ThemeManager.getString(R.string.lnkg_trigger_device_and),
                ThemeManager.getString(R.string.lnkg_trigger_device_or)};
        StripDialogFragment dialog = DialogFactory.buildStripDialog(null, options, null);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if(ThemeManager.getString(R.string.lnkg_trigger_device_and).equals(item)) {
                    ((LnkgRuleTrigDev) mLnkgRuleDev).setTriggerRelation("and");
                } else if(ThemeManager.getString(R.string.lnkg_trigger_device_or).equals(item)) {
                    ((LnkgRuleTrigDev) mLnkgRuleDev).setTriggerRelation("or");
                }
                mTextNextData.desc = item;
                mTextNextData.notifyDataChanged();
            }
        });

        // Only the cancel color is themed here, using the page's main color.
        dialog.setColorCancel(mMainColor);
        dialog.show(this);
    }

    /**
     * The and/or row makes sense only for triggers acting on several devices. Example: two serial
     * entries gives true; a single LnkgMcbSn with 3 slaves gives true; a single Long gives false.
     */
    private boolean isNeedShowRelation() {
        if (mLnkgType == 1) {
            List<?> sns = mLnkgRuleDev.getSn();
            if (!SysUtils.Arrays.isEmpty(sns)) {
                if(sns.size() > 1) return true;
                return sns.get(0) instanceof LnkgMcbSn && ((LnkgMcbSn) sns.get(0)).getSlaveNum() > 1;
            }
        }
        return false;
    }

    /**
     * Makes the clicked group the only chosen one by counting down from its stored position.
     * Example: position 2 among 4 groups chooses the third and clears the rest. Values already set
     * in the old group stay on its items but are no longer collected on confirm.
     */
    private IGroupClickListener<BaseGroupHolderData> groupClickListener = new IGroupClickListener<BaseGroupHolderData>() {
        @Override
        public void onGroupItemClick(View view, BaseGroupHolderData holderData) {
            if(holderData.extraObj instanceof Integer) {
                int groupIndex = (Integer) holderData.extraObj;
                for(LnkgManifestCfgGroup group : mManifestCfgGroups) {
                    if(groupIndex == 0) {
                        group.setChoosed(true);
                    } else {
                        group.setChoosed(false);
                    }

                    -- groupIndex;
                }
                // Redrawing moves the expanded, non-collapsible state to the new group and changes
                // which items the value listener works on.
                refreshPageUi();
            }
        }
    };

    /**
     * Shared value listener for the child rows and for onActivityResult. It remembers the name and
     * index from the last notify, so that later calls can tell apart items with the same name.
     */
    private CmtyUiTypeItemListener mUiTypeItemListener = new CmtyUiTypeItemListener() {
        /** 通知配置ui相关的命令字 */
        private String mConfigName;
        /** 当前标识号Index */
        private int mConfigIndex = -1;

        @Override
        public void onNotifyConfigIndex(String configName, int index) {
            // The pair is never reset, so it still applies to later calls with the same name until
            // the next notify.
            mConfigName = configName;
            mConfigIndex = index;
        }

        // Same as onSetDefValue, then redraws the page.
        @Override
        public void onSetValue(String configName, int... values) {
            onSetDefValue(configName, values);
            // 刷新界面
            refreshPageUi();
        }

        // Writes values into the matching item of the chosen group without redrawing.
        @Override
        public void onSetDefValue(String configName, int... values) {
            List<LnkgManifestCfgItemV2> cfgs = findCurrentManifestCfgs();
            // The stored index is used only when the name matches the last notified name;
            // otherwise -1 picks the first item with that name.
            int configIndex = SysUtils.Text.equals(configName, mConfigName) ? mConfigIndex : -1;
            LnkgManifestCfgItemV2 cfgItem = findCurrentManifestItem(cfgs, configName, configIndex);
            // One value becomes an int value and several become an array value. An empty array
            // changes no value, but the item is still marked chosen below.
            if (cfgItem != null && values != null) {
                if (values.length == 1) {
                    cfgItem.setIntValue(values[0]);
                } else if (values.length > 0){
                    cfgItem.setArrValue(SysUtils.Arrays.asList(values));
                }
                // Marks the item and every item with the same index as chosen. After this,
                // onCheckMutex runs with isChecked false and its result is ignored.
                syncCfgItemChooseState(cfgs, cfgItem.getIndex(), true);
            }
            // 自动检查互斥
            onCheckMutex(configName, false);
        }

        // State 2 selects the item and its same-index items; any other state deselects them.
        @Override
        public void onClickCheck(String configName, int state) {
            List<LnkgManifestCfgItemV2> cfgs = findCurrentManifestCfgs();
            int configIndex = SysUtils.Text.equals(configName, mConfigName) ? mConfigIndex : -1;
            LnkgManifestCfgItemV2 cfgItem = findCurrentManifestItem(cfgs, configName, configIndex);
            // state 为 2 时表示选中
            if (cfgItem != null && syncCfgItemChooseState(cfgs, cfgItem.getIndex(), state == 2)) {
                // Redraws only when more than one item changed. A single-item change is not
                // redrawn here.
                refreshPageUi();
            }
        }

        // Finds the target item in the chosen group and asks the community interface to check it
        // against the others. A missing group or item, or a null result, returns false.
        @Override
        public boolean onCheckMutex(String configName, boolean isChecked) {
            List<LnkgManifestCfgItemV2> cfgs = findCurrentManifestCfgs();
            if (SysUtils.Arrays.isEmpty(cfgs)) {
                return false;
            }
            int targetIndex = SysUtils.Text.equals(configName, mConfigName) ? mConfigIndex : -1;
            LnkgManifestCfgItemV2 targetItem = findCurrentManifestItem(cfgs, configName, targetIndex);
            if (targetItem == null) {
                return false;
            }
            LnkgManifestMutexItem.ExcludeType result
                    = mCmntyInterface.checkMutex(mLnkgRuleDev.getDevId(), cfgs, targetItem, isChecked);
            if (result == null) {
                return false;
            }
            // NONE and ABSOLUTE return true. CONDITIONAL returns false and, when the item has an
            // exclude item, shows an alert naming it.
            switch (result) {
                case NONE:
                    return true;
                case CONDITIONAL:
                    LnkgManifestCfgItemV2 subItem = targetItem.getExcludeItem();
                    if (subItem != null) {
                        showAlert(SysUtils.Text.format(ThemeManager.getString(R.string.lnkg_config_first), subItem.getTitle()));
                    }
                    return false;
                case ABSOLUTE:
                    return true;
            }
            // 其他互斥类型
            return false;
        }
    };
}
