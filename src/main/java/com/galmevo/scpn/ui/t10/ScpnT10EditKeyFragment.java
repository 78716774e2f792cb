/*
 * Shows the keys of a T10 slave device as a grid and lets the user rename them, edit their bound
 * content or clear their binding. Each refresh builds one ScpnT10KeyData per key, and styles it by
 * whether the key has bound rule ids and a user-defined name. Tapping a key opens either the
 * bind-rule dialog or a strip dialog of options. The rename and clear-bind confirm buttons pass a
 * sub-key and its data to mCommCmdHandler, whose doAction hands them to sendCmd. After a change,
 * the handler is asked to refresh, which reloads the device through initDatas and redraws the
 * page.
 */
package com.galmevo.scpn.ui.t10;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;
import com.galmevo.scpn.ui.t10.data.ScpnT10KeyData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.decoration.GridItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * T10编辑按键UI
 */

@Deprecated
public class ScpnT10EditKeyFragment extends BaseListFragment{
    /**
     * Sub-keys sent through mCommCmdHandler and matched in sendCmd, so their values must stay
     * distinct.
     */
    private static final int KEY_RENAME = 1;
    private static final int KEY_CLEAR_BIND = 2;

    /**
     * Reused across refreshes: it is cleared and refilled with one entry per key each time.
     */
    private List<BaseHolderData> mHolderDataList = new ArrayList<>();

    private ScpnT10Slave mSlave;
    /**
     * Key count last read from the slave; it is used by onViewCreated to build the first grid.
     */
    private int mKeyCount;
    /**
     * Key count the current grid layout was built for; refreshPageUi compares it with the device
     * count to rebuild the grid only when the count changes.
     */
    private int mGridKeyCount;

    /**
     * Kept so that a rebuild can remove the previous divider decoration before adding a new one;
     * otherwise the lines would stack.
     */
    private GridItemDecoration mGridItemDecoration;

    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int key, boolean isFirst, Object data) {
            sendCmd(key, data);
        }

        @Override
        public void doRefresh() {
            // Redraws only if a slave is available (new or previously loaded) and the page is
            // active.
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    /**
     * The param type must match the sub-key: RenameCmdData for KEY_RENAME, Byte for
     * KEY_CLEAR_BIND, or the cast fails. Unknown sub-keys are ignored.
     */
    private void sendCmd(int subKey, Object param) {
        switch (subKey) {
            case KEY_RENAME:
                onRenameCmd((RenameCmdData) param);
                break;
            case KEY_CLEAR_BIND:
                onClearBindCmd((Byte) param);
                break;
        }
    }

    private void onRenameCmd(final RenameCmdData renameCmdData) {
        // Without admin permission it returns without renaming or refreshing.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) { // 判断是否为管理员权限
            return;
        }
        if (mSlave != null) {
            // The result is only logged; the page is refreshed whatever it returns.
            int ret = mSlave.setKeyName(renameCmdData.mKeyId, renameCmdData.mKeyName);
            mCommCmdHandler.doRefreshNow();
            Log.Activity.d("DEBUG ret = " + ret + ", renameCmdData.mKeyId = "
                    + renameCmdData.mKeyId + ", renameCmdData.mKeyName = " + renameCmdData.mKeyName);
        }
    }

    private void onClearBindCmd(final byte keyId) {
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) { // 判断是否为管理员权限
            return;
        }
        if (mSlave != null) {
            final McbGwDev master = mSlave.getMaster();
            // A slave with no master uses 0 as the master serial number.
            final long masterSn = master != null ? master.getSn() : 0;
            final long slaveSn = mSlave.getSn();
            // The listener holds the clearing steps; they run only when its click fires.
            LnkgRuleBindInfo.checkBindRuleDialog(this, masterSn, slaveSn, keyId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty name makes the grid fall back to the local default name. Together
                    // with the unbinding below, the key then gets the unbound, unnamed style.
                    int nameRet = mSlave.setKeyName(keyId, ""); // 清除按键名
                    // Passing null as the rule argument removes the key's current binding.
                    int bindRet = LnkgRuleBindInfo.bindRule(masterSn, slaveSn, keyId, null); // 解绑当前规则id
                    mCommCmdHandler.doRefreshNow();
                    Log.Activity.d("DEBUG nameRet = %d, bindRet = %d, keyId = %d", nameRet, bindRet, keyId);
                }
            });
        }
    }

    /**
     * 显示T10编辑按键UI
     */
    public static void showThisPage(Context context, int handle) {
        // The handle identifies the device; initDatas later resolves mHandle to the slave through
        // the API factory.
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, ScpnT10EditKeyFragment.class, args);
    }

    @Override
    protected void initField() {
        setTitle(R.string.scpn_t10_edit_title);
    }

    @Override
    protected boolean initDatas() {
        // The cast assumes the handle refers to a ScpnT10Slave; any other device type throws here.
        ScpnT10Slave dev = (ScpnT10Slave) UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null) {
            mSlave = dev;
            mKeyCount = mSlave.getKeyCount();
            return true;
        }
        // If the lookup fails, the previously loaded slave is kept. The method returns false only
        // if no slave was ever loaded.
        return mSlave != null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the count set by initDatas. If none was loaded, keyCount is 0, giving a two-column
        // grid that is rebuilt once refreshPageUi sees the real count.
        initLocRecyclerView(mKeyCount);
    }

    private void initLocRecyclerView(int keyCount) {
        // Recorded before the layout is built, so refreshPageUi can tell when the device's key
        // count differs.
        mGridKeyCount = keyCount;
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(
                getContext(),
                getHorSpanCount(keyCount)
        );
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Drops the decoration from a previous build before a fresh one is created.
        mRecyclerView.removeItemDecoration(mGridItemDecoration);
        mGridItemDecoration = new GridItemDecoration();
        mGridItemDecoration.setLineColor(
                UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line,
                        ThemeManager.getColor(R.color.comm_grayer)));
        // Vertical dividers are drawn at half their length.
        mGridItemDecoration.setVerticalLineLengthScale(0.5f);
        mRecyclerView.addItemDecoration(mGridItemDecoration);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg, mMainColor));
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Without a slave, only the base refresh runs and the list is left as it was.
        if (mSlave == null) {
            return;
        }

        int keyCount = mSlave.getKeyCount();
        // Example: the grid was built for 4 keys and the device now reports 6, so the layout is
        // rebuilt before the items are filled.
        if (mGridKeyCount != keyCount) {
            mKeyCount = keyCount;
            initLocRecyclerView(keyCount);
        }

        mHolderDataList.clear();

        final McbGwDev master = mSlave.getMaster();
        final long masterSn = master != null ? master.getSn() : 0;
        final long slaveSn = mSlave.getSn();
        // The result is read by position: entry keyId - 1 holds the binding of key keyId.
        List<LnkgRuleBindInfo> bindInfoList = LnkgRuleBindInfo.getKeyBindInfos(masterSn, slaveSn, keyCount, true);

        // Key ids are 1-based. For keyCount 4, ids 1 to 4 map to bind entries 0 to 3.
        for (byte keyId = 1; keyId <= keyCount; keyId++) {
            ScpnT10KeyData keyData = new ScpnT10KeyData(keyId);
            keyData.mRecyclerView = mRecyclerView;
            // Tells each item how many rows share the grid height, for example 3 rows for 6 keys
            // in two columns.
            keyData.mVerSpanCount = getVerSpanCount(keyCount);
            // Guards against a null list, a list shorter than the key count, or a null entry. In
            // those cases the key keeps its unbound defaults.
            if (bindInfoList != null && (keyId - 1) < bindInfoList.size() && bindInfoList.get(keyId - 1) != null) {
                keyData.mBindRuleIds = bindInfoList.get(keyId - 1).getBindRuleIds(); // 多规则，需要数组数据
                keyData.mBindRuleType = bindInfoList.get(keyId - 1).getBindType();
            }

            keyData.mIconResId = mSlave.getKeyIconResId(keyId);

            // 有用户自定义按键名就显示，否则展示默认按键名
            String slaveKeyName = mSlave.getKeyName(keyId);
            keyData.mDesc = !TextUtils.isEmpty(slaveKeyName) ? slaveKeyName : mSlave.getLocalDefaultKeyName(keyId);

            // 按钮样式，已经绑定规则显示白色背景，否则按是否有自定义按键名区分
            if (!SysUtils.Arrays.isEmpty(keyData.mBindRuleIds)) {
                keyData.mIconColor = mMainColor;
                keyData.mIconBgDrawable = getDrawable(R.drawable.bsvw_selector_oval_nor_white_pre_white60);
                keyData.mDescColorStateList = getColorStateList(R.color.bsvw_color_nor_white_pre_white60);
            } else {
                // 如果有用户自定义按键名，则按键背景和字体为白色半透明
                if (!TextUtils.isEmpty(slaveKeyName)) {
                    keyData.mIconColor = mMainColor;
                    keyData.mIconBgDrawable = getDrawable(R.drawable.bsvw_selector_oval_nor_white40_pre_white20);
                    keyData.mDescColorStateList = getColorStateList(R.color.bsvw_color_nor_white60_pre_white40);
                } else {
                    keyData.mIconColor = getColor(R.color.comm_white_60);
                    keyData.mIconBgDrawable = getDrawable(R.drawable.bsvw_selector_oval_nor_tran_pre_white40_str1_white60);
                    keyData.mDescColorStateList = getColorStateList(R.color.bsvw_color_nor_white60_pre_white40);
                }
            }
            // All items share one listener instance, built lazily.
            keyData.mItemClickListener = buildKeyClickListener();

            mHolderDataList.add(keyData);
        }
        // Hands the rebuilt list to the base list fragment for display.
        updateListDatas(mHolderDataList);

    }

    private void onClickKey(ScpnT10KeyData keyData) {
        String keyName = mSlave.getKeyName(keyData.mKeyId);
        // A key with no bound rules and no custom name goes straight to binding; any other key
        // gets the option dialog.
        if (SysUtils.Arrays.isEmpty(keyData.mBindRuleIds) && TextUtils.isEmpty(keyName)) {
            // 按键没绑定规则 && 没有用户按键自定名 显示要绑定的弹窗
            LnkgRuleBindInfo.showBindRuleDialog(this, mHandle, keyData.mKeyId, null, ScpnT10NameFragment.class.getName());
        } else {
            // 显示编辑弹窗
            showEditDialog(keyData);
        }
    }

    private int getVerSpanCount(int keyCount) {
        // Example: 2 keys give 2 rows in one column, 6 keys give 3 rows in two columns, and 5 keys
        // give 2 rows because of integer division.
        return (2 == keyCount) ? keyCount : keyCount / 2;
    }

    private IItemClickListener mKeyClickListener = null;

    private IItemClickListener buildKeyClickListener() {
        // Created on first use and then reused for every key item.
        if (null == mKeyClickListener) {
            mKeyClickListener = new IItemClickListener<ScpnT10KeyData>() {
                @Override
                public void onItemClick(View v, final ScpnT10KeyData data) {
                    onClickKey(data);
                }
            };
        }
        return mKeyClickListener;
    }

    /**
     * 显示重命名 | 编辑内容 | 清除绑定 选项
     */
    private void showEditDialog(final ScpnT10KeyData data) {
        // Offers three options (rename, edit content, clear bind), all drawn in the main theme
        // colour.
        StripDialogFragment dialogFragment = DialogFactory.buildStripDialog(null,
                new String[]{getStringSafely(R.string.bsvw_comm_rename),
                        getStringSafely(R.string.scpn_t10_edit_edit_content),
                        getStringSafely(R.string.scpn_t10_edit_clear_bind)
                }, new int[]{mMainColor, mMainColor, mMainColor});

        // 设置选项点击监听
        dialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String itemText) {
                // The tapped option is identified by comparing its text with the same string
                // resources, so the three strings must differ.
                if (getStringSafely(R.string.bsvw_comm_rename).equals(itemText)) { //重命名
                    showRenameDialog(data.mKeyId, data.mDesc);
                } else if (getStringSafely(R.string.scpn_t10_edit_edit_content).equals(itemText)) { // 编辑内容
                    // Bind type 1 means linkage rules and type 2 means one-key execution. Any
                    // other type opens the bind dialog, as if the key were unbound.
                    if (1 == data.mBindRuleType) {// 按键绑定了规则
                        if (LnkgRuleBindInfo.hasLnkgRule()) {// 有单设备规则，跳转选择规则页面
                            LnkgRuleBindInfo.gotoRuleChosePage(ScpnT10EditKeyFragment.this, mHandle, data.mKeyId, data.mBindRuleIds, ScpnT10NameFragment.class.getName());
                        } else {
                            LnkgRuleBindInfo.showNoRuleRemindDialog(ScpnT10EditKeyFragment.this);
                        }
                    } else if (2 == data.mBindRuleType) {// 按键绑定了一键执行
                        if (LnkgRuleBindInfo.hasSceneRule()) {// 有一键执行规则，跳转选择一键执行规则页面
                            LnkgRuleBindInfo.gotoSceneChosePage(ScpnT10EditKeyFragment.this, mHandle, data.mKeyId, data.mBindRuleIds, ScpnT10NameFragment.class.getName());
                        } else {
                            LnkgRuleBindInfo.showNoShortcutRemindDialog(ScpnT10EditKeyFragment.this);
                        }
                    } else {
                        // 显示绑定规则弹窗
                        LnkgRuleBindInfo.showBindRuleDialog(ScpnT10EditKeyFragment.this, mHandle, data.mKeyId, null, ScpnT10NameFragment.class.getName());
                    }

                } else if (getStringSafely(R.string.scpn_t10_edit_clear_bind).equals(itemText)) { // 清除绑定
                    showClearBindDialog(data.mKeyId, data.mDesc);
                }
            }
        });

        // The dialog can be dismissed by tapping outside it or by a grey cancel button.
        dialogFragment.setTouchCancelEnable(true); // 设置可以点击空白处取消
        dialogFragment.setShowCancel(true); // 显示取消按键
        dialogFragment.setColorCancel(Color.GRAY);
        dialogFragment.show(this);
    }

    /**
     * 显示重命名输入框
     */
    private void showRenameDialog(final byte keyId, String oldKeyName) {
        // Pre-filled with the key's displayed text, which may be the default name rather than a
        // custom one.
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog(oldKeyName, null);
        dialogFragment.setTitle(getStringSafely(R.string.bsvw_comm_rename));
        dialogFragment.setNegativeMsg(getStringSafely(R.string.bsvw_comm_cancel), null);
        // Input is limited to 10 characters.
        dialogFragment.setTextMaxLength(10);
        dialogFragment.setPositiveMsg(getStringSafely(R.string.bsvw_comm_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = dialogFragment.getCurrentValue();
                // The entered text is passed on as it is, even when empty. The rename then runs
                // through sendCmd and its admin check.
                mCommCmdHandler.onHappened(KEY_RENAME, new RenameCmdData(keyId, msg));
            }
        });
        dialogFragment.show(this);
    }


    /**
     * 显示按键是否清除绑定提示
     */
    private void showClearBindDialog(final byte keyId, String oldKeyName) {
        // The confirmation message embeds the key's displayed name.
        MsgDialogFragment msgDialogFragment = DialogFactory.buildMsgDialog(String.format(getString(R.string.scpn_t10_edit_clear_bind_dialog_msg), oldKeyName), 0);
        msgDialogFragment.setTitle(R.string.scpn_t10_edit_clear_bind_dialog_title);
        msgDialogFragment.setNegativeMsg(getStringSafely(R.string.bsvw_comm_cancel), null);
        msgDialogFragment.setPositiveMsg(getStringSafely(R.string.bsvw_comm_clear), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The byte key id is boxed here, matching the Byte cast in sendCmd.
                mCommCmdHandler.onHappened(KEY_CLEAR_BIND, keyId);
            }
        });
        msgDialogFragment.show(this);
    }

    private int getHorSpanCount(int keyCount) {
        // 两键一列，否则两列
        return (2 == keyCount) ? 1 : 2;
    }

    /**
     * 重命名列表项发出的命令参数
     */
    private class RenameCmdData {
        /**
         * Carries the key id and the entered name from the rename dialog to onRenameCmd.
         */
        private byte mKeyId;
        private String mKeyName;

        private RenameCmdData(byte keyId, String keyName) {
            this.mKeyId = keyId;
            this.mKeyName = keyName;
        }
    }
}
