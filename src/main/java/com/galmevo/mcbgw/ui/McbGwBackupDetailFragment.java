/*
 * Shows one gateway configuration backup, chosen by config id, and lets an admin delete it, import
 * it onto the gateway or start the export flow, and edit its comment. initDatas finds the item by
 * mConfigId in McbGwDev's config backup, and refreshPageUi builds an info section and a content
 * section from it. An accepted import opens a progress dialog driven by kit events: 1710 sets the
 * progress, and 1708/1709 turn the dialog into a result that closes after DELAY_DISMISS_DIALOG_MS.
 * On success, a gateway-restart notice follows, and its OK button finishes the page.
 * mWaitDialogFragment also works as the running-operation flag for back press and pause, and all
 * delayed work goes through mHandler, which is cleared in onStop.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibCfgBackupItem;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbGwBackupDetailFragment extends BaseListFragment implements KitEventHandler {
    /** 对话框展示时间 */
    private static final int DELAY_DISMISS_DIALOG_MS = 1000;
    /**
     * The extra 100 ms places the restart notice after the result dialog has closed: 1100 ms after
     * event 1708, compared with 1000 ms for the dismiss.
     */
    private static final int DELAY_SHOW_RESTART_DIALOG_MS = DELAY_DISMISS_DIALOG_MS + 100;
    private static final String KEY_CONFIG_ID = "btf.k.id";

    private Button mBtnImport;
    private Button mBtnDelete;
    /**
     * Stays null until initDatas finds a matching item; refreshPageUi() reads it without a null
     * check, so it relies on initDatas having succeeded.
     */
    private ClibCfgBackupItem mBackupItem;
    private McbGwDev mMcbGwDev;
    private int mConfigId;
    /**
     * Non-null only while an import progress or result dialog is up; the back press and pause
     * handling use it as the flag for a running operation.
     */
    private WaitDialogFragment mWaitDialogFragment;

    /**
     * Bound to the Looper of the thread that creates the fragment; onStop removes every pending
     * task posted to it.
     */
    private Handler mHandler = new Handler();

    public static void showThisPage(BaseFragment fragment, int handle, int configId) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.handle", handle);
        args.putInt(KEY_CONFIG_ID, configId);
        SimpleActivity.startFragment(fragment.getContext(), McbGwBackupDetailFragment.class, args);
    }

    @Override
    protected void initField() {
        mConfigId = mExtra.getInt(KEY_CONFIG_ID);
    }
    
    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_backup_detail);
    }
    
    @Override
    protected void initView() {
        super.initView();
        mBtnImport = (Button) findViewById(R.id.btn_import_backup);
        mBtnDelete = (Button) findViewById(R.id.btn_delete_backup);
        setOnClickListener(mBtnImport, mBtnDelete);
        setItemDecoration(new SimpleItemDecoration(getContext()));
        // If the item is not loaded yet, the button keeps its default text and no title is set.
        if (mBackupItem != null) {

            // Config state 1 relabels the import button as export; the click handler uses the same
            // check to choose the action.
            if (mBackupItem.getConfigState() == 1)
                mBtnImport.setText(ThemeManager.getString(R.string.bsvw_comm_export));
            setTitle(SysUtils.Text.stringNotNull(mBackupItem.getConfigName()));
        }

        // 设置权限弹窗属性
        mBtnImport.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        // The same admin permission tag goes on both buttons.
        mBtnDelete.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (mBtnDelete == v) {
            // delete
            showConfirmDialog(ThemeManager.getString(R.string.bsvw_comm_delete),
                    ThemeManager.getString(R.string.mbgw_backup_delete_config), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletes by mConfigId; the page closes only when the device returns
                            // 0, otherwise it stays open.
                            int err = mMcbGwDev.ctrlDelBackup(mConfigId);
                            if (err == 0) {
                                finish();
                            }
                        }
                    });

        } else if (mBtnImport == v) {
            // import / export
            if (mBackupItem != null && mBackupItem.getConfigState() == 1) {
                // For an item in state 1, the button opens the backup-type page with the item's
                // config id and a null name instead of importing.
                McbGwBackupTypeFragment.showThisPage(this, mHandle, mBackupItem.getConfigId(), null);

            } else {
                // import
                showConfirmDialog(ThemeManager.getString(R.string.bsvw_comm_import),
                        ThemeManager.getString(R.string.mbgw_backup_import_config), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The progress dialog is shown only if the import request is
                                // accepted; progress and the result arrive later as kit events.
                                int err = mMcbGwDev.ctrlImportBackup(mConfigId);
                                if (err == 0) {
                                    showLoadingDialog(ThemeManager.getString(R.string.mbgw_backup_config_import));
                                }
                            }
                        });
            }
        }
    }

    /**
     * 显示进度对话框
     */
    private void showLoadingDialog(String tips) {
        // Any earlier wait dialog is dismissed first, so the field only ever points at the dialog
        // on screen; the new one starts at 0 progress, has no centre icon and cannot be cancelled
        // by touch.
        if (mWaitDialogFragment != null)
            mWaitDialogFragment.dismiss();
        mWaitDialogFragment = DialogFactory.buildWaitDialog(tips);
        mWaitDialogFragment.setTouchCancelEnable(false);
        mWaitDialogFragment.setShowProgress(true);
        mWaitDialogFragment.setCenterRid(0);
        mWaitDialogFragment.setCurProgress(0);
        mWaitDialogFragment.show(this);
    }

    @Override
    protected void refreshPageUi(boolean needUpdateData) {
        // A failed reload returns before the base refresh, leaving the current rows unchanged.
        if (needUpdateData && !initDatas())
            return;
        super.refreshPageUi(needUpdateData);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<BaseHolderData> retlist = new ArrayList<>();

        // 基本信息
        {
            // Section header rows use a gray background and no click handler.
            SimpleTextData data = new SimpleTextData();
            data.title = ThemeManager.getString(R.string.mbgw_backup_info);
            data.mBgColorRid = R.color.comm_black_5;
            retlist.add(data);
        }
        {
            SimpleNextData data = new SimpleNextData();
            data.title = ThemeManager.getString(R.string.mbgw_backup_name);
            data.rightDesc = mBackupItem.getConfigName();
            data.rightDescColor = mMainColor;
            data.showArrow = false;
            retlist.add(data);
        }
        {
            SimpleNextData data = new SimpleNextData();
            data.title = ThemeManager.getString(R.string.mbgw_backup_export_time);
            // parseTimeDesc turns a non-positive time into null.
            data.rightDesc = parseTimeDesc(mBackupItem.getExportTime());
            data.rightDescColor = mMainColor;
            data.showArrow = false;
            retlist.add(data);
        }
        {
            SimpleNextData data = new SimpleNextData();
            data.title = ThemeManager.getString(R.string.mbgw_backup_import_time);
            data.rightDesc = parseTimeDesc(mBackupItem.getImportTime());
            data.rightDescColor = mMainColor;
            data.showArrow = false;
            retlist.add(data);
        }
        {
            SimpleNextData data = new SimpleNextData();
            data.title = ThemeManager.getString(R.string.mbgw_backup_comment);
            data.rightDesc = mBackupItem.getConfigComments();
            data.rightDescColor = mMainColor;
            // This is the only row with an arrow and a listener, so it is the only one that opens
            // the comment editor.
            data.showArrow = true;
            data.mItemClickListener = mItemClickListener;
            retlist.add(data);
        }

        // 内容信息
        {
            SimpleTextData data = new SimpleTextData();
            data.title = ThemeManager.getString(R.string.mbgw_backup_content);
            data.mBgColorRid = R.color.comm_black_5;
            retlist.add(data);
        }
        {
            SimpleNextData data = new SimpleNextData();
            data.title = ThemeManager.getString(R.string.mbgw_backup_device_nickname);
            data.rightDesc = mBackupItem.getDevNickname();
            data.rightDescColor = mMainColor;
            data.showArrow = false;
            retlist.add(data);
        }
        {
            SimpleNextData data = new SimpleNextData();
            data.title = ThemeManager.getString(R.string.mbgw_backup_device_number);
            // The slave count is an int, so it is converted to a string before display.
            data.rightDesc = String.valueOf(mBackupItem.getSlaveCount());
            data.rightDescColor = mMainColor;
            data.showArrow = false;
            retlist.add(data);
        }
        {
            SimpleNextData data = new SimpleNextData();
            data.title = ThemeManager.getString(R.string.mbgw_backup_ssid);
            data.rightDesc = mBackupItem.getSsid();
            data.rightDescColor = mMainColor;
            data.showArrow = false;
            retlist.add(data);
        }

        updateListDatas(retlist);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while an operation dialog is up, so the page is
        // not popped.
        if (needShowConfirmDialog()) {
            return true;
        }
        return super.onBackPressed();
    }

    /** 备份过程中拦截返回按键 */
    private boolean needShowConfirmDialog() {
        // While the wait dialog exists, back asks for confirmation; OK then posts the dismiss,
        // cancels the backup on the device and finishes the page.
        if (mWaitDialogFragment != null) {
            showConfirmDialog(ThemeManager.getString(R.string.bsvw_menu_exit),
                    ThemeManager.getString(R.string.mbgw_backup_back_exit), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHandler.post(mDismissDialogTask);
                            mMcbGwDev.ctrlCancelBackup();
                            finish();
                        }
                    });
            return true;
        }
        return false;
    }

    private void showConfirmDialog(String title, String message, View.OnClickListener clickListener) {
        MsgDialogFragment msgDialogFragment = DialogFactory.buildMsgDialog(message,
                0);
        // This helper backs the delete, import and exit confirmations; only the positive button
        // runs clickListener.
        msgDialogFragment.setTitle(title);
        msgDialogFragment.setTouchCancelEnable(false);
        msgDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, clickListener);
        msgDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        msgDialogFragment.show(this);
    }

    private void showAddCommentDialog(final SimpleNextData nextData) {
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog("", "");
        dialogFragment.setTitle(ThemeManager.getString(R.string.mbgw_backup_comment));
        // The comment limit is 64 characters, or 21 when the current language matches LANG_ZH.
        int limit = 64;
        if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)){
            limit = 21;
        }
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setInputText(String.valueOf(nextData.rightDesc));
        dialogFragment.setTextMaxLength(limit);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comments = dialogFragment.getCurrentValue();
                // The row is updated in place, and only when the device returns 0, so a rejected
                // comment never appears.
                int err = mMcbGwDev.ctrlBackupAddComment(mConfigId, comments);
                if (err == 0) {
                    nextData.rightDesc = comments;
                    nextData.notifyDataChanged();
                }

            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    @Nullable
    private String parseTimeDesc(int timeStamp) {
        // For example, a time of 0 gives null rather than a formatted date.
        if (timeStamp <= 0){
            return null;
        }
        return SysUtils.Time.getDefaultTime(timeStamp);
    }

    @Override
    protected boolean initDatas() {
        // If the handle does not resolve to a McbGwDev, neither mMcbGwDev nor mBackupItem is
        // changed by this call.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof McbGwDev){
            mMcbGwDev = (McbGwDev) dev;
            ClibDevCfgBackup devCfgBackup = mMcbGwDev.getConfigBackup();
            ClibCfgBackupItem[] items = devCfgBackup == null ? null : devCfgBackup.getItems();
            if (!SysUtils.Arrays.isEmpty(items)) {
                // The loop does not break, so with duplicate ids the last match wins; with no
                // match, mBackupItem keeps its earlier value.
                for (ClibCfgBackupItem item : items) {
                    if (item.getConfigId() == mConfigId) {
                        mBackupItem = item;
                    }
                }
            }
        }
        return mBackupItem != null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // This is the same event range as the cloud list page, scoped to this gateway handle.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700,
                1799);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // 取消备份过程
        if (mWaitDialogFragment != null) {
            // A backup is cancelled only if a wait dialog shows that one is running.
            mMcbGwDev.ctrlCancelBackup();
        }
        // The dismiss is posted whether or not a dialog exists, because the task itself checks for
        // null.
        mHandler.post(mDismissDialogTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping every callback means a pending dismiss or restart notice can no longer fire
        // after the page stops.
        mHandler.removeCallbacksAndMessages(null);
    }

    /** 延时关闭当前对话框 */
    private Runnable mDismissDialogTask = new Runnable() {
        @Override
        public void run() {
            // The null check matters because the back press, pause and timed paths can each post
            // this task.
            if (mWaitDialogFragment != null) {
                mWaitDialogFragment.dismiss();
                mWaitDialogFragment = null;
            }
        }
    };
    /** 延时展示重启提示框 */
    private Runnable mRestartDialogTask = new Runnable() {
        @Override
        public void run() {
            showRestartDialog();
        }
    };

    /** 展示备份结果提示框 */
    private void showResultDialog(String tips, int iconDrawRid) {
        // Without a wait dialog, for example after it was dismissed on pause, the result event is
        // ignored and no auto-close is scheduled.
        if (mWaitDialogFragment == null)
            return;
        mWaitDialogFragment.setContentTips(tips);
        mWaitDialogFragment.setCenterRid(iconDrawRid);
        mWaitDialogFragment.setRoundRid(0);
        mWaitDialogFragment.setShowProgress(false);
        mWaitDialogFragment.refreshDialog();

        // 设置定时关闭对话框
        mHandler.postDelayed(mDismissDialogTask, DELAY_DISMISS_DIALOG_MS);
    }

    /** 网关正在重启对话框 */
    private void showRestartDialog() {
        MsgDialogFragment msgDialogFragment = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.mbgw_backup_gateway_restart), 0);
        msgDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        msgDialogFragment.show(this);
    }

    /** item点击事件监听 */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData holderData) {
            // Only SimpleNextData rows reach the comment editor, and only the comment row carries
            // this listener.
            if (holderData instanceof SimpleNextData)
                showAddCommentDialog((SimpleNextData) holderData);
        }
    };

    @Override
    public void onKitEventReceived(int eventId, int errCode, int info) {
        UiUtils.Dev.logKitEvent(this, eventId, errCode, info);
        switch (eventId) {
            case 1705:
                // 刷新UI
                refreshPageUi(true);
                break;
            case 1710: {
                if (mWaitDialogFragment != null) {
                    // 进度条更新
                    mWaitDialogFragment.setCurProgress(info);
                    mWaitDialogFragment.refreshDialog();
                }
                break;
            }
            case 1708:
                showResultDialog(ThemeManager.getString(R.string.mbgw_backup_import_ok), R.drawable.bsvw_comm_dialog_finish);
                // Removing the pending task first means a repeated 1708 event leaves only one
                // restart notice queued.
                mHandler.removeCallbacks(mRestartDialogTask);
                mHandler.postDelayed(mRestartDialogTask, DELAY_SHOW_RESTART_DIALOG_MS);
                break;
            case 1709:
                // On failure, only the error result is shown and auto-closed; no restart notice is
                // scheduled.
                showResultDialog(ThemeManager.getString(R.string.mbgw_backup_import_fail), R.drawable.bsvw_comm_dialog_error);
                break;
            default:
                break;

        }
    }
}
