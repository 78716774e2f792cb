/*
 * Wraps a single power-box device and reads voltage, power, current and threshold settings from
 * the WunengF1PdxInfo given at construction. Threshold changes go through native calls on the
 * device handle, and KitRs.clibRsMap converts their result codes. Each getter falls back to false
 * or 0 when that info is null. The class also builds scene data and a launcher shortcut, and
 * adjusts the electricity info supplied by the base class.
 */
package com.galmevo.wuneng.dev;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.decouple.wnf1.WnF1PdxDev;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.WunengF1PdxInfo;
import com.galmevo.wuneng.impl.WunengF1PdxDevSettingImpl;

public class WunengF1PdxDev extends WunengDev implements WnF1PdxDev
{
	/**
	 * Holds the same object passed to super, typed so the F1 fields can be read without casting.
	 */
	private WunengF1PdxInfo mInfo;
	private DefaultDevSettingImpl mDevSettingImpl;

	public WunengF1PdxDev(WunengF1PdxInfo info)
	{
		super(info);
		mInfo = info;
	}

	@Override
	public int getNameRid()
	{
		return R.string.wung_dev_name_f1_pdx;
	}

	@Override
	public int getIconRid()
	{
		return R.drawable.wung_dev_icon_f1_pdx;
	}

	@Override
	public int getSmallIconRid()
	{
		return R.drawable.wung_colorful_dev_icon_f3;
	}

	@Override
	public int getVoltage()
	{
		return mInfo != null ? mInfo.mCurrentMilVoltage : 0;
	}

	@Override
	public int ctrlPower(boolean on) {
		return super.ctrlPower(on);
	}

	@Override
	public int getPower()
	{
		return mInfo != null ? mInfo.mCurrentMilPower : 0;
	}

	@Override
	public float getCurrent()
	{
		// Divides the stored integer by 1000, so a stored 1500 gives 1.5f.
		return mInfo != null ? (mInfo.mCurrentMilCurrent / 1000.f) : 0.f;
	}
	@Override
	public DefaultDevSettingImpl getDevSettingInterface() {
		// The setting object is created on the first call and reused on later calls.
		if (mDevSettingImpl == null) {
			mDevSettingImpl = new WunengF1PdxDevSettingImpl();
		}
		// 每次都同步设备句柄
		mDevSettingImpl.setHandle(getHandle());
		return mDevSettingImpl;
	}

	@Override
	public ElectricInfo getElectricInterface() {
		// When the base returns null nothing is adjusted and null is passed on.
		ElectricInfo elInfo = super.getElectricInterface();
		if(elInfo != null) {
			// 不需要最近一条
			elInfo.mLast = null;
			// 插座无峰谷值
			elInfo.setNotSupportPeakValley(true);
		}
		return elInfo;
	}
	@Nullable
	@Override
	public int[] getSupportAlarmType() {
		// Builds a fresh array on every call, so a caller that changes it does not affect later
		// results.
		return new int[]{11, 18, 22, 65, 66, 67};
	}

	/**
	 * 获取负载阈值是否生效
	 */
	public boolean isLoadThresholdEnable() {
		return mInfo != null && mInfo.isLoadThresholdEnable();
	}

	/**
	 * 获取负载阈值
	 */
	public int getLoadThreshold() {
		return mInfo != null ? mInfo.getLoadThreshold() : 0;
	}

	/**
	 * 获取电流阈值是否生效
	 */
	public boolean isCurrentThresholdEnable() {
		return mInfo != null && mInfo.isCurrentThresholdEnable();
	}

	/**
	 * 获取电流阈值
	 */
	public int getCurrentThreshold() {
		return mInfo != null ? mInfo.getCurrentThreshold() : 0;
	}

	/**
	 * 设置负载功率阈值
	 * @param enable 使能
	 * @param load 负载功率阈值
	 */
	public int ctrlLoadThreshold(boolean enable, int load) {
		// The raw native result is not returned directly but mapped through KitRs.clibRsMap, as in
		// ctrlCurrentThreshold below.
		return KitRs.clibRsMap(jniCtrlLoadThreshold(getHandle(), enable, load));
	}

	/**
	 * 设置电流阈值
	 * @param enable 使能
	 * @param current 电流阈值
	 */
	public int ctrlCurrentThreshold(boolean enable, int current) {
		return KitRs.clibRsMap(jniCtrlCurrentThreshold(getHandle(), enable, current));
	}

	@Override
	public SceneDevJson getSceneData() {
		SceneDevJson json = new SceneDevJson();
		// Only the on/off state is exported, under the key "onoff", with isPowerOn mapped to 1 or
		// 0 by mapOnoffToJson.
		json.setDeviceName("power box");
		json.setSn(getSn());
		json.setConfigs(SceneDevJson.buildConfig("onoff", mapOnoffToJson(isPowerOn())));
		return json;
	}

	@Override
	public void createLauncher(@NonNull String colorHex) {
		// The shortcut combines the given color, a fixed F1 drawable and the device SN, and the
		// outcome of create is shown as a toast.
		LauncherHelper launcherHelper = new LauncherHelper(colorHex, R.drawable.wung_ic_launcher_drawable_f1_pdx
				, new LauncherHelper.Builder()
				.setDeviceSn(getSn()));
		// 弹出结果
		LauncherHelper.showCreateToast(launcherHelper.create());
	}

	private int mapOnoffToJson(boolean isPowerOn) {
		return isPowerOn ? 1 : 0;
	}

	@Override
	public String branchId() {
		return "branch.WnF1PdxDev";
	}
}
