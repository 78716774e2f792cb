/*
 * Shows a router's access points (APs) and AC strategy templates, and lets the user edit, delete
 * and link them in one of three modes chosen by the launch arguments. In browse mode, one list
 * switches between APs and templates with swipe menus. The two picker modes open this same
 * fragment again, to choose APs for one template or one template for an AP, and write the result
 * on the OK button. After the launch arguments are read, initDatas pulls the router and AP/AC
 * stats from the device. refreshPageUi then rebuilds the shared mDataSource through whichever list
 * builder matches the mode and tab. Device events are received only in browse mode, and each one
 * reloads the stats and rebuilds the page.
 */
package com.galmevo.ifunsac.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApItem;
import com.galmevo.ifunsac.data.ClibApTemplateInfo;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.ifunsac.ui.data.IFunsAcApItemData;
import com.galmevo.ifunsac.ui.data.IFunsAcApListData;
import com.galmevo.ifunsac.ui.data.IFunsAcStrategyData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibApAcStat;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class IFunsAcControlFragment extends BaseFragment implements
        KitEventHandler, CompoundButton.OnCheckedChangeListener, OnSwipeMenuItemClickListener {

    /**
     * Bundle keys for the AP id and template id; initField reads them back with getByte, so a
     * missing key gives 0.
     */
    private final static String KEY_AP_ID = "acf.k.ap_id";
    private final static String KEY_AP_TEMPLATE_ID = "acf.k.template_id";
    // 显示AP列表或AC策略模板列表
    private final static int TYPE_SHOW_ALL = 0;
    // 显示AP列表
    private final static int TYPE_SHOW_AP = 1;
    // 显示AC策略模板列表
    private final static int TYPE_SHOW_STRATEGY = 2;

    // 控制模式
    private TextView mTxtMode;
    // 控制器入口切换
    private RadioGroup mRagSwitch;
    // AP 列表
    private RadioButton mRabApList;
    // AC 策略
    private RadioButton mRabAcStrategy;
    // 确定按钮
    private Button mBtnOk;
    // 列表
    private RecyclerView mRecvList;

    /**
     * Filled by initDatas. The refresh methods dereference mRouterStat and mApAcStat without null
     * checks, so they rely on initDatas having returned true.
     */
    private IFunsAcDev mIFunsAcDev = null;
    private ClibRouterStat mRouterStat = null;
    private ClibApAcStat mApAcStat = null;
    private BaseRecyclerAdapter mRecvAdapter = null;
    /**
     * Shared by both list builders: each one clears it before filling it, so it holds either AP
     * rows or template rows, never both.
     */
    private List<BaseHolderData> mDataSource = new ArrayList<>();
    // 当前模板中已关联的 AP id 集合
    private List<Byte> mApListIds = new ArrayList<>();

    // AP列表or模板类型
    private boolean mShowRabAp = true;
    /**
     * Fixed for the page's lifetime by initField; it decides the adapter type, which views are
     * shown, event registration and what the OK button writes.
     */
    private int mShowType = TYPE_SHOW_ALL;
    // AP ID
    private byte mApId;
    // 模板 ID
    private byte mTemplateId;
    // 当前模板
    private ClibApTemplateItem mTemplateItem;

    /**
     * 展示当前页面
     * @param fragment 发起跳转的页面
     * @param handle 设备句柄
     * @param showType 展示类型，{@link #TYPE_SHOW_ALL}, {@link #TYPE_SHOW_AP},
     *                 {@link #TYPE_SHOW_STRATEGY}
     * @param apId AP ID
     * @param templateId 模板 ID
     */
    public static void showThisPage(BaseFragment fragment, int handle, int showType,
                                    byte apId, byte templateId) {
        // The show type goes under the same style key that initField reads; the handle and the
        // other base key are read by the base fragment.
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.style", showType);
        args.putByte(KEY_AP_ID, apId);
        args.putByte(KEY_AP_TEMPLATE_ID, templateId);
        SimpleActivity.startFragment(fragment.getContext(), IFunsAcControlFragment.class, args);
    }

    @Override
    protected void initField() {
        // Missing ids read as 0, which the code treats as "no template"; relateApTemplate with
        // template 0 is also how an AP is unlinked.
        mShowType = mExtra.getInt("bf.k.style", TYPE_SHOW_ALL);
        mApId = mExtra.getByte(KEY_AP_ID);
        mTemplateId = mExtra.getByte(KEY_AP_TEMPLATE_ID);
        // Picker modes use a flat adapter, while browse mode uses the expandable adapter because
        // template rows carry child AP lists.
        if (mShowType == TYPE_SHOW_AP) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.ifac_link_ap));
            mRecvAdapter = SimpleAdapterHelper.recyclerAdapter();
        } else if (mShowType == TYPE_SHOW_STRATEGY) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.ifac_link_strategy));
            mRecvAdapter = SimpleAdapterHelper.recyclerAdapter();
        } else {
            mRecvAdapter = SimpleAdapterHelper.recyclerExpandableAdapter();
        }
    }

    @Override
    protected boolean initDatas() {
        // Fails when the handle does not resolve to an IFunsAcDev, or when the router or AP/AC
        // stats are not available yet.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof IFunsAcDev)) {
            return false;
        }
        mIFunsAcDev = (IFunsAcDev) baseDev;
        mRouterStat = mIFunsAcDev.getRouterStat();
        if (mRouterStat != null) {
            mApAcStat = mRouterStat.getApAcStat();
            // May be null when mTemplateId is 0 or has no matching template; the page still loads,
            // since only the two stats are required.
            mTemplateItem = mRouterStat.findTemplateItem(mTemplateId);
        }
        return mRouterStat != null && mApAcStat != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ifac_fragment_control);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Only browse mode listens; picker pages are not rebuilt by device events, so their user
        // selections are never reset by an event.
        if (mShowType == TYPE_SHOW_ALL) {
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Mirrors the registration in onCompatResume, so register and unregister stay paired in
        // browse mode.
        if (mShowType == TYPE_SHOW_ALL) {
            ShareData.sKitEventDispatcher.unRegisterEvent(this);
        }
    }

    @Override
    protected void refreshPageUi(boolean needCheckOnline) {
        // 需要重新初始化数据且初始化失败时，不刷新
        if (needCheckOnline && !initDatas()) {
            return;
        }
        super.refreshPageUi(needCheckOnline);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Both list builders are called, but each returns early unless the mode and tab fit it, so
        // only one fills mDataSource.
        refreshMode();
        refreshSwitchMode();
        refreshApList();
        refreshStrategyList();
    }

    private void refreshApList() {
        // Runs in AP-picker mode, or in browse mode while the AP tab is selected; for example,
        // mShowType 2 returns, and mShowType 0 with mShowRabAp false returns.
        if (mShowType != TYPE_SHOW_AP && (mShowType != TYPE_SHOW_ALL || !mShowRabAp)) {
            return;
        }
        mDataSource.clear();
        if (mRouterStat.isSupportApList()) {
            ClibApItem[] apItems = mRouterStat.getApItems();
            if (!SysUtils.Arrays.isEmpty(apItems)) {
                for (ClibApItem apItem : apItems) {
                    IFunsAcApListData data = new IFunsAcApListData();
                    data.apItem = apItem;
                    // Each row shows the name of the template the AP is bound to, or an empty name
                    // when no template matches the AP's template id.
                    ClibApTemplateItem item = mRouterStat.findTemplateItem(apItem.getTemplateId());
                    data.templateName = item != null ? item.getName() : "";
                    //设置选中状态
                    data.modeSelect = mShowType == TYPE_SHOW_AP;
                    if (data.modeSelect) {
                        // In the picker, APs already bound to the template being edited start
                        // selected. Their ids are saved so that OK can unlink any that the user
                        // deselects.
                        if (mTemplateId > 0 && mTemplateId == apItem.getTemplateId()) {
                            data.selected = true;
                            // 记录当前模板中已关联到的 AP id
                            mApListIds.add(Byte.valueOf(apItem.getApId()));
                        }
                        // Picker rows toggle on tap and have no swipe menu; browse rows have only
                        // the edit swipe entry (id 17) and no tap action.
                        data.setSwipeMenuItem(null);
                        data.mItemClickListener = mApListClickListener;
                    } else {
                        EnhBitSet swipeFlag = new EnhBitSet();
                        swipeFlag.set(17);
                        data.setSwipeMenuItem(SwipeItemHelper.getInstance()
                                .createSwipeMenuByBitSet(swipeFlag, mApListSwipeMenuListener));
                        data.mItemClickListener = null;
                    }
                    mDataSource.add(data);
                }
            }
        }
        notifyDataChanged(mDataSource);
    }

    private OnSwipeMenuItemClickListener mApListSwipeMenuListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder vHolder, int dir, int menuId, String text) {
            // The swipe item is closed before acting, so it does not stay open behind the dialog.
            vHolder.close(true);
            BaseHolderData bindData = vHolder.getBindData();
            if (!(bindData instanceof IFunsAcApListData)) {
                return;
            }
            // 编辑
            if (menuId == 17) {
                showEditApListDialog(((IFunsAcApListData) bindData).apItem);
            }
        }
    };

    private IItemClickListener<BaseHolderData> mApListClickListener =
            new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View v, BaseHolderData vHolder) {
                    if (!(vHolder instanceof IFunsAcApListData)) {
                        return;
                    }
                    IFunsAcApListData data = (IFunsAcApListData) vHolder;
                    // 选择与取消
                    data.selected = !data.selected;
                    vHolder.notifyDataChanged();
                    // 选中已有策略的 AP 时，需要给予提示覆盖
                    if (data.selected && data.apItem != null &&
                            data.apItem.getTemplateId() > 0 &&
                            data.apItem.getTemplateId() != mTemplateId) {
                        showOverrideStrategyDialog();
                    }
                }
            };

    /**
     * 展示 AP 编辑对话框（修改名称/关联策略）
     */
    private void showEditApListDialog(final ClibApItem apItem) {
        // Offers rename and link-strategy; the click handler tells them apart by comparing the
        // clicked text with the same resource strings, so labels and checks must stay in step.
        StripDialogFragment apListDialog = DialogFactory.buildStripDialog(
                null, new String[] {ThemeManager.getString(R.string.ifac_edit_name),
                                    ThemeManager.getString(R.string.ifac_link_strategy)}, null);
        apListDialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String text) {
                if (ThemeManager.getString(R.string.ifac_edit_name).equals(text)) {
                    // 修改 AP 名称
                    IFunsAcNameEditFragment.showThisPage(IFunsAcControlFragment.this, mHandle,
                            3,
                            (byte) 0, apItem.getApId(), apItem.getApName());
                } else if (ThemeManager.getString(R.string.ifac_link_strategy).equals(text)) {
                    // Opens this page again in strategy-picker mode for this AP only when
                    // templates exist; otherwise it shows a toast asking the user to add a
                    // strategy first.
                    if (mRouterStat.existApTemplateItems()) {
                        showThisPage(IFunsAcControlFragment.this, mHandle,
                                TYPE_SHOW_STRATEGY, apItem.getApId(), (byte) 0);
                    } else {
                        AlertToast.showAlert(getContext(),
                                ThemeManager.getString(R.string.ifac_add_strategy_tip));
                    }
                }
            }
        });
        apListDialog.show(IFunsAcControlFragment.this);
    }

    @Nullable
    private ClibApItem[] findApItems() {
        // Returns null when the router does not support the AP list, so callers must handle a null
        // array.
        if (mRouterStat.isSupportApList()) {
            return mRouterStat.getApItems();
        }
        return null;
    }

    private void refreshStrategyList() {
        // Runs in strategy-picker mode, or in browse mode while the strategy tab is selected,
        // which is the reverse of refreshApList's guard.
        if ((mShowType != TYPE_SHOW_ALL || mShowRabAp) && mShowType != TYPE_SHOW_STRATEGY) {
            return;
        }
        mDataSource.clear();
        if (mRouterStat.isSupportApTemplate()) {
            ClibApTemplateInfo apTemplateInfo = mRouterStat.getApTemplateInfo();
            if (apTemplateInfo != null && !SysUtils.Arrays.isEmpty(apTemplateInfo.getItems())) {
                for (ClibApTemplateItem templateItem : apTemplateInfo.getItems()) {
                    IFunsAcStrategyData data = new IFunsAcStrategyData();
                    data.templateItem = templateItem;
                    data.setExpanded(false);
                    // 以模板索引作为分组 key
                    data.setGroupHolderDataKey(templateItem.getIndex());
                    // 设置选中状态
                    data.modeSelect = mShowType == TYPE_SHOW_STRATEGY;
                    if (data.modeSelect) {
                        data.setSwipeMenuItem(null);
                        data.mItemClickListener = mStrategyItemClickListener;
                    } else {
                        // Browse rows get swipe entries 17 (edit) and 20 (delete), which
                        // mStrategySwipeMenuListener dispatches on.
                        EnhBitSet swipeFlag = new EnhBitSet();
                        swipeFlag.set(17);
                        swipeFlag.set(20);
                        data.setSwipeMenuItem(SwipeItemHelper.getInstance()
                                .createSwipeMenuByBitSet(swipeFlag, mStrategySwipeMenuListener));
                    }
                    // 展开模板时显示使用该模板的 AP
                    ClibApItem[] apItems = findApItems();
                    if (!SysUtils.Arrays.isEmpty(apItems)) {
                        List<BaseHolderData> childList = new ArrayList<>();
                        for (ClibApItem apItem : apItems) {
                            // Children are the APs whose template id equals this template's index.
                            // An AP bound to template 0 or to a missing template appears under no
                            // group.
                            if (apItem.getTemplateId() == templateItem.getIndex()) {
                                IFunsAcApItemData apItemData = new IFunsAcApItemData();
                                apItemData.apItem = apItem;
                                // The template that already holds the AP given in the arguments
                                // starts selected, so the strategy picker opens with the current
                                // binding checked.
                                if (apItem.getApId() == mApId) {
                                    data.selected = true;
                                }
                                childList.add(apItemData);
                            }
                        }
                        data.addChildList(childList);
                    }
                    mDataSource.add(data);
                }
            }
            // 普通模式下，当可以添加模板时，添加“添加新策略”的 item
            if (mShowType == TYPE_SHOW_ALL &&
                    (apTemplateInfo == null || apTemplateInfo.getRemainCount() > 0)) {
                IFunsAcStrategyData data = new IFunsAcStrategyData();
                data.isLastItem = true;
                data.mGroupClickListener = new IGroupClickListener<BaseGroupHolderData>() {
                    @Override
                    public void onGroupItemClick(View view, BaseGroupHolderData holderData) {
                        // Opens the name editor in mode 1 with zero ids and an empty name, for
                        // creating a new template.
                        IFunsAcNameEditFragment.showThisPage(IFunsAcControlFragment.this, mHandle,
                                1,
                                (byte) 0, (byte) 0, "");
                    }
                };
                mDataSource.add(data);
            }
        }
        notifyDataChanged(mDataSource);
    }

    // 单选模式下的item点击处理
    private IItemClickListener<BaseHolderData> mStrategyItemClickListener =
            new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View v, BaseHolderData vHolder) {
                    if (!(vHolder instanceof IFunsAcStrategyData)) {
                        return;
                    }
                    // 单选模式下先清除其他已选中状态
                    clearSelectState(vHolder);
                    IFunsAcStrategyData itemData = (IFunsAcStrategyData) vHolder;
                    itemData.selected = !itemData.selected;
                    itemData.notifyDataChanged();
                }
            };

    /**
     * 在单选模式下，选中其中一个 item 之后，把其他已选中的 item 状态清除
     */
    private void clearSelectState(BaseHolderData excludeData) {
        // Walks the whole shared list, skipping the excluded row and any row that is not a
        // template row, such as AP rows.
        for (BaseHolderData it : mDataSource) {
            // 排除当前点击的 item
            if (excludeData == it || !(it instanceof IFunsAcStrategyData)) {
                continue;
            }
            IFunsAcStrategyData itemData = (IFunsAcStrategyData) it;
            // Only rows that change are redrawn, which avoids needless item updates.
            if (itemData.selected) {
                itemData.selected = false;
                itemData.notifyDataChanged();
            }
        }
    }

    // 模板列表：侧滑处理
    private OnSwipeMenuItemClickListener mStrategySwipeMenuListener =
            new OnSwipeMenuItemClickListener() {
                @Override
                public void onMenuItemClick(BaseSwipeHolder vHolder, int dir, int menuId, String text) {
                    vHolder.close(true); // 关闭侧滑打开的item
                    BaseHolderData bindData = vHolder.getBindData();
                    if (!(bindData instanceof IFunsAcStrategyData)) {
                        return;
                    }

                    // 编辑
                    if (menuId == 17) {
                        // Menu ids match the bits set when the template rows' swipe menu was
                        // built: 17 opens the edit dialog and 20 asks before deleting.
                        showEditStrategyDialog(((IFunsAcStrategyData) bindData).templateItem);
                    } else if (menuId == 20) {
                        // 删除
                        showDeleteStrategyDialog(((IFunsAcStrategyData) bindData).templateItem);
                    }
                }
            };

    private void refreshSwitchMode() {
        // 同时支持 AP 列表和模板修改时，需要判断当前是否展示 AP 列表
        if (mRouterStat.isSupportApTemplate() && mRouterStat.isSupportApList()) {
            mRabApList.setBackgroundResource(R.drawable.ifac_selector_network_mode_left);
            mRabAcStrategy.setBackgroundResource(R.drawable.ifac_selector_network_mode_right);
            mRabApList.setChecked(mShowRabAp);
            mRabAcStrategy.setChecked(!mShowRabAp);
        } else if (mRouterStat.isSupportApList() && !mRouterStat.isSupportApTemplate()) { // 只支持AP列表修改，强制显示
            mRabApList.setBackgroundResource(R.drawable.ifac_selector_network_mode_whole);
            mRabApList.setVisibility(View.VISIBLE);
            mRabApList.setChecked(true);
            mRabAcStrategy.setVisibility(View.GONE);
        } else if (!mRouterStat.isSupportApList() && mRouterStat.isSupportApTemplate()) { // 只支持模板修改，强制显示
            mRabAcStrategy.setBackgroundResource(R.drawable.ifac_selector_network_mode_whole);
            mRabAcStrategy.setVisibility(View.VISIBLE);
            mRabAcStrategy.setChecked(true);
            mRabApList.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新控制模式
     */
    private void refreshMode() {
        // The mode label exists only in browse mode; the picker modes hide it entirely in
        // initView.
        if (mShowType != TYPE_SHOW_ALL) {
            return;
        }
        if (mApAcStat.isSupportAcMode()) {
            // AC mode 1 shows the routing label and 2 shows the bypass label. Any other value, or
            // no support for the mode, hides the text but keeps its space (INVISIBLE).
            if (mApAcStat.getAcMode() == 1) {
                mTxtMode.setVisibility(View.VISIBLE);
                mTxtMode.setText(ThemeManager.getString(R.string.ifac_model_routing));
            } else if (mApAcStat.getAcMode() == 2) {
                mTxtMode.setVisibility(View.VISIBLE);
                mTxtMode.setText(ThemeManager.getString(R.string.ifac_model_bypass));
            } else {
                mTxtMode.setVisibility(View.INVISIBLE);
             }
        } else {
            mTxtMode.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void initView() {
        mTxtMode = (TextView) findViewById(R.id.txt_ifac_mode);
        mRagSwitch = (RadioGroup) findViewById(R.id.rag_ifac_switch);
        mRabApList = (RadioButton) findViewById(R.id.rab_switch_ap_list);
        mRabAcStrategy = (RadioButton) findViewById(R.id.rab_switch_ac_strategy);
        mBtnOk = (Button) findViewById(R.id.btn_ifac_ok);
        mRecvList = (RecyclerView) findViewById(R.id.recv_ifac_list);
        // The adapter created in initField is attached here, so initField must run before
        // initView.
        mRecvList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecvList.addItemDecoration(new SimpleItemDecoration(getContext()));
        mRecvList.setAdapter(mRecvAdapter);
        if (mShowType == TYPE_SHOW_ALL) {
            mTxtMode.setVisibility(View.INVISIBLE);
            mRagSwitch.setVisibility(View.VISIBLE);
            mBtnOk.setVisibility(View.GONE);
            // Listeners are attached before the AP button is checked, so browse mode starts on the
            // AP tab through the normal tab-switch path.
            mRabApList.setOnCheckedChangeListener(this);
            mRabAcStrategy.setOnCheckedChangeListener(this);
            mRabApList.setChecked(true);
        } else if (mShowType == TYPE_SHOW_AP || mShowType == TYPE_SHOW_STRATEGY) {
            mTxtMode.setVisibility(View.GONE);
            mRagSwitch.setVisibility(View.GONE);
            mBtnOk.setVisibility(View.VISIBLE);
            // The OK button exists only in picker modes; its click arrives in
            // baseViewOnClickListerCallBack.
            setOnClickListener(mBtnOk);
        }
    }

    private void notifyDataChanged(List<? extends BaseHolderData> dataList) {
        // Guards against an adapter that is not yet set; otherwise the adapter takes the whole
        // list at once.
        if (mRecvAdapter != null) {
            mRecvAdapter.updateAndNotifyData(dataList);
        }
    }

    // 已有策略的AP关联到模板时，给予提示将覆盖原有策略
    private void showOverrideStrategyDialog() {
        // Information only: the only button is an acknowledgement with no action, and the
        // selection made before it stays.
        MsgDialogFragment msgDialog = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.ifac_cover_desc), 0);
        msgDialog.setTitle(ThemeManager.getString(R.string.ifac_cover_strategy));
        msgDialog.setPositiveMsg(ThemeManager.getString(R.string.ifac_know), null);
        msgDialog.show(this);
    }

    // 删除策略提示弹框
    private void showDeleteStrategyDialog(final ClibApTemplateItem templateItem) {
        MsgDialogFragment msgDialog = DialogFactory.buildMsgDialog(
                SysUtils.Text.format(ThemeManager.getString(R.string.ifac_del_desc), templateItem.getName()),
                0);
        msgDialog.setTitle(ThemeManager.getString(R.string.ifac_del_strategy));
        msgDialog.setPositiveMsg(R.string.bsvw_comm_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete is sent only when the admin permission check passes; otherwise the
                // tap does nothing. The device's return code is only logged.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                int ret = mIFunsAcDev.delApTemplate(templateItem.getIndex());
                Log.Tools.d("delete template item ret : " + ret);
            }
        });
        msgDialog.setNegativeMsg(R.string.common_cancel);
        msgDialog.show(this);
    }

    /**
     * 展示策略编辑对话框（修改名称/WLAN 设置/关联 AP）
     */
    private void showEditStrategyDialog(final ClibApTemplateItem templateItem) {
        // Offers rename, WLAN settings and link-AP, matched by comparing resource strings, as in
        // the AP edit dialog.
        StripDialogFragment apListDialog = DialogFactory.buildStripDialog(
                null, new String[] {ThemeManager.getString(R.string.ifac_edit_name),
                                    ThemeManager.getString(R.string.ifac_edit_wlan),
                                    ThemeManager.getString(R.string.ifac_link_ap)}, null);
        apListDialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String text) {
                if (ThemeManager.getString(R.string.ifac_edit_name).equals(text)) {
                    // 修改模板名称
                    IFunsAcNameEditFragment.showThisPage(IFunsAcControlFragment.this, mHandle,
                            2,
                            templateItem.getIndex(), (byte) 0, null);
                } else if (ThemeManager.getString(R.string.ifac_edit_wlan).equals(text)) {
                    // 修改 wlan 参数
                    IFunsAcWlanSettingFragment.showThisPage(IFunsAcControlFragment.this,
                            mHandle, templateItem.getIndex(), "");
                } else if (ThemeManager.getString(R.string.ifac_link_ap).equals(text)) {
                    // 关联到 AP
                    ClibApItem[] apItems = findApItems();
                    // The AP picker opens only when the router lists APs and the user passes the
                    // admin check; with no APs, a tip is shown instead.
                    if (!SysUtils.Arrays.isEmpty(apItems)) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        showThisPage(IFunsAcControlFragment.this, mHandle,
                                TYPE_SHOW_AP, (byte) 0, templateItem.getIndex());
                    } else {
                        showAlert(ThemeManager.getString(R.string.ifac_link_ap_tip));
                    }
                }
            }
        });
        apListDialog.show(IFunsAcControlFragment.this);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int extra) {
        UiUtils.Dev.logKitEvent(this, event, handle, extra);
        // Only event 4 reloads the device stats and rebuilds the page; other events are only
        // logged.
        if (event == 4) {
            refreshPageUi(true);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() != R.id.btn_ifac_ok) {
            return;
        }
        // Both picker writes need admin permission; without it the page stays open and nothing is
        // sent.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        // 为 AP 列表添加策略
        if (mShowType == TYPE_SHOW_AP) {
            List<Byte> apIds = new ArrayList<>();
            for (BaseHolderData it : mDataSource) {
                if (!(it instanceof IFunsAcApListData)) {
                    continue;
                }
                IFunsAcApListData itemData = (IFunsAcApListData) it;
                if (itemData.selected && itemData.apItem != null) {
                    apIds.add(Byte.valueOf(itemData.apItem.getApId()));
                    // 移除仍被选中的 ApId
                    if (!mApListIds.isEmpty()) {
                        // Boxing with Byte.valueOf makes this call List.remove(Object), which
                        // removes the id value; a bare byte would widen to int and remove by index
                        // instead. Whatever remains are originally linked APs that the user
                        // deselected.
                        mApListIds.remove(Byte.valueOf(itemData.apItem.getApId()));
                    }
                }
            }
            int idx = 0;
            // 选中的 AP，需要关联到当前模板中
            if (!apIds.isEmpty()) {
                // Example: template 3 started with APs 5 and 6 linked, and the user keeps 5, drops
                // 6 and adds 7. Then 5 and 7 are linked to template 3, and 6 is linked to 0 below.
                byte[] apIdChars = new byte[apIds.size()];
                for (byte it : apIds) {
                    apIdChars[idx++] = it;
                }
                mIFunsAcDev.relateApTemplate(mTemplateId, apIdChars);
            }
            // 原本在模板中但已取消选中的 AP，需要取消关联，取消关联即 设置为默认模板（0）
            if (!mApListIds.isEmpty()) {
                byte[] apIdChars = new byte[mApListIds.size()];
                idx = 0;
                for (byte it : mApListIds) {
                    apIdChars[idx++] = it;
                }
                mIFunsAcDev.relateApTemplate((byte) 0, apIdChars);
            }
            finish();
        } else if (mShowType == TYPE_SHOW_STRATEGY) {
            // 为模板控制关联 AP
            IFunsAcStrategyData itemData = null;
            // The first selected template row wins; the single-select click handler normally keeps
            // at most one selected.
            for (BaseHolderData it : mDataSource) {
                if (!(it instanceof IFunsAcStrategyData)) {
                    continue;
                }
                IFunsAcStrategyData data = (IFunsAcStrategyData) it;
                if (data.selected) {
                    itemData = data;
                    break;
                }
            }

            // The AP from the arguments is bound to the chosen template's index, or to 0 when none
            // is chosen, which clears its strategy.
            if (itemData != null && itemData.templateItem != null) {
                mIFunsAcDev.relateApTemplate(itemData.templateItem.getIndex(),
                        new byte[] {mApId});
            } else { //没有选中策略的情况下，将清除模板
                mIFunsAcDev.relateApTemplate((byte) 0, new byte[] {mApId});
            }
            finish();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        int btnId = button.getId();
        // The unchecking event of the other button is ignored; only the newly checked button sets
        // the tab state.
        if (checked) {
            if (btnId == R.id.rab_switch_ap_list) { //显示 AP 列表
                mRabApList.setSelected(true);
                // The other button is unchecked by hand as well, so the pair stays exclusive even
                // if the group does not enforce it.
                mRabAcStrategy.setChecked(false);
                mShowRabAp = true;
            } else if (btnId == R.id.rab_switch_ac_strategy) { // 显示模板
                mRabApList.setSelected(false);
                mRabAcStrategy.setChecked(true);
                mShowRabAp = false;
            }
            // Rebuilds without reloading stats, since only the tab changed; any swipe item left
            // open from the old list is then closed.
            refreshPageUi(false);
            if (mShowType == TYPE_SHOW_ALL) {
                SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
            }
        }
    }
    /**
     * Required by the interface but left empty: each list's swipe menu is built with its own
     * listener, mApListSwipeMenuListener or mStrategySwipeMenuListener.
     */
    @Override
    public void onMenuItemClick(BaseSwipeHolder vHolder, int dir, int menuId, String text) {
        // 侧滑菜单由各列表自己的监听处理
    }

}
