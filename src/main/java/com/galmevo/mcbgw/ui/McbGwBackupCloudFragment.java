/*
 * Lists the gateway's configuration backups stored on the server and opens a detail page for the
 * one tapped. On resume it registers for kit events 1700–1799 and asks the native layer for the
 * server backup list. Event 1712 reloads mSvrCfgBackup through jniUpdateSvrBackup and rebuilds the
 * rows, while 1713 only shows a failure alert. Each row keeps its ClibSvrBackupItem in extraObj,
 * so the shared click listener can pass that item's server id, along with the config id and name
 * from the arguments, to McbGwBackupCloudDetailFragment. Events are unregistered on pause.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.ui.data.McbGwBackupItemData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibSvrBackupItem;
import com.galmevo.wukit.data.ClibSvrCfgBackup;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbGwBackupCloudFragment extends BaseListFragment implements KitEventHandler {
    private static final String KEY_CONFIG_ID = "btf.k.id";
    private static final String KEY_CONFIG_NAME = "btf.k.name";
    /**
     * Passed to jniUpdateSvrBackup in initDatas; refreshPageUi builds its rows from this object's
     * items.
     */
    private ClibSvrCfgBackup mSvrCfgBackup = new ClibSvrCfgBackup();
    private String mConfigName;
    private int mConfigId = 0;

    /**
     * Puts the gateway handle and the config id and name into the argument bundle, then starts
     * this fragment inside a SimpleActivity.
     */
    public static void showThisPage(@NonNull BaseFragment fragment,int handle, int configId, String configName) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.handle", handle);
        args.putInt(KEY_CONFIG_ID, configId);
        args.putString(KEY_CONFIG_NAME, configName);
        SimpleActivity.startFragment(fragment.getContext(), McbGwBackupCloudFragment.class, args);
    }

    @Override
    protected void initField() {
        // Bundle defaults apply when a key is absent: the name becomes null and the id becomes 0.
        mConfigName = mExtra.getString(KEY_CONFIG_NAME);
        mConfigId = mExtra.getInt(KEY_CONFIG_ID);
        if (mShowTitle)
            setTitle(R.string.mbgw_backup_title);
    }

    @Override
    protected boolean initDatas() {
        // Only a native return code of 0 counts as success.
        return Clib.jniUpdateSvrBackup(mHandle, mSvrCfgBackup) == 0;
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events are filtered to this gateway handle and ids 1700–1799; onCompatPause removes the
        // registration, so a paused page gets no events.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700,
                1799);
        // 查询网关在服务器的配置备份
        int err = Clib.jniQuerySvrBackupList(mHandle);
        // The alert only reports that the request was accepted; the actual result arrives later as
        // event 1712 or 1713.
        if (err == 0) {
            showAlert(ThemeManager.getString(R.string.mbgw_backup_query_svr_list));
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void refreshPageUi(boolean needUpdateData) {
        // If a reload is requested and fails, the method returns early and the rows already shown
        // stay in place.
        if (needUpdateData && !initDatas())
            return;
        super.refreshPageUi(needUpdateData);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<BaseHolderData> retlist = new ArrayList<>();
        ClibSvrBackupItem[] items = mSvrCfgBackup.getItems();
        // A null or empty array gives an empty list, which clears the rows.
        if (!SysUtils.Arrays.isEmpty(items)) {
            for (ClibSvrBackupItem item : items) {
                McbGwBackupItemData data = new McbGwBackupItemData();
                // Keeping the source item here lets mItemClickListener recover it without an index
                // lookup.
                data.extraObj = item;
                data.iconRid = R.drawable.mbgw_backup_config_item;
                data.iconColorRid = mMainColor;
                data.title = item.getDevNickname();
                data.desc = parseBackupTime(item.getExportTime());
                data.mItemClickListener = mItemClickListener;
                retlist.add(data);
            }
        }
        updateListDatas(retlist);
    }

    /**
     * A non-positive time gives null, so the row has no description; a positive time is formatted
     * and then inserted into the localized template.
     */
    private String parseBackupTime(int backupTime) {
        String desc = null;
        if (backupTime > 0) {
            String time = SysUtils.Time.getDefaultTime(backupTime);
            desc = SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_backup_config_format), time);
        }
        return desc;
    }

    @Override
    public void onKitEventReceived(int eventId, int errCode, int info) {
        UiUtils.Dev.logKitEvent(this, eventId, errCode, info);
        switch (eventId) {
            case 1712:
                // The list is reloaded before the success alert is shown.
                refreshPageUi(true);
                showAlert(ThemeManager.getString(R.string.mbgw_backup_query_ok));
                break;
            case 1713:
                showAlert(ThemeManager.getString(R.string.mbgw_backup_query_fail));
                break;
            default:
                break;

        }
    }

    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData holderData) {
            // Rows without a backup item attached are ignored.
            if (holderData.extraObj instanceof ClibSvrBackupItem) {
                ClibSvrBackupItem item = (ClibSvrBackupItem) holderData.extraObj;
                McbGwBackupCloudDetailFragment.showThisPage(McbGwBackupCloudFragment.this, mHandle,
                        mConfigId, mConfigName, item.getSvrItemId());
            }
        }
    };
}
