/*
 * Shows a device's keys in a grid and colors each key by whether it has bound linkage rules, only
 * a name, or neither; a circle view shows how many keys are used. initDatas resolves the
 * ScpnT10Slave from mHandle, initView builds the adapter, grid and pop menu, and refreshPageUi
 * rebuilds one ScpnT10KeyData per key. While the page is resumed it listens to kit events, and
 * codes 1 to 4 ask mCommCmdHandler to refresh. Key taps run bound rules through the same handler,
 * whose doAction routes to sendCmd.
 */
package com.galmevo.scpn.ui.t10;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;
import com.galmevo.scpn.theme.ScenePanelThemeProvider;
import com.galmevo.scpn.ui.t10.data.ScpnT10KeyData;
import com.galmevo.scpn.ui.t10.view.ScpnT10CircleStatusView;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.decoration.GridItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 面板控制主页
 */
@Deprecated
public class ScpnT10ControlFragment extends BaseFragment implements KitEventHandler {

    private RecyclerView mRecyclerView;
    /**
     * Kept so initLocRecyclerView can remove the previous decoration before adding a new one.
     */
    private GridItemDecoration mGridItemDecoration;
    private ScpnT10CircleStatusView mScpnT10CircleStatusView;
    private ScpnT10Slave mSlave;
    private BaseRecyclerAdapter mBaseRecyclerAdapter;
    /**
     * One list reused across refreshes: it is cleared and refilled on every refreshPageUi, then
     * handed to the adapter.
     */
    private List<BaseHolderData> mHolderDataList = new ArrayList<>();
    /**
     * mKeyCount is the device's key count as last read; mLayoutKeyCount is the count the grid was
     * last built for, and refreshPageUi compares the two to rebuild the layout when the device
     * reports a different count.
     */
    private int mKeyCount;
    private int mLayoutKeyCount;
    /**
     * Action id that onClickKey passes along with the rule id list, and that sendCmd matches
     * again.
     */
    private static final int KEY_EXE_RULE = 1;

    /**
     * doRefresh re-reads the device data and redraws only when that succeeds and the page is
     * active.
     */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int actId, boolean isFirst, Object extra) {
            sendCmd(actId, extra);
        }

        @Override public void doRefresh() {
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };


    /**
     * For KEY_EXE_RULE, extra must be the List<Integer> of rule ids; other action ids are ignored.
     */
    private void sendCmd(int cmdId, Object extra) {
        if (cmdId == KEY_EXE_RULE) {
            onExeRuleCmd((List<Integer>) extra);
        }
    }

    /**
     * A found device replaces mSlave and its key count and counts as valid without a data check;
     * when the lookup returns null, the previous mSlave, if any, is kept and its checkDataValid
     * decides.
     */
    @Override protected boolean initDatas() {
        ScpnT10Slave slave = (ScpnT10Slave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            mSlave = slave;
            mKeyCount = mSlave.getKeyCount();
        } else {
            return mSlave != null && mSlave.checkDataValid();
        }
        return true;
    }


    @Override protected void setContent() {
        setContentView(R.layout.scpn_t10_layout_fragment_control);
    }

    @Override protected void initView() {
        mScpnT10CircleStatusView = (ScpnT10CircleStatusView) findViewById(R.id.scpn_t10_ctrl_csv);
        mRecyclerView = (RecyclerView) findViewById(R.id.scpn_t10_ctrl_recycler);
        mBaseRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRecyclerView.setAdapter(mBaseRecyclerAdapter);
        // This dereferences mSlave, so initDatas must have found the device before initView runs.
        initLocRecyclerView(mKeyCount);

        // Menu clicks are matched by item title, so each label compared in onItemClick must come
        // from the same string resource used when adding the item.
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_ic_pop_menu, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopMenu popMenu = new PopMenu(getActivity());
                popMenu.addItem(new PopMenuItem(R.drawable.bsvw_comm_edit,
                        getString(R.string.scpn_t10_edit_title)));
                popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_dev_info,
                        getStringSafely(R.string.bsvw_dev_setting_dev_info)));
                popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_help,
                        getString(R.string.bsvw_dev_setting_faq)));
                popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        if (getStringSafely(R.string.scpn_t10_edit_title).equals(title)) {
                            ScpnT10EditKeyFragment.showThisPage(getContext(), mHandle);
                        } else if (getStringSafely(R.string.bsvw_dev_setting_faq).equals(title)) {
                            // 常见问题
                            if (null != mSlave) {
                                // The FAQ page opens only when a device is loaded, since its URL
                                // comes from mSlave.
                                CmpgWebViewFragment.showThisPage(getContext(), title,
                                        mSlave.getFaqUrl());
                            }
                        } else if (getStringSafely(R.string.bsvw_dev_setting_dev_info).equals(title)){
                            // The device info page receives the handle under the same bf.k.handle
                            // key that ScpnCpTabFragment uses.
                            Bundle args = new Bundle();
                            args.putInt("bf.k.handle", mHandle);
                            UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), args);
                        }

                    }
                });
                popMenu.show(view);
            }
        });
    }

    /**
     * Vertical style scrolls vertically with getHorSpanCount columns; otherwise the grid scrolls
     * horizontally with getVerSpanCount rows.
     */
    private void initLocRecyclerView(int keyCount) {
        if (mSlave.controlUiVerticalStyle()) {
            GridLayoutManager gridLayoutManager =
                    new GridLayoutManager(getContext(), getHorSpanCount(keyCount));
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else {
            GridLayoutManager gridLayoutManager =
                    new GridLayoutManager(getContext(), getVerSpanCount(keyCount));
            gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }
        // Removing the old decoration first stops repeated calls from stacking dividers; the count
        // is then recorded so refreshPageUi can detect a change.
        mRecyclerView.removeItemDecoration(mGridItemDecoration);
        mGridItemDecoration = new GridItemDecoration();
        mGridItemDecoration.setHorizontalLineLengthScale(.5f);
        mRecyclerView.addItemDecoration(mGridItemDecoration);
        mLayoutKeyCount = keyCount;
    }

    /**
     * Columns for the vertical layout: 2 keys give 2, and any other count gives half of it by
     * integer division, so 6 keys give 3, 8 give 4 and 3 give 1.
     */
    private int getHorSpanCount(int keyCount) {
        return (2 == keyCount) ? 2 : keyCount / 2;
    }

    /**
     * Rows for the horizontal layout: 1 for two keys, 2 for any other count.
     */
    private int getVerSpanCount(int keyCount) {
        return (2 == keyCount) ? 1 : 2;
    }

    @Override public void onCompatResume() {
        super.onCompatResume();
        // Events arrive only between resume and pause, because onCompatPause unregisters this
        // handler.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);

    }

    @Override public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void initField() {
    }

    @Override
    public void onKitEventReceived(int code, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, code, handle, err);
        // Codes 1 to 4 trigger a refresh through mCommCmdHandler; every other code is only logged.
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCommCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    @Override public void refreshPageUi() {
        super.refreshPageUi();
        // The title is set before the null check, so it updates even when no device is loaded.
        refreshTitle();
        if (mSlave == null) {
            return;
        }

        int localKeyCount = mSlave.getKeyCount();
        // When the key count has changed since the last layout, the grid manager and decoration
        // are rebuilt before the new items are bound.
        if (mLayoutKeyCount != localKeyCount) {
            mKeyCount = localKeyCount;
            initLocRecyclerView(localKeyCount);
        }

        mHolderDataList.clear();
        // active[i] marks key i + 1 as used for the circle view, and useKeyCount counts the same
        // keys.
        boolean[] active = new boolean[localKeyCount];
        int useKeyCount = 0;

        final McbGwDev master = mSlave.getMaster();
        // Without a master, the bind info lookup uses 0 as the master serial.
        final long msn = null != master ? master.getSn() : 0;
        final List<LnkgRuleBindInfo> keyBindInfos =
                LnkgRuleBindInfo.getKeyBindInfos(msn, mSlave.getSn(), localKeyCount, true);


        // Key ids run from 1 to the key count, while the bind info list and the active array are
        // indexed by keyId - 1.
        for (byte keyId = 1; keyId<=localKeyCount; keyId++) {
            ScpnT10KeyData keyData = new ScpnT10KeyData(keyId);
            keyData.mRecyclerView = mRecyclerView;

            // 设置一行摆放个数
            if (mSlave.controlUiVerticalStyle()) {
                // The item gets the opposite span helper from the layout manager: getVerSpanCount
                // here in vertical style, and getHorSpanCount in horizontal style.
                keyData.mVerSpanCount = getVerSpanCount(localKeyCount);
            } else {
                keyData.mHorSpanCount = getHorSpanCount(localKeyCount);
            }

            // Bind info is used only when the list has a non-null entry for this key; otherwise
            // the key carries no bound rules.
            if (null != keyBindInfos &&(keyId - 1) < keyBindInfos.size() &&
                    null != keyBindInfos.get(keyId -1)) {
                keyData.mBindRuleIds =
                        keyBindInfos.get(keyId -1).getBindRuleIds();
                keyData.mBindRuleType = keyBindInfos.get(keyId -1).getBindType();
            }

            keyData.mIconResId = mSlave.getKeyIconResId(keyId);
            keyData.mRealKeyName = mSlave.getKeyName(keyId);
            // The shown description is the device's key name, or the local default name when that
            // name is empty.
            keyData.mDesc =
                    !TextUtils.isEmpty(keyData.mRealKeyName) ? keyData.mRealKeyName
                            : mSlave.getLocalDefaultKeyName(keyId);
            // Three styles in priority order: bound rules, then named without rules, then unused.
            // Only the first two count as used, so 6 keys with 2 bound and 1 only named show
            // "3/6".
            if (!SysUtils.Arrays.isEmpty(keyData.mBindRuleIds)) {// 已绑定规则
                keyData.mIconColor = getColor(R.color.comm_white);
                keyData.mIconBgDrawable =
                        getDrawable(R.drawable.bsvw_selector_oval_nor_main_pre_mainlight);
                keyData.mDescColorStateList =
                        ScenePanelThemeProvider.getProvider().getT10DisableColor();
                active[keyId - 1] = true;
                useKeyCount += 1;
            } else if (!TextUtils.isEmpty(keyData.mRealKeyName)) { // 已命名
                keyData.mIconColor = getColor(R.color.comm_white);
                keyData.mIconBgDrawable =
                        getDrawable(R.drawable.bsvw_selector_oval_nor_black10_pre_black5);
                keyData.mDescColorStateList =
                        ScenePanelThemeProvider.getProvider().getT10DisableColor();
                active[keyId - 1] = true;
                useKeyCount += 1;
            } else {
                keyData.mIconColor = getColor(R.color.black_theme_26);
                keyData.mIconBgDrawable =
                        getDrawable(R.drawable.bsvw_selector_oval_nor_tran_pre_black5_str1_black10);
                keyData.mDescColorStateList =
                        ScenePanelThemeProvider.getProvider().getT10EnableColor();
            }
            // Every key shares the one listener that buildKeyClickListener creates lazily.
            keyData.mItemClickListener = buildKeyClickListener();
            mHolderDataList.add(keyData);
        }

        mScpnT10CircleStatusView.setCenterText(useKeyCount + "/" + localKeyCount);
        mScpnT10CircleStatusView.setKeyStatus(active);
        mBaseRecyclerAdapter.updateAndNotifyData(mHolderDataList);
    }

    private void refreshTitle() {
        String title = UiUtils.Dev.getDevShowName(mSlave);
        if(SysUtils.Text.isEmpty(title)) {
            title = ThemeManager.getString(R.string.scpn_cp_dev_name);
        }
        mCtrlBarHelper.setTitle(title);
    }

    /**
     * Created on first use by buildKeyClickListener and reused for every key after that.
     */
    private IItemClickListener mKeyClickListener = null;

    private IItemClickListener buildKeyClickListener() {
        if (null == mKeyClickListener) {
            mKeyClickListener = new IItemClickListener<ScpnT10KeyData>() {

                @Override
                public void onItemClick(View v, ScpnT10KeyData item) {
                    onClickKey(item);
                }
            };
        }
        return mKeyClickListener;
    }

    private void onClickKey(ScpnT10KeyData keyData) {
        // Same priority as refreshPageUi: bound keys run their rules, named-only keys just show a
        // not-bound toast, and unnamed keys open the bind-rule dialog with ScpnT10NameFragment's
        // class name.
        if (!SysUtils.Arrays.isEmpty(keyData.mBindRuleIds)) { // 已绑定控制规则, 直接执行规则
            mCommCmdHandler.onHappened(KEY_EXE_RULE, keyData.mBindRuleIds);
        } else if (!TextUtils.isEmpty(keyData.mRealKeyName)) { // 已命名
            AlertToast.showShortAlert(this, getStringSafely(R.string.lnkg_not_bind_rule));
        } else {
            LnkgRuleBindInfo.showBindRuleDialog(this, mHandle, keyData.mKeyId, null,
                    ScpnT10NameFragment.class.getName());
        }
    }

    private void onExeRuleCmd(@NonNull List<Integer> emetRuleIds) {

        // A return of 0 means success; any other value shows the failure toast.
        int ret = LnkgRuleBindInfo.exeRule(emetRuleIds);
        if (ret != 0) {
            AlertToast.showShortAlert(this, getStringSafely(R.string.lnkg_exe_failed));
        } else {
            AlertToast.showShortAlert(this, getStringSafely(R.string.lnkg_exe_success));
        }

    }
}
