/*
 * Supplies a fixed set of fake speech items so that semantic tests can run without real devices.
 * buildVirData registers a new instance with SpeechControllerManager. buildSpeechItems ignores the
 * device list it is given and returns one tag, four scenes and a series of device items with
 * different executor types. All device items share one ExecuteData that has the id array {1} and
 * no device.
 */
package com.galmevo.speech.utils;

import android.support.annotation.NonNull;

import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.ExecuteData;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动化测试: <br/>
 * &nbsp; &nbsp;调用{@link #buildVirData()}方法加载虚拟数据源
 */
public class SpeechVirtualDataBuilder implements WuSpeechItemBuilderInterface {
	/**
	 * The same list object is cleared and refilled on each build, so a caller still holding an
	 * earlier result sees it change.
	 */
	private List<SpeechItem> list = new ArrayList<>();
	private ExecuteData executeData;
	
	public SpeechVirtualDataBuilder() {
		// This single instance is shared by every device item, so changing it affects all of them.
		executeData = new ExecuteData(new int[]{1});
		executeData.setDev(null);
	}
	
	public static void buildVirData() {
		// Each call registers one more instance, and nothing here stops duplicates.
		SpeechControllerManager.getInstance().addSpeechItemBuilderImpl(new SpeechVirtualDataBuilder());
	}

	@NonNull
	@Override
	public List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> devs) {
		// Clearing first keeps repeated builds from stacking duplicate items.
		list.clear();
		
		// 标签
		list.add(ExecutorItem.buildTagItem("标签客厅", null, 1));
		// 场景
		list.add(ExecutorItem.buildSceneItem("浪漫模式", ExecutorType.EXE_SCENE, 1));
		list.add(ExecutorItem.buildSceneItem("回家", ExecutorType.EXE_SCENE, 2));
		list.add(ExecutorItem.buildSceneItem("离家", ExecutorType.EXE_SCENE, 3));
		list.add(ExecutorItem.buildSceneItem("睡眠", ExecutorType.EXE_SCENE, 4));
		// 设备
		buildExeItem("面板1路", ExecutorType.EXE_SWITCH_PANEL);
		buildExeItem("客厅电视", ExecutorType.EXE_TV);
		buildExeItem("客厅机顶盒", ExecutorType.EXE_STB);
		buildExeItem("客厅空调", ExecutorType.EXE_WUKONG);
		buildExeItem("卧室灯", ExecutorType.EXE_LEDE_LIGHT);
		buildExeItem("客厅灯", ExecutorType.EXE_MCB_LIGHT);
		buildExeItem("客厅窗帘", ExecutorType.EXE_MCB_CURTAIN);
		buildExeItem("卧室窗帘", ExecutorType.EXE_WIFI_CURTAIN);
		buildExeItem("卧室空调", ExecutorType.EXE_MINI_WUKONG);
		buildExeItem("厨房温控", ExecutorType.EXE_KXM);
		buildExeItem("阳台温控", ExecutorType.EXE_LK_AIRCON);
		buildExeItem("客厅灯组", ExecutorType.EXE_LIGHT_GROUP);
		buildExeItem("客厅灯", ExecutorType.EXE_YS_LIGHT);
		buildExeItem("花园灯控", ExecutorType.EXE_SBOX);
		buildExeItem("饮水机插座", ExecutorType.EXE_WUNENG);
		buildExeItem("抽屉", ExecutorType.EXE_MAGNET);
		buildExeItem("大门", ExecutorType.EXE_DOOR_LOCK);
		buildExeItem("大门1", ExecutorType.EXE_BODYSENSOR);
		buildExeItem("大门2", ExecutorType.EXE_INFR_MAGN_SENSOR);
		buildExeItem("暖气", ExecutorType.EXE_HEATING);
		buildExeItem("甲醛", ExecutorType.EXE_CH2O);
		buildExeItem("光报", ExecutorType.EXE_SOUND_LIGHT);

		buildExeItem("中央控制器", ExecutorType.EXE_GATEWAY);
		buildExeItem("风扇", ExecutorType.EXE_SWITCH_FANLAMP);
		buildExeItem("次卧浴霸", ExecutorType.EXE_BATH_HEATER);

		return list;
	}
	
	private void buildExeItem(String name, ExecutorType executorType) {
		// Every device item is marked specific-device and given the shared executeData.
		ExecutorItem item = ExecutorItem.buildItem(name, executorType);
		item.setExecuteData(executeData);
		item.setSpecificDev(true);
		list.add(item);
	}
	
}
