/*
 * Shows the details of one cloud configuration backup and lets an admin export it to the gateway.
 * The page loads the server backup list natively, finds the entry whose id matches the passed
 * cloud id, and lists its export time, nickname, slave count and SSID. Confirming an export starts
 * a native query, and the rest of the flow runs on kit events 1700–1799, received only while the
 * page is resumed. These events drive a single wait dialog through progress, an add-then-bind or
 * direct bind of the backup, and a result. A successful bind closes this page and three related
 * backup pages after a delay.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibSvrBackupItem;
import com.galmevo.wukit.data.ClibSvrCfgBackup;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbGwBackupCloudDetailFragment extends BaseListFragment implements KitEventHandler {
    /**
     * The result stays visible for 1000 ms. On a successful bind the pages close 500 ms after the
     * dialog is dismissed.
     */
    private static final int DELAY_DISMISS_DIALOG_MS = 1000;
    private static final int DELAY_FINISH_FRAGMENT_MS = 1500;
    private static final String KEY_CONFIG_ID = "btf.k.id";
    private static final String KEY_CONFIG_NAME = "btf.k.name";
    private static final String KEY_CLOUD_ID = "btf.k.cloud_id";

    /**
     * This is compared with getSvrItemId of each downloaded item to pick the backup shown here.
     */
    private long mCloudId;
    /**
     * A value of -1 means no existing backup id is known, so a new backup is added under
     * mConfigName before binding.
     */
    private int mConfigId;
    private String mConfigName;

    /**
     * This is reused and filled again by jniUpdateSvrBackup on every initDatas call.
     */
    private ClibSvrCfgBackup mSvrCfgBackup = new ClibSvrCfgBackup();
    private ClibSvrBackupItem mBackupItem;

    private Button mBtnImport;
    private WaitDialogFragment mWaitDialogFragment;
    private McbGwDev mMcbGwDev;
    /**
     * Runs the delayed dismiss and finish tasks. onStop clears it.
     */
    private Handler mHandler = new Handler();

    public static void showThisPage(BaseFragment from, int handle, int backupId, String name, long cloudId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        bundle.putInt(KEY_CONFIG_ID, backupId);
        bundle.putString(KEY_CONFIG_NAME, name);
        bundle.putLong(KEY_CLOUD_ID, cloudId);
        SimpleActivity.startFragment(from.getContext(), McbGwBackupCloudDetailFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // Bundle.getInt returns 0 if the key is missing, which is not the -1 sentinel, so a caller
        // that leaves it out gets a bind to id 0.
        mConfigId = mExtra.getInt(KEY_CONFIG_ID);
        mConfigName = mExtra.getString(KEY_CONFIG_NAME);
        mCloudId = mExtra.getLong(KEY_CLOUD_ID);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_backup_detail);
    }

    @Override
    protected void initView() {
        super.initView();
        Button btnDelete = (Button) findViewById(R.id.btn_delete_backup);
        mBtnImport = (Button) findViewById(R.id.btn_import_backup);
        setOnClickListener(mBtnImport);

        // The delete button may be absent from the shared layout. When present it is hidden
        // because this page only offers export.
        if (btnDelete != null) {
            btnDelete.setVisibility(View.GONE);
        }
        // 修改按钮属性
        mBtnImport.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        mBtnImport.setText(ThemeManager.getString(R.string.bsvw_comm_export));

        setItemDecoration(new SimpleItemDecoration(getContext()));
        // The title is set only if the backup item was already found by the time the view is
        // built.
        if (mBackupItem != null) {
            mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(mBackupItem.getDevNickname()));
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (mBtnImport == v) {
            showConfirmDialog(ThemeManager.getString(R.string.bsvw_comm_export),
                    ThemeManager.getString(R.string.mbgw_backup_export_config), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The export starts with a query by cloud id. The loading dialog
                            // appears only when the call returns 0, and later events update or
                            // replace it. On any other result nothing is shown.
                            int ret = KitRs.clibRsMap(Clib.jniQuerySvrBackupData(mHandle, mCloudId));
                            if (ret == 0) {
                                showLoadingDialog(ThemeManager
                                        .getString(R.string.mbgw_backup_server_import));
                            }
                        }
                    });
        }
    }

    @Override
    protected void refreshPageUi(boolean forceInit) {
        // A forced refresh reloads the backup list first and skips the redraw when the entry or
        // device can no longer be found.
        if (forceInit && !initDatas()) {
            return;
        }
        super.refreshPageUi(forceInit);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The list is rebuilt in full on each refresh: two grey section headers, each followed by
        // read-only rows (no arrow) whose values use the theme's main color.
        List items = new ArrayList<>();
        SimpleTextData textData = new SimpleTextData();
        textData.title = ThemeManager.getString(R.string.mbgw_backup_info);
        textData.mBgColorRid = R.color.comm_black_5;
        items.add(textData);

        SimpleNextData nextData;
        nextData = new SimpleNextData();

        nextData.title = ThemeManager.getString(R.string.mbgw_backup_cloud_time);
        // An export time of 0 or less becomes a null description, so the row shows no time.
        nextData.rightDesc = parseTimeDesc(mBackupItem.getExportTime());
        nextData.rightDescColor = mMainColor;
        nextData.showArrow = false;
        items.add(nextData);

        textData = new SimpleTextData();
        textData.title = ThemeManager.getString(R.string.mbgw_backup_content);
        textData.mBgColorRid = R.color.comm_black_5;
        items.add(textData);

        nextData = new SimpleNextData();
        nextData.title = ThemeManager.getString(R.string.mbgw_backup_device_nickname);
        nextData.rightDesc = mBackupItem.getDevNickname();
        nextData.rightDescColor = mMainColor;
        nextData.showArrow = false;
        items.add(nextData);

        nextData = new SimpleNextData();
        nextData.title = ThemeManager.getString(R.string.mbgw_backup_device_number);
        nextData.rightDesc = String.valueOf(mBackupItem.getSlaveCount());
        nextData.rightDescColor = mMainColor;
        nextData.showArrow = false;
        items.add(nextData);

        nextData = new SimpleNextData();
        nextData.title = ThemeManager.getString(R.string.mbgw_backup_ssid);
        nextData.rightDesc = mBackupItem.getSsid();
        nextData.rightDescColor = mMainColor;
        nextData.showArrow = false;
        items.add(nextData);

        updateListDatas(items);
    }

    private void showConfirmDialog(String title, String msg, View.OnClickListener clickListener) {
        final MsgDialogFragment msgDlg = DialogFactory.buildMsgDialog(msg, 0);
        msgDlg.setTitle(title);
        msgDlg.setTouchCancelEnable(false);
        msgDlg.setPositiveMsg(R.string.bsvw_comm_ok, clickListener);
        msgDlg.setNegativeMsg(R.string.bsvw_comm_cancel);
        msgDlg.show(this);
    }

    // 格式化时间，无效时间返回 null
    @Nullable
    private String parseTimeDesc(int time) {
        // Times of 0 or less are treated as unset rather than formatted as an epoch date.
        if (time <= 0) {
            return null;
        }
        return SysUtils.Time.getDefaultTime(time);
    }

    @Override
    protected boolean initDatas() {
        // The server list is searched only when the native update returns 0. mBackupItem is not
        // cleared first, so a previous match survives a reload that finds none.
        int ret = Clib.jniUpdateSvrBackup(mHandle, mSvrCfgBackup);
        if (ret == 0) {
            ClibSvrBackupItem[] items = mSvrCfgBackup.getItems();
            if (!SysUtils.Arrays.isEmpty(items)) {
                for (ClibSvrBackupItem item : items) {
                    // Ids are compared as longs, and the first matching non-null item wins.
                    if (item != null && item.getSvrItemId() == mCloudId) {
                        mBackupItem = item;
                        break;
                    }
                }
            }
        }
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof McbGwDev) {
            mMcbGwDev = (McbGwDev)dev;
        }
        // Both the backup entry and an McbGwDev are required. Later calls such as backupAddName
        // dereference mMcbGwDev without a check.
        return mBackupItem != null && mMcbGwDev != null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // backup related events
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                1700,
                1799);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // The dismiss is posted rather than run directly. A task still queued at onStop is dropped
        // with the rest of the handler's callbacks.
        mHandler.post(mDismissDialogTask);
    }

    private void showLoadingDialog(String msg) {
        // Only one wait dialog exists at a time, and showResultDialog and the progress events
        // depend on this field pointing at the visible one.
        if (mWaitDialogFragment != null) {
            mWaitDialogFragment.dismiss();
        }
        mWaitDialogFragment = DialogFactory.buildWaitDialog(msg);
        mWaitDialogFragment.setTouchCancelEnable(false);
        mWaitDialogFragment.setShowProgress(true);
        mWaitDialogFragment.setCenterRid(0);
        mWaitDialogFragment.setCurProgress(0);
        mWaitDialogFragment.show(this);
    }

    private void showResultDialog(String msg, int icon) {
        // Does nothing without a wait dialog; the result is shown in the same dialog instead of a
        // new one.
        if (mWaitDialogFragment == null) {
            return;
        }
        mWaitDialogFragment.setContentTips(msg);
        mWaitDialogFragment.setCenterRid(icon);
        mWaitDialogFragment.setRoundRid(0);
        mWaitDialogFragment.setShowProgress(false);
        mWaitDialogFragment.refreshDialog();
        // The dismiss runs after the delay and clears mWaitDialogFragment, so later result or
        // progress events find no dialog and are ignored.
        mHandler.postDelayed(mDismissDialogTask, DELAY_DISMISS_DIALOG_MS);
    }

    private Runnable mDismissDialogTask = new Runnable() {
        @Override
        public void run() {
            if (mWaitDialogFragment != null) {
                mWaitDialogFragment.dismiss();
                mWaitDialogFragment = null;
            }
        }
    };

    private Runnable mFinishPageTask = new Runnable() {
        @Override
        public void run() {
            // Closes this page and the single-fragment activities of three other backup pages,
            // returning past the whole backup flow.
            finish();
            ActivityManager.getInstance().finishSingleFragmentActivity(McbGwBackupCloudFragment.class);
            ActivityManager.getInstance().finishSingleFragmentActivity(McbGwBackupTypeFragment.class);
            ActivityManager.getInstance().finishSingleFragmentActivity(McbGwBackupDetailFragment.class);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Removes every pending task, including a scheduled finish, so the pages stay open if the
        // page stops before 1500 ms have passed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void backupAddName() {
        // With a known id, the backup is bound directly. With -1, a backup is added by name first,
        // and the bind then follows from an event carrying the new id.
        if (mConfigId != -1) {
            backupBindId(mConfigId);
            return;
        }
        // On success, no dialog change is made here; the flow waits for the next event.
        int ret = mMcbGwDev.ctrlAddBackup(0, mConfigName);
        if (ret != 0) {
            showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_fail), R.drawable.bsvw_comm_dialog_error);
        }
    }

    private void backupBindId(int id) {
        // A successful bind shows "done", dismisses it after 1000 ms and closes the pages after
        // 1500 ms. A failed bind shows the error instead.
        int ret = mMcbGwDev.ctrlBindBackup(id);
        if (ret != 0) {
            showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_fail), R.drawable.bsvw_comm_dialog_error);
        } else {
            showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_done), R.drawable.bsvw_comm_dialog_finish);
            mHandler.postDelayed(mFinishPageTask, DELAY_FINISH_FRAGMENT_MS);
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int param) {
        UiUtils.Dev.logKitEvent(this, event, handle, param);
        // Event 1714 leads to an add or bind, and 1704 binds using the id in param. Events 1706,
        // 1707 and 1715 end the flow with a result, 1711 carries progress, and other events in the
        // range are only logged.
        switch (event) {
            case 1704:
                backupBindId(param);
                break;
            case 1706:
                showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_done), R.drawable.bsvw_comm_dialog_finish);
                // After a finished operation, the backup list is reloaded and redrawn from the
                // server data.
                refreshPageUi(true);
                break;
            case 1707:
                showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_fail), R.drawable.bsvw_comm_dialog_error);
                break;
            case 1714:
                backupAddName();
                break;
            case 1715:
                showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_fail), R.drawable.bsvw_comm_dialog_error);
                break;
            case 1711:
                // progress update
                if (null != mWaitDialogFragment) {
                    mWaitDialogFragment.setCurProgress(param);
                    mWaitDialogFragment.refreshDialog();
                }
                break;
        }
    }
}
