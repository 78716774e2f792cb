/*
 * Lists a device's configuration backup items and starts the creation of new ones. On resume it
 * registers for kit events with ids 1700–1799 and 0–99. Each handled event calls
 * refreshPageUi(true), which fetches the backup manager again through initDatas and then rebuilds
 * the rows from getItems. The add button, or the empty view when there are no items, opens a name
 * dialog. A non-empty name then goes to the cloud page or the backup type page, with configId -1.
 * Tapping a row opens the detail page for that item's configId.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.galmevo.mcbgw.ui.data.McbGwBackupItemData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibCfgBackupItem;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：时间机智配置备份文件列表的fragment
 *
 */
public class McbGwBackupListFragment extends BaseListFragment implements KitEventHandler{

	/*** 备份管理实例*/
	private ClibDevCfgBackup mDevCfgBackup;


	/*** 添加备份按钮*/
	private Button mBtnAddBackup;


	/*** 描述：展示fragment*/
	public static void showThisPage(@NonNull BaseFragment fragment, int handle) {
		Bundle args = new Bundle();
		args.putBoolean("bf.k.st", true);
		args.putInt("bf.k.handle",handle);
		SimpleActivity.startFragment(fragment.getContext(), McbGwBackupListFragment.class, args);
	}

	@Override
	protected void setContent() {
		// 加载fragment布局
		setContentView(R.layout.mbgw_fragment_backup_list);
	}

	@Override
	protected void initView() {
		super.initView();

		// Clicks on this button reach baseViewOnClickListerCallBack, which compares the view by
		// reference against this field.
		mBtnAddBackup = (Button) findViewById(R.id.btn_add_backup);
		setOnClickListener(mBtnAddBackup);

		// 列表相关
		setItemDecoration(new SimpleItemDecoration(getContext()));
		// This text is shown in place of the list while no valid backup item exists.
		setEmptyListText(ThemeManager.getString(R.string.mbgw_backup_empty_tips));
	}


	@Override
	protected void updateListDatas(List<? extends BaseHolderData> datas) {
		super.updateListDatas(datas);

		// With no items the button is hidden, and creating a backup then goes through
		// onEmptyViewClick. With one or more items the button becomes the entry point.
		if(SysUtils.Arrays.isEmpty(datas)) {
			mBtnAddBackup.setVisibility(View.INVISIBLE);
		} else {
			mBtnAddBackup.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if(v == mBtnAddBackup) {
			// 达到8条备份数，不允许创建
			if(mDevCfgBackup.getItemCount() >= 8) {
				showAlert(ThemeManager.getString(R.string.mbgw_backup_over_max));
				return;
			}

			// 设置备份名
			onEmptyViewClick();
		}
	}

	@Override
	protected void onEmptyViewClick() {
		// Both the add button and the empty view end here, so the name dialog has a single entry
		// point.
		super.onEmptyViewClick();

		// 设置备份名
		showInputBackupNameDialog();
	}

	@Override
	protected void initField() {
		if(mShowTitle) {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_backup_title));
		}
	}

	@Override
	protected void refreshPageUi(boolean dataChanged) {
		// On a data change the backup manager is fetched again first. If that yields null, the
		// page is left as it was and the list is not rebuilt.
		if(dataChanged) {
			if(!initDatas()) {
				return;
			}
		}

		super.refreshPageUi(dataChanged);
	}


	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		// 将备份项转化成列表数据
		List<McbGwBackupItemData> datas = new ArrayList<McbGwBackupItemData>();
		StringBuilder sb = new StringBuilder();
		// The array can hold null slots and entries whose config state is 0. Both are left out, so
		// the rows can number fewer than getItemCount.
		ClibCfgBackupItem[] items = mDevCfgBackup.getItems();
		if(!SysUtils.Arrays.isEmpty(items)) {
			for (ClibCfgBackupItem item : items) {
				// 无效值，或者不存在时不添加到列表中
				if(null == item || item.getConfigState() == 0) {
					continue;
				}

				McbGwBackupItemData data = new McbGwBackupItemData();
				data.configId = item.getConfigId();
				data.iconRid = R.drawable.mbgw_backup_config_item;
				data.iconColorRid = mMainColor;
				data.mItemClickListener = mItemClickListener;
				data.title = item.getConfigName();

				// One builder is reused for every item, so it must be cleared before each
				// description is built.
				sb.setLength(0);
				// If both times are above 0, the description is the import line, a newline, then
				// the export line. If only export is set, it is one line with no leading newline.
				// If neither is set, it is empty.
				if(item.getImportTime() > 0) {
					// 导入过
					sb.append(SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_backup_import_format),
							SysUtils.Time.getDefaultTime(item.getImportTime())));
				}

				if(item.getExportTime() > 0) {
					// 导出过
					if(sb.length() > 0) {
						sb.append("\n");
					}

					sb.append(SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_backup_export_format),
							SysUtils.Time.getDefaultTime(item.getExportTime())));
				}
				data.desc = sb.toString();
				datas.add(data);
			}
		}

		// 刷新列表
		updateListDatas(datas);
	}

	@Override
	protected boolean initDatas() {
		// If the handle does not resolve to a McbGwDev, the field keeps whatever manager it held
		// before, and the method returns based on that.
		BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
		if(baseDev instanceof McbGwDev) {
			McbGwDev mcbGwDev = (McbGwDev) baseDev;
			mDevCfgBackup = mcbGwDev.getConfigBackup();

		}
		return mDevCfgBackup != null;
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();

		// 注册kit事件，用于响应备份列表更改
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();

		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}


	/**
	 * The listener is assigned while the fragment is constructed, so every row built in
	 * refreshPageUi carries a non-null click handler.
	 */
	private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
		@Override
		public void onItemClick(View v, BaseHolderData item) {
			if(item instanceof McbGwBackupItemData) {
				McbGwBackupItemData data = (McbGwBackupItemData) item;
				// 展示配置详情
				McbGwBackupDetailFragment.showThisPage(McbGwBackupListFragment.this, mHandle, data.configId);
			}
		}
	};

	/**
	 * 描述：展示输入备份名字的对话框
	 */
	private void showInputBackupNameDialog() {
		// 先创建输入对话框
		final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog(null, null);
		dialogFragment.setTitle(ThemeManager.getString(R.string.mbgw_backup_name));
		// 中文最长21个汉字，其他国家语言64个字节
		int maxLen = ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)
				? 21
				: 64;
		dialogFragment.setTouchCancelEnable(false);
		dialogFragment.setTextMaxLength(maxLen);
		dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = dialogFragment.getCurrentValue();
				// The name is forwarded with configId -1. The type page reads -1 as "create a new
				// item" rather than "export into an existing one".
				if(!SysUtils.Text.isEmpty(name)) {
					// 导出时，选择备份路径
						if(!mDevCfgBackup.isSupportExport()){
							McbGwBackupCloudFragment.showThisPage(McbGwBackupListFragment.this, mHandle, -1, name);
						}else{
							McbGwBackupTypeFragment.showThisPage(McbGwBackupListFragment.this, mHandle, -1, name);
						}
				} else {
					showAlert(ThemeManager.getString(R.string.mbgw_backup_name_empty));
				}
			}
		});
		dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
		dialogFragment.show(this);

	}


	@Override
	public void onKitEventReceived(int eventId, int handle, int error) {
		UiUtils.Dev.logKitEvent(this, eventId, handle, error);
		// Event 4 and events 1704 through 1711 refresh the list. All other ids in the registered
		// ranges are only logged.
		switch (eventId) {
			case 4:
			case 1704:
			case 1705:
			case 1706:
			case 1707:
			case 1708:
			case 1709:
			case 1710:
			case 1711:
				// 刷新页面
				refreshPageUi(true);
				break;
			default:
				break;
		}
	}
}
