/*
 * Lets the user choose whether a backup goes to the cloud or to the device, and runs the device
 * path with a progress dialog. The cloud row hands the id and name on to the cloud page. The
 * device row calls ctrlExportBackup for an existing id or ctrlAddBackup for id -1, and shows the
 * wait dialog only when that call returns 0. Kit events from 1700–1799 then move progress forward
 * and show success or failure, and the dialog is dismissed after one second. mShowDialog tracks
 * the wait dialog, so pausing, or confirming exit during the wait, cancels the backup on the
 * device.
 */
package com.galmevo.mcbgw.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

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
import com.galmevo.mcbgw.ui.data.McbGwBackupItemData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间机智配置文件的备份类型
 *
 */
public class McbGwBackupTypeFragment extends BaseListFragment implements KitEventHandler {

	/** 配置id*/
	private static final String KEY_CONFIG_ID = "btf.k.id";
	/** 配置名*/
	private static final String KEY_CONFIG_NAME = "btf.k.name";

	/*** 备份管理实例*/
	private ClibDevCfgBackup mDevBackup;

	/**
	 * The handler binds to the looper of the thread that constructs the fragment. It only delays
	 * the dismissal of the result dialog.
	 */
	private Handler mHandler = new Handler();
	/*** 时间机智实例*/
	private McbGwDev mMcbGwDev;
	/*** Dialog*/
	private WaitDialogFragment mWaitDialogFragment;
	/*** 备份名称*/
	private String mConfigName;
	/*** 等待对话框是否显示*/
	private boolean mShowDialog = false;
	/*** 配置id*/
	private int mConfigId = -1;

	/**
	 * 描述：展示fragment
	 * @param fragment
	 * @param handle 设备句柄
	 * @param configId 配置id
	 * @param configName 配置名（备份名称）
     */
	public static void showThisPage(@NonNull BaseFragment fragment, int handle,int configId, String configName) {
		Bundle args = new Bundle();
		args.putBoolean("bf.k.st", true);
		args.putInt("bf.k.handle",handle);
		args.putInt(KEY_CONFIG_ID,configId);
		args.putString(KEY_CONFIG_NAME,configName);
		SimpleActivity.startFragment(fragment.getContext(), McbGwBackupTypeFragment.class, args);
	}

	@Override
	protected void initField() {
		mConfigName = this.mExtra.getString(KEY_CONFIG_NAME);
		// When the caller passed no id, this falls back to -1, which makes the device path create
		// a new item.
		mConfigId = mExtra.getInt(KEY_CONFIG_ID,-1);
		if(mShowTitle){
			setTitle(R.string.mbgw_backup_export_path);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setItemDecoration(new SimpleItemDecoration(getContext()));
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// 将备份项转化成列表数据
		List<McbGwBackupItemData> datas = new ArrayList<McbGwBackupItemData>(2);
		// 云端
		McbGwBackupItemData data1 = new McbGwBackupItemData();
		data1.iconRid = R.drawable.mbgw_backup_type_cloud;
		data1.iconColorRid = mMainColor;
		data1.mItemClickListener = mItemClickListener;
		data1.title = ThemeManager.getString(R.string.mbgw_backup_type_cloud);
		datas.add(data1);
		// 设备
		McbGwBackupItemData data2 = new McbGwBackupItemData();
		// The device row uses the device's own icon rather than a fixed drawable.
		data2.iconRid = mMcbGwDev.getIconRid();
		data2.iconColorRid = mMainColor;
		data2.mItemClickListener = mItemClickListener;
		data2.title = ThemeManager.getString(R.string.mbgw_backup_type_device);
		datas.add(data2);
		// 刷新列表
		updateListDatas(datas);
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// 注册kit事件，用于响应备份列表更改
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// Once the handler is unregistered, no progress or result events can reach this page. A
		// backup still running at pause is therefore cancelled, and its dialog is closed.
		if(mShowDialog) {
			mMcbGwDev.ctrlCancelBackup();
			dismissDialog();
		}

		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}


	private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {

		@Override
		public void onItemClick(View v, BaseHolderData item) {
			if(item instanceof McbGwBackupItemData) {
				// 导出配置文件时，选择备份路径
				McbGwBackupItemData data = (McbGwBackupItemData) item;
				// Rows are matched by comparing their title with the localized strings. Any change
				// to the titles in refreshPageUi must keep them equal to these strings.
				if(ThemeManager.getString(R.string.mbgw_backup_type_cloud).equals(data.title)) {
					// 云端
					McbGwBackupCloudFragment.showThisPage(McbGwBackupTypeFragment.this, mHandle, mConfigId, mConfigName);
				} else if (ThemeManager.getString(R.string.mbgw_backup_type_device).equals(data.title)) {
					// 设备
					createBackupItem();
				}
			}
		}
	};

	@Override
	protected boolean initDatas() {
		BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
		if(baseDev instanceof McbGwDev) {
			mMcbGwDev = (McbGwDev) baseDev;
			mDevBackup = mMcbGwDev.getConfigBackup();
		}
		// The page needs backup support as well as a manager. Without it initDatas returns false.
		return mDevBackup != null && mDevBackup.isSupportBackup();
	}

	@Override
	public boolean onBackPressed() {
		// During a backup, pressing back opens the confirmation. The base class result is still
		// returned either way.
		if(mShowDialog) {
			// 弹出确认对话框
			showConformExitDialog();
		}
		return super.onBackPressed();
	}


	private DialogInterface.OnKeyListener mDialogKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only ACTION_UP is handled, so a single press opens one confirmation. Returning true
			// keeps the wait dialog from handling back itself.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				showConformExitDialog();
				return true;
			}
			return false;
		}
	};

	/** 描述：弹出确定退出对话框*/
	private void showConformExitDialog() {
		// 弹出确认对话框
		MsgDialogFragment exitDialog = DialogFactory.buildMsgDialog(ThemeManager
				.getString(R.string.mbgw_backup_exit_msg), 0);
		exitDialog.setTitle(ThemeManager.getString(R.string.bsvw_menu_exit));
		exitDialog.setTouchCancelEnable(false);
		exitDialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				dismissDialog();
				// 取消备份操作
				mMcbGwDev.ctrlCancelBackup();
				finish();
			}
		});
		exitDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
		exitDialog.show(this);
	}

	/** 描述：隐藏dialog*/
	private void dismissDialog() {
		// The flag is reset even when no dialog object exists, so the page always leaves the
		// waiting state.
		if (mShowDialog && mWaitDialogFragment != null) {
			mWaitDialogFragment.dismiss();
		}
		mShowDialog = false;
	}

	/** 描述：展示正在创建备份文件Dialog*/
	private void showWaitDialog() {
		// 互斥
		dismissDialog();
		// Any earlier wait dialog is dismissed above, so only one wait dialog is ever tracked.
		mWaitDialogFragment = DialogFactory.buildWaitDialog(ThemeManager
				.getString(R.string.mbgw_backup_config_doing));
		// 点击不消失
		mWaitDialogFragment.setTouchCancelEnable(false);
		// 重写返回键
		mWaitDialogFragment.setOnKeyListener(mDialogKeyListener);
		mWaitDialogFragment.setShowProgress(true);
		// The dialog starts at progress 0 with no center icon. Event 1711 moves it forward, and
		// showResultDialog later sets the result icon.
		mWaitDialogFragment.setCenterRid(0);
		mWaitDialogFragment.setCurProgress(0);
		mWaitDialogFragment.show(this);
		mShowDialog = true;
	}

	/** 描述：创建备份文件*/
	private void createBackupItem() {
		// 检查管理员权限
		if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
			// Without administrator permission the method returns here, with no backup started and
			// no dialog shown.
			return;
		}

		int ret;
		// An id other than -1 exports into that existing item. Otherwise a new item is added under
		// the entered name, with 0 as its first argument.
		if(mConfigId != -1) {
			// 导出到已有的备份项
			ret = mMcbGwDev.ctrlExportBackup(mConfigId);
		} else {
			// 从设备读取配置项,
			ret = mMcbGwDev.ctrlAddBackup(0,mConfigName);
		}
		// A non-zero return shows nothing, and the page stays on the type list.
		if(ret == 0) {
			// 展示正在创建备份文件Dialog
			showWaitDialog();
		}
	}


	/**
	 * 描述：展示结果
	 * @param tips 提示信息
	 * @param centerRid 结果图标
	 * @param finish 是否销毁当前页面
     */
	private void showResultDialog(String tips, int centerRid, final boolean finish) {

		// Results that arrive when no wait dialog is showing, for example after a cancel, are
		// ignored.
		if(mShowDialog && mWaitDialogFragment != null) {
			mWaitDialogFragment.setContentTips(tips);
			mWaitDialogFragment.setCenterRid(centerRid);
			mWaitDialogFragment.setRoundRid(0);
			mWaitDialogFragment.setShowProgress(false);
			mWaitDialogFragment.refreshDialog();

			// 1s后消失
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissDialog();

					// 销毁页面
					if(finish) {
						finish();
						ActivityManager.getInstance().finishSingleFragmentActivity(McbGwBackupDetailFragment.class);
					}
				}
			}, 	1000);
		}
	}

	@Override
	public void onKitEventReceived(int eventId, int handle, int error) {
		UiUtils.Dev.logKitEvent(this, eventId, handle, error);

		switch (eventId) {
			// 导出备份
			case 1704:
				// The event's error argument is passed on as the config id for the export call.
				mMcbGwDev.ctrlExportBackup(error);
				break;
			// 备份成功
			case 1706:
				showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_ok),
						R.drawable.bsvw_comm_dialog_finish, true);
				break;
			// 备份失败
			case 1707:
				showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_fail),
						R.drawable.bsvw_comm_dialog_error, false);
				break;
			// 设备读取进度
			case 1711:
				if(mWaitDialogFragment != null) {
					// 更新进度条
					mWaitDialogFragment.setCurProgress(error);
					mWaitDialogFragment.refreshDialog();
				}
				break;
			default:
				break;
		}
	}
}
