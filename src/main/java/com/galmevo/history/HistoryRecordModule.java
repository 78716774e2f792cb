/*
 * Plugs the history-record feature into the app's module framework and exposes the native calls
 * behind it. init starts the native side and collects copy info for the data classes passed
 * through JNI. run registers the event mapper, a device-cleanup hook and a menu entry, and release
 * removes the event mapper by name. Static helpers build tab data for the history pages, and they
 * choose, create and register each device's history UI in HistoryRecordAgent.
 */
package com.galmevo.history;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.BaseTabFragment.TabItemData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.menu.MenuDataBuilderInterface;
import com.galmevo.decouple.menu.MenuItemData;
import com.galmevo.decouple.menu.MenuMediator;
import com.galmevo.history.api.BaseHisRecdInfo;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.SuperHisRecdUI;
import com.galmevo.history.api.impl.CommMacbeeV2HisRecdUIImpl;
import com.galmevo.history.api.impl.McbHisRecdAgentUIImpl;
import com.galmevo.history.api.impl.TimestampHisRecdUIImpl;
import com.galmevo.history.data.ClibHisRecdCurveItem;
import com.galmevo.history.data.ClibLnkgHisRecdInfo;
import com.galmevo.history.data.ClibLnkgHisRecdItem;
import com.galmevo.history.data.ClibMcbHisRecdInfo;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.ClibTmGDataInfo;
import com.galmevo.history.data.ClibTmGDataV2Info;
import com.galmevo.history.data.ClibTmGHisRecdInfo;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.ClibTmGMaxInfo;
import com.galmevo.history.data.ClibTmGMaxV2Info;
import com.galmevo.history.data.ClibTmGMcbHisRecdInfo;
import com.galmevo.history.data.ClibTmRDataParam;
import com.galmevo.history.data.ClibTmRDataV2Param;
import com.galmevo.history.data.ClibTmRMaxParam;
import com.galmevo.history.data.ClibTmRMaxV2Param;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.event.HisRecdEventMapper;
import com.galmevo.history.ui.CommFilterableHisRecdFragment;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.history.ui.CommHistorySetsFragment;
import com.galmevo.history.ui.CommHistorySettingFragment;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.dev.DevCleanInterceptor;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class HistoryRecordModule implements ModuleInterface {
	private static final String NAME = "module_history_record";
	private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

	@Override
	public String moduleName() {
		return NAME;
	}

	@Override
	public int init() {
		// The native module is initialised before the class list is built. The list is appended to
		// without being cleared, so each call of init adds every entry again, and init always
		// returns 0.
		jniInitModule();

		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbHisRecdInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbHisRecdItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmGHisRecdInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmGHisRecdItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgHisRecdInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgHisRecdItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHisRecdCurveItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmGHisRecdItem.class));

		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmGMaxV2Info.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmGDataV2Info.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmRMaxV2Param.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmRDataV2Param.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmGMcbHisRecdInfo.class));
		return 0;
	}

	@Override
	public void release() {
		// Only the mapper is removed, and only by name; the interceptor and menu builder added in
		// run stay registered.
		ShareData.sClibEventPump.removeEventMapper("history_record_event_mapper");
	}

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		// Returns the field itself, so every caller shares the same list.
		return mClassCopyInfos;
	}

	@Override
	public void procCompatible(String oldVer) {
		// Acts only when the old version string is 0.0, copying the stored history term from the
		// compat config into the app config; any other value does nothing.
		if ("0.0".equals(oldVer)) {
			ShareData.sAppConfigHelper.setHistoryRecordTerm(CompatConfigHelper.getHelper().getHisStoreTerm());
		}
	}

	@Override
	public void run() {
		ShareData.sClibEventPump.addEventMapper(new HisRecdEventMapper());
		ShareData.sExtDataManager.addCleanDevInterceptor(new DevCleanInterceptor() {
			@Override
			public boolean cleanupDev(@NonNull DevInterface dev) {
				// Only history devices with a serial number above 0 are cleared through the agent,
				// and all others report false. The cast requires such a device to be a BaseDev.
				if (dev instanceof HisRecdDev && dev.getSn() > 0) {
					return HistoryRecordAgent.getInstance().clearHisItems((BaseDev) dev);
				}
				return false;
			}

			@Override
			@NonNull
			public String type() {
				return "type.HisRecd";
			}
		});

		MenuMediator.addMenuDataBuilder(new MenuDataBuilderInterface() {
			@Override
			@Nullable
			public MenuItemData buildMenuData() {
				MenuItemData item = new MenuItemData();
				item.mMenuDrawableRes = R.drawable.hsry_tab_history;
				item.mMenuColorDrawableRes = R.drawable.hsry_colorful_history;
				item.mMenuDesc = ThemeManager.getString(R.string.hsry_tab_history);
				// mPage carries the fragment's fully qualified class name, computed at run time,
				// rather than the class itself.
				item.mPage = CommHistorySetsFragment.class.getName();
				return item;
			}

			@Override
			public String getMenuName() {
				return "menu.history";
			}
		});
	}

	public static void registerHistorySetPageTab() {
		// Registers the history-sets page as a main tab with a settings icon on the right of its
		// title. A click opens CommHistorySettingFragment from the tapped fragment and returns
		// true.
		CmpgMainTabFragment.registerTabItem(
		new MainTabData(new TabItemData(CommHistorySetsFragment.class,
				R.drawable.hsry_tab_history,
				R.string.hsry_tab_history),
				new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT,
						new MainTabData.OnItemClickListener() {
							@Override
							public boolean onClick(BaseFragment fragment, View view, int itemId, @Nullable String userId) {
								CommHistorySettingFragment.showThisPage(fragment);
								return true;
							}
						}).buildDrawable(R.drawable.bsvw_comm_tab_setting))
				.buildWeight(MainTabData.WEIGHT_R2));
	}

    /**
     * 构建不带过滤功能的历史记录页的按钮 tab 数据
     */
    @NonNull
    public static TabItemData buildTabItem() {
        return buildTabItem(false);
    }

	@NonNull
	public static TabItemData buildTabItem(boolean isFilter) {
        // The filterable and plain history pages share an icon and a label; only the fragment
        // class differs.
        if (isFilter) {
            return new TabItemData(CommFilterableHisRecdFragment.class,
                    R.drawable.bsvw_comm_tab_history_record,
                    R.string.bsvw_tab_history_record);
        } else {
            return new TabItemData(CommHistoryRecordFragment.class,
                    R.drawable.bsvw_comm_tab_history_record,
                    R.string.bsvw_tab_history_record);
        }
	}

    /**
     * Makes the same choice as buildTabItem(boolean), so the two must change together to keep the
     * class name and the tab in step.
     */
    public static String getHisTabClsName(boolean isFilter) {
        Class<? extends BaseListFragment> hisCls;
        if (isFilter) {
            hisCls = CommFilterableHisRecdFragment.class;
        } else {
            hisCls = CommHistoryRecordFragment.class;
        }

        return hisCls.getName();
    }

	@NonNull
	public static TabItemData buildTabItem(Class<? extends BaseListFragment> cls) {
		// Lets a caller supply any list fragment with the standard history icon and label.
		return new TabItemData(cls,
				R.drawable.bsvw_comm_tab_history_record,
				R.string.bsvw_tab_history_record);
	}

	/**
	 * 创建普通历史记录的 Ui 实现
	 */
	public static IHisRecdUI<ClibMcbHisRecdItem> createNormalHisRecdUIImpl(int devHandle, boolean isMcbV2, boolean isMcbAgent, HisRecdDataType dataType) {
		// Defaults isUseDefFmt to true, which only the agent UI reads.
		return createNormalHisRecdUIImpl(devHandle, isMcbV2, isMcbAgent, true, dataType);
	}

	public static IHisRecdUI<ClibMcbHisRecdItem> createNormalHisRecdUIImpl(int devHandle, boolean isMcbV2, boolean isMcbAgent, boolean isUseDefFmt, HisRecdDataType dataType) {
		// Builds a new UI and replaces whatever is registered for the handle, unless a V2 or an
		// agent UI is requested and one is already registered, in which case that UI is kept and
		// returned.
		IHisRecdUI hisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(devHandle);
		SuperHisRecdUI newHisRecdUI;
		if (isMcbV2 && hisRecdUI instanceof CommMacbeeV2HisRecdUIImpl) {
			return (CommMacbeeV2HisRecdUIImpl) hisRecdUI;
		}
		if (!isMcbV2 && isMcbAgent && hisRecdUI instanceof McbHisRecdAgentUIImpl) {
			return (McbHisRecdAgentUIImpl) hisRecdUI;
		}
		// Branch order matters: the V2 check comes before the agent check and the timestamp
		// fallback.
		if (isMcbV2 && !(hisRecdUI instanceof CommMacbeeV2HisRecdUIImpl)) {
			newHisRecdUI = new CommMacbeeV2HisRecdUIImpl(devHandle);
		} else if (isMcbAgent && !(hisRecdUI instanceof McbHisRecdAgentUIImpl)) {
			newHisRecdUI = new McbHisRecdAgentUIImpl(devHandle, isUseDefFmt);
		} else {
			newHisRecdUI = new TimestampHisRecdUIImpl(devHandle, dataType);
		}
		// Registration overwrites the handle's previous entry, which is dropped without its query
		// being stopped.
		HistoryRecordAgent.getInstance().saveHisRecdUI(devHandle, newHisRecdUI);
		return newHisRecdUI;
	}

	public static native int jniInitModule();													  /* 初始化历史记录模块 */
	public static native int jniUpdateHisRecdInfo(int hdl, int dataType, String clsName, BaseHisRecdInfo info);            /* 更新历史记录信息 */
	public static native int jniCommQueryHistory(int handle, int tabIdx, int hisType, int hisIdx, byte subType);         /* 查询历史记录 */
	/**
	 * Returns the raw native code, unlike jniUpdateHisRecdCurve, which maps its code through
	 * KitRs.clibRsMap.
	 */
	public static int jniCommQueryHistory(int handle, int tabIdx, int hisType, int hisIdx) {
		return jniCommQueryHistory(handle, tabIdx, hisType, hisIdx, (byte) -1);
	}
	public static native int jniMacbeeV2HistoryShow(int hdl, byte subType, boolean isProtoV1);
	public static int jniMacbeeV2HistoryShow(int hdl, boolean isProtoV1) {
		return jniMacbeeV2HistoryShow(hdl, (byte) 0, isProtoV1);
	}
	public static native int jniUpdateTmgMcbHisRecdInfo(int hdl, byte subType, String clsName, ClibTmGMcbHisRecdInfo info);

	public static native int jniQueryTmGDataV2(int hdl, String uniId, ClibTmRDataV2Param param);/* 查询历史记录数据V2 */
	public static native int jniUpdateTmGDataV2Info(int hdl, String uniId, ClibTmGDataV2Info info);/* 更新历史记录数据V2 */
	public static native int jniQueryTmGMaxV2(int hdl, String uniId, ClibTmRMaxV2Param param);/* 查询历史记录极值V2 */
	public static native int jniUpdateTmGMaxV2Info(int hdl, String uniId, ClibTmGMaxV2Info info);/* 更新历史记录极值V2 */

	@Deprecated
	public static native int jniQueryTmGData(int hdl, String uniId, ClibTmRDataParam param);/* 查询历史记录数据 */
	@Deprecated
	public static native int jniUpdateTmGDataInfo(int hdl, String uniId, ClibTmGDataInfo info);/* 更新历史记录数据 */
	@Deprecated
	public static native int jniQueryTmGMax(int hdl, String uniId, ClibTmRMaxParam param);/* 查询历史记录极值 */
	@Deprecated
	public static native int jniUpdateTmGMaxInfo(int hdl, String uniId, ClibTmGMaxInfo info);/* 更新历史记录极值 */

	/**
	 * 更新历史记录曲线数据
	 */
	public static int jniUpdateHisRecdCurve(int hdl, ClibTmGHisRecdInfo info) {
		String className = JniUtil.toJniClassName(ClibTmGHisRecdInfo.class);
		// The enum ordinal is what gets sent, so reordering the HisRecdDataType constants changes
		// the value native code receives. A null info throws NullPointerException here.
		return KitRs.clibRsMap(jniUpdateHisRecdInfo(hdl, info.getDataType().ordinal(), className, info));
	}
}
