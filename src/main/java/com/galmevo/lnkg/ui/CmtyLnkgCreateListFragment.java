/*
 * Shows the kinds of linkage a user can create: a header, custom and timer entries that each start
 * a default rule, and defence, environment and other groups filled from template modules.
 * initDatas fetches the community interface and its handle. onCompatResume registers for kit
 * events 500 to 699 on that handle, and onCompatPause unregisters them. When not opened as a
 * standalone page and rules already exist, resume and events 501 and 502 hand off to the page
 * generator instead of refreshing. Each refreshPageUi sorts the current template modules into the
 * three groups again.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.ui.data.CmtyModuleChildData;
import com.galmevo.lnkg.ui.data.CmtyModuleGroupData;
import com.galmevo.lnkg.ui.data.CmtyModuleHeaderData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.module.CmtyModuleTriggerFragment;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CmtyLnkgCreateListFragment extends BaseListFragment implements KitEventHandler {
	/**
	 * Set only by showThisPage; when the page is opened any other way it reads as false, which
	 * allows the page generator hand-off.
	 */
	private static final String KEY_SHOW_SINGLE_PAGE = "k.show_single_page";
	private LnkgCmntyInterface mCmntyInterface;

	private CmtyModuleGroupData mModuleCustomData;
	private CmtyModuleGroupData mModuleTimerData;
	private CmtyModuleGroupData mModuleDefenceData;
	private CmtyModuleGroupData mModuleEnvData;
	private CmtyModuleGroupData mModuleOtherData;
	private CmtyModuleHeaderData mModuleHeaderData;

	private boolean mShowSinglePage = false;

	public static void showThisPage(@NonNull BaseFragment parent) {
		Bundle data = new Bundle();
		data.putBoolean("bf.k.st", true);
		data.putBoolean(KEY_SHOW_SINGLE_PAGE, true);
		SimpleActivity.startFragment(parent.getContext(), CmtyLnkgCreateListFragment.class, data);
	}

	@Override
	protected void initField() {
		if (mShowTitle) {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_create_linkage));
		}

		mShowSinglePage = mExtra.getBoolean(KEY_SHOW_SINGLE_PAGE, false);

		mModuleHeaderData = new CmtyModuleHeaderData();

		// 自定义模式
		mModuleCustomData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_custom),
				R.drawable.lnkg_type_custom, ThemeManager.getColor(R.color.lnkg_custom));
		mModuleCustomData.setSupportExpand(false);
		mModuleCustomData.setExpanded(false);
		mModuleCustomData.expandable = false;
		// Builds a default custom rule, caches it and passes the returned cache id with action
		// byte 1 to the modify page.
		mModuleCustomData.mGroupClickListener = new IGroupClickListener<BaseGroupHolderData>() {
			@Override
			public void onGroupItemClick(View view, BaseGroupHolderData data) {
				// 自定义规则指令
				LnkgCustomRule rule = LnkgCustomRule.buildDefaultRule(false);

				// 缓存联动规则指令
				long lnkuid = LnkgCacheManager.getManager().cacheLnkgRule(rule);

				CmtyLnkgNormalModifyFragment.showThisPage(CmtyLnkgCreateListFragment.this,
						(byte) 1, lnkuid);
			}
		};

		// 定时模式
		mModuleTimerData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_timer),
				R.drawable.lnkg_type_timer, ThemeManager.getColor(R.color.lnkg_timer));
		mModuleTimerData.setSupportExpand(false);
		mModuleTimerData.setExpanded(false);
		mModuleTimerData.expandable = false;
		// Same flow as the custom entry, but with the timer flag set and opening the timer modify
		// page.
		mModuleTimerData.mGroupClickListener = new IGroupClickListener<BaseGroupHolderData>() {
			@Override
			public void onGroupItemClick(View view, BaseGroupHolderData data) {
				// 定时规则指令
				LnkgCustomRule rule = LnkgCustomRule.buildDefaultRule(true);

				// 缓存联动规则指令
				long lnkuid = LnkgCacheManager.getManager().cacheLnkgRule(rule);

				CmtyLnkgTimerModifyFragment.showThisPage(CmtyLnkgCreateListFragment.this,
						(byte) 1, lnkuid);
			}
		};

		// 安防
		mModuleDefenceData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_defence),
				R.drawable.lnkg_type_defence, ThemeManager.getColor(R.color.lnkg_defence));
		// These three groups stay expandable but start collapsed; divideModuleTypes fills their
		// children.
		mModuleDefenceData.setExpanded(false);

		// 环境
		mModuleEnvData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_environment),
				R.drawable.lnkg_type_env, ThemeManager.getColor(R.color.lnkg_environment));
		mModuleEnvData.setExpanded(false);

		// 其他
		mModuleOtherData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_other),
				R.drawable.lnkg_type_other, ThemeManager.getColor(R.color.lnkg_other));
		mModuleOtherData.setExpanded(false);
	}

	@Override
	protected boolean initDatas() {
		// 获取社区联动接口
		LnkgCmntyInterface lnkgInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
		// When the interface is null, mCmntyInterface keeps its earlier value, so the first call
		// returns false.
		if (lnkgInterface != null) {
			// 目标交互句柄
			mHandle = lnkgInterface.getHandle();
			mCmntyInterface = lnkgInterface;
		}

		return mCmntyInterface != null;
	}

	@Override
	protected void initView() {
		super.initView();

		SimpleItemDecoration divideDec = new SimpleItemDecoration(getContext());
		divideDec.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line, ThemeManager.getColor(R.color.comm_black_20)));

		// 分割线, 默认颜色填充
		setItemDecoration(divideDec);

		// 支持可扩展View组
		setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();

		// 注册句柄事件回调
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 500, 699);

		// A standalone page never redirects, even when rules exist.
		if (!mShowSinglePage && mCmntyInterface.hasLnkgRule()) {
			LnkgShareData.sLnkgPageGenerator.generateLnkgPage(true);
		}
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();

		// 注销句柄事件回调
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	protected void refreshPageUi(boolean delayable) {
		// 先检查数据是否有效
		if (delayable && !initDatas()) {
			return;
		}

		super.refreshPageUi(delayable);
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		// Display order is fixed: header, custom, timer, defence, environment, other.
		List<BaseHolderData> moduleDatas = new ArrayList<>();
		// 添加头部说明
		moduleDatas.add(mModuleHeaderData);
		// 添加自定义数据组
		moduleDatas.add(mModuleCustomData);
		// 添加定时数据组
		moduleDatas.add(mModuleTimerData);

		// 分拣模块类型
		divideModuleTypes();

		// 添加安防数据组
		moduleDatas.add(mModuleDefenceData);
		// 添加环境数据组
		moduleDatas.add(mModuleEnvData);
		// 添加其他数据组
		moduleDatas.add(mModuleOtherData);

		// 刷新数据源
		updateListDatas(moduleDatas);
	}

	private void divideModuleTypes() {
		// 获取全部联动模块
		List<LnkgTemplateRule> rules = mCmntyInterface.getLnkgModules();

		List envChildDatas = new LinkedList<>();
		List defChildDatas = new LinkedList<>();
		List otherChildDatas = new LinkedList<>();

		if (!SysUtils.Arrays.isEmpty(rules)) {
			for (LnkgTemplateRule rule : rules) {
				CmtyModuleChildData childData = new CmtyModuleChildData();
				childData.title = rule.getModuleName();
				childData.extraObj = rule;
				childData.iconColor = ThemeManager.getColor(R.color.lnkg_other);
				// The listener reads the rule back from extraObj instead of capturing the loop
				// variable.
				childData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
					@Override
					public void onItemClick(View v, BaseHolderData data) {
						LnkgTemplateRule templateRule = (LnkgTemplateRule)data.extraObj;
						// 显示模板模块界面
						CmtyModuleTriggerFragment.showThisPage(CmtyLnkgCreateListFragment.this, templateRule);
					}
				};

				// 是否有合格设备
				boolean isDevQualified = rule.hasQualifiedDev();
				childData.mHasQualifiedDev = isDevQualified;
				childData.mPrimeTrigDev = rule.getPrimTrigDev();
				// 设置模块图标路径
				childData.iconPath = rule.getPrimeIconPath();
				// 设置模块文字颜色
				childData.textColor = isDevQualified ? UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_title, ThemeManager.getColor(R.color.comm_black))
						: UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_desc, ThemeManager.getColor(R.color.comm_black_60));

				// Only types 0, 1 and 3 are placed in a group; a child of any other type is built
				// but shown nowhere.
				switch (rule.getRuleType()) {
					case 0: {
						// 安防
						childData.iconColor = ThemeManager.getColor(R.color.lnkg_defence);
						defChildDatas.add(childData);
						break;
					}

					case 1: {
						// 环境
						childData.iconColor = ThemeManager.getColor(R.color.lnkg_environment);
						envChildDatas.add(childData);
						break;
					}

					case 3: {
						// 其他
						childData.iconColor = ThemeManager.getColor(R.color.lnkg_other);
						otherChildDatas.add(childData);
						break;
					}

					default: {
						break;
					}
				}

				// 判断是否合格
				if (!isDevQualified) {
					// 不合格图标使用灰色(低透明度黑色)
					childData.iconColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_desc, 0x66000000);
				}
			}
		}

		// 排序数据
		Collections.sort(envChildDatas);
		Collections.sort(defChildDatas);
		Collections.sort(otherChildDatas);

		// 设置组列表
		mModuleEnvData.setChildList(envChildDatas);
		mModuleDefenceData.setChildList(defChildDatas);
		mModuleOtherData.setChildList(otherChildDatas);
	}

	@Override
	protected void updateListDatas(List<? extends BaseHolderData> listDatas, boolean refresh) {
		// Updates that arrive while the page is inactive are dropped rather than queued.
		if (!isPageActive()) {
			Log.Fragment.w("The Rule Create page is invisible, ignore this update data!!");
			return;
		}

		super.updateListDatas(listDatas, refresh);
	}

	@Override
	public void onKitEventReceived(int kitEvent, int handle, int errId) {
		UiUtils.Dev.logKitEvent(this, kitEvent, handle, errId);
		// Every event is logged, but only 501 and 502 trigger a redirect or reload.
		switch (kitEvent) {
			case 501:
			case 502: {
				if (!mShowSinglePage && mCmntyInterface.hasLnkgRule()){
					LnkgShareData.sLnkgPageGenerator.generateLnkgPage(true);

				} else {
					// 重载页面
					refreshPageUi(true);
				}
				break;
			}

			default : {
				break;
			}
		}
	}
}
