/*
 * Plugs the switch-panel module into the framework. init runs the native module setup and collects
 * copy descriptors for ten data classes, which getJniClass returns. run registers the branch
 * factory, five device types all under class id 30, circuit-name UI generators for ids 13 and 32,
 * and a speech builder that turns each panel's named roads into speech items; release unregisters
 * the same two generators.
 */
package com.galmevo.switchpanel;

import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.switchpanel.data.ClibSwitchName;
import com.galmevo.switchpanel.data.ClibSwitchPanel;
import com.galmevo.switchpanel.data.ClibSwitchTimer;
import com.galmevo.switchpanel.data.ClibSwitchTimerInfo;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.data.hk.ClibSwitchHkKey;
import com.galmevo.switchpanel.data.hk.SwitchPanelHkInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsFanLampInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsSmartSocketInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsSmartSwitchInfo;
import com.galmevo.switchpanel.dev.SwitchPanelBranchSlave;
import com.galmevo.switchpanel.dev.SwitchPanelDevType;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.dev.hk.SwitchPanelHkDevType;
import com.galmevo.switchpanel.dev.union.SwitchPanelUnionDevType;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsDevType;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsUnbindDevType;
import com.galmevo.switchpanel.lnkg.CircuitCountGenerator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.ExecuteData;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能开关面板 模块
 * 
 */
public class SwitchPanelModule implements ModuleInterface {
	private static final String NAME = "module_mcb_switch_panel";
	/**
	 * Filled by init and returned as the same list by getJniClass, which therefore gives an empty
	 * list before init has run.
	 */
	private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

	@Override
	public int init() {
		jniInitModule();

		mClassCopyInfos.add(JniUtil.getCopyInfo(SwpnYsFanLampInfo.class));

		mClassCopyInfos.add(JniUtil.getCopyInfo(SwpnYsSmartSwitchInfo.class));

		mClassCopyInfos.add(JniUtil.getCopyInfo(SwpnYsSmartSocketInfo.class));

		mClassCopyInfos.add(JniUtil.getCopyInfo(SwitchPanelInfo.class));

		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSwitchPanel.class));

		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSwitchName.class));

		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSwitchTimer.class));

		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSwitchTimerInfo.class));

		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSwitchHkKey.class));

		mClassCopyInfos.add(JniUtil.getCopyInfo(SwitchPanelHkInfo.class));

		return 0;
	}

	@Override
	public void release() {
		// Undoes registerCircuitGenerator; these ids must stay in step with the ones registered
		// there.
		LnkgUiMediator.getInstance().unregisterDataGenerator(13);
		LnkgUiMediator.getInstance().unregisterDataGenerator(32);
	}

	@Override
	public String moduleName() {
		return NAME;
	}

	/**
	 * Takes no action for any previous version.
	 */
	@Override
	public void procCompatible(String oldVersion) {
	}

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		return mClassCopyInfos;
	}

	@Override
	public void run() {
		UiShareData.sApiFactory.addBranchType("branch.SwitchPanel", new SwitchPanelBranchSlave());
		// 注册设备
		SwitchPanelDevType switchPanelDevType = new SwitchPanelDevType(
				new int[] { 30 },
				new int[][] { { 37, 75, 76, 145, 146, 102, 106, 233 } });
		// Basic panel type with eight sub ids under class 30; each type below is registered the
		// same way with its own sub ids.
		ShareData.sDataManager.addSupportDev(switchPanelDevType);

		// Shared by the two Ys types below, so both cover class 30 with sub ids 156 and 180.
		int[] uClassIds = new int[]{30};
		int[][] uSubIds = new int[][]{{156, 180}};
		// 音溯面板
		SwpnYsDevType ysDevType = new SwpnYsDevType(uClassIds, uSubIds);
		ShareData.sDataManager.addSupportDev(ysDevType);

		// 未绑定面板
		SwpnYsUnbindDevType ysUnbindDevType = new SwpnYsUnbindDevType(uClassIds, uSubIds);
		ShareData.sDataManager.addSupportDev(ysUnbindDevType);

		// 组合设备
		SwitchPanelUnionDevType unionDevType = new SwitchPanelUnionDevType(
				new int[]{30},
				new int[][]{{232}});
		ShareData.sDataManager.addSupportDev(unionDevType);

		// 定义黑科技设备
		SwitchPanelHkDevType hkDevType = new SwitchPanelHkDevType(
				new int[]{30},
				new int[][] {{242}});
		ShareData.sDataManager.addSupportDev(hkDevType);

		// 注册面板通道名称UI参数生成器
		registerCircuitGenerator();
		registerSpeechCtrl();

	}

	/**
	 * 注册面板通道名称UI参数生成器
	 */
	private void registerCircuitGenerator() {
		// Each id gets its own CircuitCountGenerator instance.
		LnkgUiMediator.getInstance().registerDataGenerator(13, new CircuitCountGenerator());
		LnkgUiMediator.getInstance().registerDataGenerator(32, new CircuitCountGenerator());
	}

	private void registerSpeechCtrl() {
		SpeechControllerManager.getInstance().addSpeechItemBuilderImpl(new WuSpeechItemBuilderInterface() {
			@Override
			public
			@NonNull
			List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> devInterfaceList) {
				List<SpeechItem> devices = new ArrayList<>();
				for (DevInterface device : devInterfaceList) {
					// Only devices reporting EXE_SWITCH_PANEL are used, and they are read as
					// SwitchPanelSlave to get their road names.
					if (device instanceof WuSpeechController
							&& ((WuSpeechController)device).getSpeechExecutorType() == ExecutorType.EXE_SWITCH_PANEL) {
						List<String> roadNames = ((SwitchPanelSlave)device).getRoadNames();
						for (int index = 0; index < roadNames.size(); index++) {
							// Empty names are skipped but still counted, so each item keeps its
							// road's position: names ["Lamp", "", "Fan"] give two items carrying
							// {1} and {3}.
							if (SysUtils.Text.isNotEmpty(roadNames.get(index))) {
								ExecutorItem item = ExecutorItem.buildItem(roadNames.get(index), ExecutorType.EXE_SWITCH_PANEL);
								// Road numbers are 1-based, hence index + 1.
								ExecuteData data = new ExecuteData(new int[]{index + 1});
								// The device and its road number travel together in the item's
								// execute data.
								data.setDev(device);
								item.setExecuteData(data);
								item.setSpecificDev(true);
								devices.add(item);
							}
						}
					}
				}
				return devices;
			}
		});
	}

	/**
	 * 底层库模块初始化
	 */
	private static native int jniInitModule();
}
