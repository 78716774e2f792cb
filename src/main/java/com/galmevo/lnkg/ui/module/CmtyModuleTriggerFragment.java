/*
 * Shows the trigger step of a linkage template rule. The rule arrives as a serializable extra and
 * initDatas reads it. refreshPageUi then builds one list: a header row with an editable name and
 * an image strip, optional global-config rows from a leading virtual device, and selection rows
 * for each device. When no device qualifies, an empty-state row replaces the selection rows. The
 * header and selection rows are kept in fields, so the Next button can check the name and the
 * selection and pass the same rule object to the executor page; onActivityResult sends results
 * back to those rows.
 */
package com.galmevo.lnkg.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgManifestV1;
import com.galmevo.lnkg.parse.LnkgTemplateDev;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.parse.LnkgTemplateRuleTrigDev;
import com.galmevo.lnkg.ui.module.data.CmtyTpHeaderData;
import com.galmevo.lnkg.ui.module.data.CmtyTpListDataHelper;
import com.galmevo.lnkg.ui.module.data.CmtyTpSelectDevData;
import com.galmevo.lnkg.ui.module.data.CmtyTpSpaceData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpBaseUiTypeData;
import com.galmevo.view.recyview.BaseExpandableAdapter;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的联动模板设置触发条件的页面
 */
public class CmtyModuleTriggerFragment extends BaseListFragment implements KitEventHandler {
	/**
	 * Rule read from the extras in initDatas; the Next button writes the name into it and hands
	 * this same object to the executor page.
	 */
	private LnkgTemplateRule mLnkgModuleRule;
	/**
	 * Rebuilt on each initial refresh; its edit text is the name that onClickNextPage reads.
	 */
	private CmtyTpHeaderData mHeaderData;
	
	/**
	 * True when the rule id is 0, which is treated as a new rule, so the name field starts empty.
	 */
	private boolean isAddAction;
	
	private BaseExpandableAdapter mAdapter;
	
	/**
	 * Config rows built from a leading virtual trigger device; checked first in onActivityResult.
	 */
	private List<CmtyTpBaseUiTypeData> mGlobleCfg;
	/**
	 * Rows of devices that have at least one available device; null until refreshDevList runs,
	 * which makes the Next button do nothing.
	 */
	private List<CmtyTpSelectDevData> mSelectDevs;
	
	/**
	 * The rule is passed as a Serializable under the same key that initDatas reads, so the page
	 * gets its own copy of the rule.
	 */
	public static void showThisPage(@NonNull BaseFragment fragment, @NonNull LnkgTemplateRule rule) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("key.linkage.extra", rule);
		SimpleActivity.startFragment(fragment.getContext(), CmtyModuleTriggerFragment.class, bundle);
	}
	
	@Override
	protected void initField() {
		mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_modl_set_trigger));
		mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_next, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickNextPage();
			}
		});
	}
	
	/**
	 * 描述：点击进入下一个页面
	 */
	private void onClickNextPage() {
		// Does nothing when no selection rows exist, for example when the empty-state row is
		// shown.
		if (mSelectDevs == null || mSelectDevs.size() == 0) {
			return;
		}
		
		// getEditName never returns null, so only an empty name triggers the alert and stops the
		// navigation.
		String ruleName = mHeaderData.getEditName();
		if (SysUtils.Text.isEmpty(ruleName)) {
			showAlert(getStringSafely(R.string.lnkg_modl_set_input_lkg_name));
			return;
		}
		
		// The name is stored in the rule before the selection check, so it is kept even when the
		// alert below is shown.
		mLnkgModuleRule.setModuleName(ruleName);
		boolean hasSelected = false;
		for (CmtyTpSelectDevData devSelect : mSelectDevs) {
			if (devSelect.hasSelectedDev()) {
				hasSelected = true;
				break;
			}
		}
		// 进入设置执行条件的页面
		if (hasSelected) {
			CmtyModuleExecutorFragment.showThisPage(this, mLnkgModuleRule);
		} else {// 设备没有选择任何的触发设备
			// Copies the trigger devices into a list of the base type so the empty-data text can
			// be built from them; a null list gives an empty copy.
			ArrayList<LnkgTemplateRuleTrigDev> trigDevs = mLnkgModuleRule.getTrigDevs();
			List<LnkgTemplateDev> devs = new ArrayList<>();
			if (trigDevs != null) {
				devs.addAll(trigDevs);
			}
			showAlert(CmtyTpListDataHelper.getEmptyDataString(devs, getStringSafely(R.string.lnkg_modl_choose)));
		}
	}
	
	@Override
	public void onCompatResume() {
		// Events are registered on resume and unregistered on pause, so events are received only
		// while the page is resumed.
		super.onCompatResume();
		//注册设备状态监听事件
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
	}
	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}
	
	@Override
	protected boolean initDatas() {
		// Returning false when the extra is missing makes the base class call onInitDataFailed.
		mLnkgModuleRule = (LnkgTemplateRule) mExtra.getSerializable("key.linkage.extra");
		if (mLnkgModuleRule != null) {
			isAddAction = mLnkgModuleRule.getRuleId() == 0;
		}
		return mLnkgModuleRule != null;
	}

	@Override
	protected void initView() {
		super.initView();
		mAdapter = SimpleAdapterHelper.recyclerExpandableAdapter();
		setAdapter(mAdapter);
		setItemDecoration(new SimpleItemDecoration(getContext()));
	}
	
	@Override
	protected void refreshPageUi(boolean isInitData) {
		super.refreshPageUi(isInitData);
		// Only the initial refresh builds the rows; later refreshes keep the current rows and the
		// edited name.
		if (!isInitData) {
			return;
		}
		
		List<BaseHolderData> list = new ArrayList<>();
		
		// 设置联动连接名称
		mHeaderData = new CmtyTpHeaderData();
		mHeaderData.mHasEditView = true;
		mHeaderData.mTitle = mLnkgModuleRule.getIfDesc();
		mHeaderData.setEditName(isAddAction ? "" : mLnkgModuleRule.getModuleName());
		list.add(mHeaderData);
		
		// 获取触发设备列表
		List<LnkgTemplateDev> devs = new ArrayList<>();
		ArrayList<LnkgTemplateRuleTrigDev> trigDevs = mLnkgModuleRule.getTrigDevs();
		if (trigDevs != null) {
			devs.addAll(trigDevs);
		}
		List<String> imgs = mLnkgModuleRule.getIfImagePath();
		// Devices and images are paired by index, so only the shorter of the two lists is used;
		// for example, 3 devices with 2 images give devNum 2.
		int devNum = Math.min(devs.size(), imgs.size());
		
		boolean hasQualifeDev = mLnkgModuleRule.hasQualifiedTrigDev();
		
		// When refreshDevList returns rows, the page ends here with selection rows; if it returns
		// none, the header already holds its images and control falls through to the empty-state
		// row.
		if (devNum > 0 && hasQualifeDev) {
			List<BaseHolderData> trigData = refreshDevList(devs, imgs);
			if (!trigData.isEmpty()) {
				list.addAll(trigData);
				updateListDatas(list);
				return;
			}
		} else {
			// Without qualifying devices, every paired image is added to the header as unselected.
			for (int i = 0; i < devNum; i++) {
				mHeaderData.addImagePath(imgs.get(i), false);
			}
		}
		
		// 没有设备满足联动的条件
		List<String> imgList = devNum > 1 ? imgs.subList(1, imgs.size()) : imgs;
		// With more than one device, the empty row skips the first image; for example, images [a,
		// b, c] give [b, c], while a single image [a] is kept as is.
		list.add(CmtyTpListDataHelper.buildEmptyData(devs, imgList));
		
		// 设置标题栏右侧按钮的颜色
		getBarHelper().setRightButtonTintColor(0, 0x99ffffff);
		
		// Reached only on the empty-state path, after the right button has been tinted.
		updateListDatas(list);
	}
	
	/**
	 * Builds the selection rows and fills the header images in device order. It replaces
	 * mSelectDevs and sets mGlobleCfg when the first device is virtual.
	 */
	private List<BaseHolderData> refreshDevList(List<LnkgTemplateDev> devs, List<String> imgs) {
		List<BaseHolderData> list = new ArrayList<>();
		List<CmtyTpSelectDevData> selectDevs = new ArrayList<>();
		
		// 第一个设备为虚拟设备时，添加全局配置项
		int sz = Math.min(devs.size(), imgs.size());
		// Only a virtual device at index 0 adds global config rows, built from its if-result and
		// followed by a spacer; virtual devices at other indexes only add a header image.
		if (sz > 0 && isVrtDev(devs.get(0))) {// 联动顶图，不需要添加设备动态列表
			LnkgTemplateRuleTrigDev trigDev = (LnkgTemplateRuleTrigDev) devs.get(0);
			List<CmtyTpBaseUiTypeData> vrts = CmtyTpListDataHelper.buildTpData(this, trigDev.getIfResult(), mAdapter);
			if (vrts.size() > 0) {
				mGlobleCfg = vrts;
				list.addAll(vrts);
				list.add(new CmtyTpSpaceData());
			}
		}
		
		// The casts hold because the devs list was filled only from the rule's trigger devices.
		for(int i = 0; i < sz; i++) {
			LnkgTemplateRuleTrigDev dev = (LnkgTemplateRuleTrigDev) devs.get(i);
			if (isVrtDev(dev)) {
				mHeaderData.addImagePath(imgs.get(i), true);
				continue;
			}
			
			// 获取设备数据并自动打包数据
			CmtyTpSelectDevData data = new CmtyTpSelectDevData(this, i);
			// The loop index passed above ties each row to its position in the device and image
			// lists.
			data.mImgPath = imgs.get(i);
			List<BaseHolderData> devData = data.packageTrigData(dev, mAdapter);
			// 没有可用设备，不添加
			if (data.getDevNum() <= 0) {
				// A device with no available devices still shows its image in the header, marked
				// unselected, but gets no rows and is not added to mSelectDevs.
				mHeaderData.addImagePath(imgs.get(i), false);
				continue;
			}
			mHeaderData.addImagePath(imgs.get(i), true);
			
			list.addAll(devData);
			// 两行之间插入空行 
			if (i < sz - 1) {
				// A spacer is added after each device's rows unless i is the last index.
				list.add(new CmtyTpSpaceData());
			}
			
			// 添加到选中的设备列表中，对外使用
			selectDevs.add(data);
		}
		
		mSelectDevs = selectDevs;
		return list;
	}
	
	/**
	 * A device counts as virtual when LnkgManifestV1.isFakeDev accepts its device id.
	 */
	private boolean isVrtDev(LnkgTemplateDev dev) {
		return LnkgManifestV1.isFakeDev(dev.getDevId());
	}
	
	@Override
	public void onKitEventReceived(int eventId, int errCode, int msgId) {
		UiUtils.Dev.logKitEvent(this, eventId, errCode, msgId);
	}
	
	@Override
	protected void onInitDataFailed() {
		super.onInitDataFailed();
		showAlert("初始化失败");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Global config rows get only RESULT_OK results, and the first row that claims the request
		// code handles it and ends the method.
		if (mGlobleCfg != null && resultCode == Activity.RESULT_OK) {
			for (CmtyTpBaseUiTypeData tp : mGlobleCfg) {
				if (tp.isThisRequest(requestCode)) {
					tp.onResult(data);
					return;
				}
			}
		}
		
		// Each selection row receives the result whatever the result code, until one returns true.
		if (mSelectDevs == null || mSelectDevs.size() == 0) {
			return;
		}
		for (CmtyTpSelectDevData devSelect : mSelectDevs) {
			if (devSelect.onActivityResult(requestCode, resultCode, data)) {
				break;
			}
		}
	}

}
