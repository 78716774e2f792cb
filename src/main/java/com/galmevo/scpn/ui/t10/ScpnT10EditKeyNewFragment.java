/*
 * Shows one tile per key of the device found by the page's handle, and lets an admin rename a key,
 * change the linkage rule or shortcut bound to it, or clear that binding. initDatas resolves the
 * slave device and the linkage interface, and refreshPageUi rebuilds the grid from the saved key
 * names and the bind infos. Clicking a key either opens the bind-rule dialog directly or opens a
 * menu of actions. Confirmed renames and clears go through mCommCmdHandler to doAction and then
 * sendCmd. Device and linkage events received while the page is resumed ask the same handler for a
 * refresh, which reloads the data and redraws only when the page is active.
 */
package com.galmevo.scpn.ui.t10;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;
import com.galmevo.scpn.ui.data.ScpnKeyData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.decoration.GridItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ScpnT10EditKeyNewFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Set only when the handle resolves to a ScpnT10Slave; a failed lookup keeps any earlier
     * value.
     */
    private ScpnT10Slave mSlave;
    private int mKeyCount;
    /**
     * Key count the current grid layout was built for; refreshPageUi compares it with the device's
     * current count to decide whether to rebuild the layout.
     */
    private int mGridKeyCount;
    /**
     * Reused list that is cleared and refilled on every refresh before it is handed to
     * updateListDatas.
     */
    private List<BaseHolderData> mHolderDataList = new ArrayList<>();
    private GridItemDecoration mGridItemDecoration;
    private LnkgCmntyInterface mLnkgCmntyInterface;
    /**
     * Single handler for both refreshes and user commands, so the dialogs never call the device
     * directly.
     */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doRefresh() {
            // Redraws only when the device and linkage data load successfully and the page is
            // still active.
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }

        @Override
        public void doAction(int cnf, boolean isFirst, Object cmdData) {
            // isFirst is ignored; only the command code and its payload are forwarded.
            sendCmd(cnf, cmdData);
        }
    };

    private static final int KEY_RENAME = 1;       //重命名
    private static final int KEY_CLEAR_BIND = 2;   //清除绑定

    /**
     * The payload type must match the code: RenameCmdData for KEY_RENAME and a boxed Byte key id
     * for KEY_CLEAR_BIND. Unknown codes do nothing.
     */
    private void sendCmd(int cnf, Object cmdData) {
        switch (cnf) {
            case KEY_RENAME:
                onRenameCmd((RenameCmdData) cmdData);
                break;
            case KEY_CLEAR_BIND:
                onClearBindCmd((Byte) cmdData);
                break;
            default:
                break;
        }
    }

    private void onRenameCmd(RenameCmdData renameCmdData) {
        // Non-admin users return silently and nothing is changed.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        if (null != mSlave) {
            // The result code is only logged.
            int ret = mSlave.setKeyName(renameCmdData.mKeyId, renameCmdData.mKeyName);
            Log.Activity.d("DEBUG ret = " + ret + ", renameCmdData.mKeyId = " + renameCmdData.mKeyId + ", renameCmdData.mKeyName = " + renameCmdData.mKeyName);
        }
    }

    private void onClearBindCmd(final byte keyId) {
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        if (null != mSlave) {
            // Master serial stays 0 when the slave has no master, and that 0 is passed on to the
            // bind calls.
            long masterSn = 0;
            McbGwDev master = mSlave.getMaster();
            if (master != null) {
                masterSn = master.getSn();
            }
            // Final copies so the anonymous listener below can capture them.
            final long masterSnTemp = masterSn;
            final long slaveSn = mSlave.getSn();
            // The clear happens only in the listener passed to checkBindRuleDialog, after that
            // check lets it run.
            LnkgRuleBindInfo.checkBindRuleDialog(this, masterSnTemp, slaveSn, keyId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing does two things: it resets the saved name to empty, so the tile
                    // falls back to the default name, and it binds a null rule list for the key.
                    int ret = mSlave.setKeyName(keyId, "");
                    int bindRet = LnkgRuleBindInfo.bindRule(masterSnTemp, slaveSn, keyId, null);
                    Log.Activity.d("DEBUG nameRet = %d, bindRet = %d, keyId = %d", ret, bindRet, keyId);
                }
            });
        }
    }


    /**
     * Opens this fragment in a SimpleActivity and passes the device handle under "bf.k.handle".
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, ScpnT10EditKeyNewFragment.class, bundle);
    }

    @Override
    protected void initField() {
        setTitle(R.string.scpn_t10_edit_title);
        // Refresh delay of 3000 ms for refreshes requested through the handler.
        mCommCmdHandler.setRefreshDelayMs(3000);
    }

    @Override
    protected boolean initDatas() {
        // The handle may belong to another device type or to none; the instanceof check guards the
        // cast.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof ScpnT10Slave) {
            mSlave = (ScpnT10Slave) baseDev;
            mKeyCount = mSlave.getKeyCount();
        }

        // Only a non-null interface replaces the field, so a failed lookup keeps the earlier
        // value.
        LnkgCmntyInterface lnkgApi = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (lnkgApi != null) {
            mLnkgCmntyInterface = lnkgApi;
        }

        // True only when a slave exists, its data is valid, and a linkage interface is available.
        return (mSlave != null && mSlave.checkDataValid()) && mLnkgCmntyInterface != null;
    }

    @Override
    protected void initView() {
        super.initView();

        setAdapter(SimpleAdapterHelper.recyclerAdapter());
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg, mMainColor));

        // Builds the grid from the mKeyCount that initDatas captured.
        initLocRecyclerView(mKeyCount);
    }

    private void initLocRecyclerView(int keyCount) {
        mGridKeyCount = keyCount;
        // Four or more keys use two columns, otherwise one: 6 keys give 3 rows of 2, and 3 keys
        // give a single column.
        final int spanCount = keyCount >= 4 ? 2 : 1;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        mRecyclerView.setLayoutManager(layoutManager);
        // The previous decoration is removed before a new one is made, so rebuilding the layout
        // does not stack dividers.
        mRecyclerView.removeItemDecoration(mGridItemDecoration);
        mGridItemDecoration = new GridItemDecoration();
        mGridItemDecoration.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line, 0x33000000));
        setItemDecoration(mGridItemDecoration);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 设备事件与联动/绑定事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);

        // Linkage events 500–699 and 700–799 are registered on the linkage interface's handle.
        // This needs mLnkgCmntyInterface to be set by an earlier initDatas.
        ShareData.sKitEventDispatcher.registerEvent(this, mLnkgCmntyInterface.getHandle(), 500, 699);
        ShareData.sKitEventDispatcher.registerEvent(this, mLnkgCmntyInterface.getHandle(), 700, 799);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Drops every registration, so no refresh is triggered while the page is paused.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Re-reads the key count; if it has changed, the layout is rebuilt before the list is
        // filled.
        final int keyCount = mSlave.getKeyCount();
        if (mGridKeyCount != keyCount) {
            mKeyCount = keyCount;
            initLocRecyclerView(mKeyCount);
        }

        mHolderDataList.clear();
        long masterSn = 0;
        McbGwDev master = mSlave.getMaster();
        if (master != null) {
            masterSn = master.getSn();
        }
        long slaveSn = mSlave.getSn();
        // The returned list is indexed by key id minus one.
        List<LnkgRuleBindInfo> bindInfos = LnkgRuleBindInfo.getKeyBindInfos(masterSn, slaveSn, keyCount, true);
        // Key ids are 1-based and run up to keyCount.
        for (byte i = 1; i <= keyCount; ++i) {
            ScpnKeyData keyData = new ScpnKeyData(i, mKeyCount, mRecyclerView);
            keyData.setUseSpanSize(false);
            // Guards against a null list, a list shorter than keyCount, and null entries. Keys
            // without info keep their default rule fields.
            if (bindInfos != null && (i - 1) < bindInfos.size() && (bindInfos.get(i - 1) != null)) {
                keyData.mBindRuleIds = bindInfos.get(i - 1).getBindRuleIds();
                keyData.mBindRuleType = bindInfos.get(i - 1).getBindType();
            }
            String customKeyName = mSlave.getKeyName(i);//保存的名称
            // A key whose saved name is empty shows the local default name for that key id.
            keyData.mDesc = !TextUtils.isEmpty(customKeyName) ? customKeyName : mSlave.getLocalDefaultKeyName(i);//最终显示的名称
            // Styles are chosen in priority order: bound keys first, then keys with a custom name,
            // then keys with neither, which use 0x99FFFFFF text.
            if (!SysUtils.Arrays.isEmpty(keyData.mBindRuleIds)) {//已绑定规则或快捷方式
                keyData.setTxtShowRid(mMainColor, R.color.bsvw_color_nor_white_pre_white60, R.drawable.bsvw_selector_oval_nor_white_pre_white60);
            } else if (!TextUtils.isEmpty(customKeyName)) {//未绑定规则或快捷方式, 但是有自己设置的名称
                keyData.setTxtShowRid(mMainColor, R.color.bsvw_color_nor_white60_pre_white40, R.drawable.bsvw_selector_oval_nor_white40_pre_white20);
            } else {//未绑定规则或快捷方式, 且没有自己设置过的名称
                keyData.setTxtShowRid(0x99FFFFFF, R.color.bsvw_color_nor_white60_pre_white40, R.drawable.bsvw_selector_oval_nor_tran_pre_white40_str1_white60);
            }

            // All tiles share one click listener, which receives the clicked tile's data.
            keyData.mItemClickListener = mKeyClickListener;
            mHolderDataList.add(keyData);
        }
        updateListDatas(mHolderDataList);
    }

    /**
     * Reads the saved name from the device because mDesc may hold the default-name fallback.
     */
    private void onClickKey(ScpnKeyData keyData) {
        String customKeyName = mSlave.getKeyName(keyData.mKeyId);//保存的名称
        if (SysUtils.Arrays.isEmpty(keyData.mBindRuleIds) &&
                TextUtils.isEmpty(customKeyName)) {//未绑定 && 未自定义名称
            // A key that is neither bound nor renamed goes straight to binding, with
            // ScpnT10NameFragment named as the follow-up page.
            LnkgRuleBindInfo.showBindRuleDialog(this, mHandle, keyData.mKeyId, null, ScpnT10NameFragment.class.getName());
        } else {//已绑定 或者 已自定义名称
            showEditDialog(keyData);
        }
    }

    private void showEditDialog(final ScpnKeyData keyData) {
        // Three menu entries, all in the main color.
        StripDialogFragment stripDialog = DialogFactory.buildStripDialog(null,
                new String[]{getStringSafely(R.string.bsvw_comm_rename), getStringSafely(R.string.scpn_t10_edit_edit_content), getStringSafely(R.string.scpn_t10_edit_clear_bind)},
                new int[]{mMainColor, mMainColor, mMainColor});
        stripDialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // The clicked item is matched by comparing label strings, so the three labels must
                // differ.
                if (getStringSafely(R.string.bsvw_comm_rename).equals(item)) {
                    showRenameDialog(keyData.mKeyId, keyData.mDesc);
                } else if (getStringSafely(R.string.scpn_t10_edit_edit_content).equals(item)) {
                    // Bind type 1 opens the linkage rule chooser and 2 opens the shortcut chooser.
                    // Each first shows a reminder dialog if none exist. Any other type falls back
                    // to the bind dialog.
                    if (1 == keyData.mBindRuleType) {//联动规则
                        if (!LnkgRuleBindInfo.hasLnkgRule()) {//无规则
                            LnkgRuleBindInfo.showNoRuleRemindDialog(ScpnT10EditKeyNewFragment.this);
                        } else {
                            LnkgRuleBindInfo.gotoRuleChosePage(ScpnT10EditKeyNewFragment.this, mHandle, keyData.mKeyId, keyData.mBindRuleIds, ScpnT10NameFragment.class.getName());
                        }
                    } else if (2 == keyData.mBindRuleType) {//快捷方式
                        if (!LnkgRuleBindInfo.hasSceneRule()) {//无快捷方式
                            LnkgRuleBindInfo.showNoShortcutRemindDialog(ScpnT10EditKeyNewFragment.this);
                        } else {
                            LnkgRuleBindInfo.gotoSceneChosePage(ScpnT10EditKeyNewFragment.this, mHandle, keyData.mKeyId, keyData.mBindRuleIds, ScpnT10NameFragment.class.getName());
                        }
                    } else {
                        LnkgRuleBindInfo.showBindRuleDialog(ScpnT10EditKeyNewFragment.this, mHandle, keyData.mKeyId, null, ScpnT10NameFragment.class.getName());
                    }
                } else if (getStringSafely(R.string.scpn_t10_edit_clear_bind).equals(item)) {
                    // Asks for confirmation before clearing.
                    showClearBindDialog(keyData.mKeyId, keyData.mDesc);
                }
            }
        });

        stripDialog.setTouchCancelEnable(true);
        stripDialog.setShowCancel(true);
        stripDialog.setColorCancel(Color.GRAY);
        stripDialog.show(this);
    }

    private void showRenameDialog(final byte keyId, String keyName) {
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog(keyName, null);
        dialogFragment.setTitle(getStringSafely(R.string.bsvw_comm_rename));
        dialogFragment.setNegativeMsg(getStringSafely(R.string.bsvw_comm_cancel), null);
        // Input here is capped at 10 characters.
        dialogFragment.setTextMaxLength(10);
        dialogFragment.setPositiveMsg(getStringSafely(R.string.bsvw_comm_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current text is sent as entered, including an empty string.
                mCommCmdHandler.onHappened(KEY_RENAME, new RenameCmdData(keyId, dialogFragment.getCurrentValue()));
            }
        });
        dialogFragment.show(this);
    }

    private void showClearBindDialog(final byte keyId, String keyName) {
        // The key's displayed name is put into the message format string.
        MsgDialogFragment msgDialog = DialogFactory.buildMsgDialog(String.format(getString(R.string.scpn_t10_edit_clear_bind_dialog_msg), keyName), 0);
        msgDialog.setTitle(R.string.scpn_t10_edit_clear_bind_dialog_title);
        msgDialog.setNegativeMsg(getStringSafely(R.string.bsvw_comm_cancel), null);
        msgDialog.setPositiveMsg(getStringSafely(R.string.bsvw_comm_clear), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // keyId is boxed to a Byte here, matching the cast in sendCmd.
                mCommCmdHandler.onHappened(KEY_CLEAR_BIND, keyId);
            }
        });
        msgDialog.show(this);
    }

    private IItemClickListener<ScpnKeyData> mKeyClickListener = new IItemClickListener<ScpnKeyData>() {
        @Override
        public void onItemClick(View itemView, ScpnKeyData keyData) {
            onClickKey(keyData);
        }
    };

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        // Device events 1–4 and linkage events 501, 502, 707 and 708 request a refresh; every
        // other event is only logged.
        UiUtils.Dev.logKitEvent(this, event, handle, err);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 501:
            case 502:
            case 707:
            case 708:
                mCommCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Payload carried through the command handler for KEY_RENAME.
     */
    private class RenameCmdData {
        private byte mKeyId;
        private String mKeyName;

        private RenameCmdData(byte keyId, String keyName) {
            mKeyId = keyId;
            mKeyName = keyName;
        }
    }
}
