/*
 * Models a gateway device that owns a set of slave devices and exposes them to the app's lists,
 * detail pages, speech control and swipe actions. The constructor builds the slave list once from
 * the info's slave digests; after that, lookups, batch attribute control and cleanup iterate that
 * list rather than re-reading mInfo. Groups and extra UI entries come from static generator lists
 * shared by all instances, so generators must be registered before getGroup, getAllGroups or
 * getDevUIInterface can return anything built from them. Control calls pass this gateway's handle
 * to a native method and map the raw code through KitRs.clibRsMap. joinSlave first trims the
 * serial list against the gateway's bind limit and then joins each remaining serial.
 */
package com.galmevo.mcbgw.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibMcbBindLimit;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.impl.McbGwDetailInfoImpl;
import com.galmevo.mcbgw.impl.McbGwDevSettingImpl;
import com.galmevo.mcbgw.ui.McbGwTabFragment;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibNetworkAbility;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbGwDev extends WifiDev implements Master, GroupMaster,
		WuSpeechController, CommPushNotifyInterface {
	/**
	 * Lists with at most this many serials skip the bind-limit query. When no slots remain, the
	 * list is still cut to this many rather than to zero.
	 */
	private static final int MIN_BIND_DEV = 1;

	public static final int TYPE_GW_DATA_ROLE = 1;
	public static final int TYPE_GW_DATA_RULE = 2;

	/**
	 * Static and shared by every gateway instance. A group whose type matches no registered
	 * generator is never returned by getGroup or getAllGroups.
	 */
	private static List<McbGroupDevGenerator> sGroupGeneratorList = new ArrayList<>();

	public static void addGroupDevGenerator(McbGroupDevGenerator g) {
		sGroupGeneratorList.add(g);
	}

	/**
	 * Consulted by getDevUIInterface. Each generator may add entries after the gateway's own
	 * entry.
	 */
	private static List<McbIDevUiGenerator> sIDevUiGeneratorList = new ArrayList<>();

	public static void addIDevUiGenerator(McbIDevUiGenerator generator) {
		sIDevUiGeneratorList.add(generator);
	}

	/**
	 * Filled only in the constructor; getSlave, ctrlDevAttr and doSwipeAction all iterate this
	 * list.
	 */
	private ArrayList<MacbeeSlave> mSlaves = new ArrayList<>();

	/**
	 * One instance reused by getSwipeActions, which clears and refills it on each call, so callers
	 * receive the same object every time.
	 */
	private EnhBitSet mSwipeBitSet = new EnhBitSet();

	protected McbGwInfo mInfo;
	protected DefaultDevSettingImpl mDevSettingImpl = null;

	/**
	 * For each slave digest, the handle resolves to an info interface and then to a dev interface;
	 * only results that are MacbeeSlave are kept. Digests without info, or of other dev types, are
	 * skipped. A null digest array leaves mSlaves empty.
	 */
	public McbGwDev(McbGwInfo info) {
		super(info);
		mInfo = info;
		if (mInfo.mSlaveDigest == null) {
			return;
		}

		DevInfoInterface dii;
		DevInterface di;
		for (ClibDevDigest digest : mInfo.mSlaveDigest) {
			dii = mInfo.getInfoInterface(digest.mHandle);
			if (dii != null) {
				di = dii.createDevInterface();
				if (di instanceof MacbeeSlave) {
					mSlaves.add((MacbeeSlave) di);
				}
			}
		}
	}

	@Override
	public int getDevAttr() {
		return 28;
	}

	/**
	 * Like getDigest, getConfigBackup and getNetworkAbility, this returns null rather than
	 * throwing when mInfo is null.
	 */
	@Override
	protected ClibWifiDevInfo getCommWifiInfo() {
		if (mInfo != null) {
			return mInfo.mCommonInfo;
		}
		return null;
	}

	/**
	 * Created on first use, but the handle is set again on every call, so the returned setting
	 * object follows the current getHandle().
	 */
	@Override
	public DefaultDevSettingImpl getDevSettingInterface() {
		// 懒加载, 避免提早创建
		if (mDevSettingImpl == null) {
			mDevSettingImpl = new McbGwDevSettingImpl();
		}
		mDevSettingImpl.setHandle(getHandle());
		return mDevSettingImpl;
	}

	@Override
	public ClibDevDigest getDigest() {
		if (mInfo != null) {
			return mInfo.mDigest;
		}
		return null;
	}

	@Override
	public EnhBitSet getSwipeActions() {
		// Clearing first drops bits left over from an earlier call, such as 8 and 9 set while the
		// gateway was last online.
		mSwipeBitSet.clear();
		if (isOnline()) {
			// Actions 8 and 9 are set only when online; doSwipeAction maps them to arming and
			// disarming all slaves.
			mSwipeBitSet.set(8);
			mSwipeBitSet.set(9);
		}
		// Set whether or not the gateway is online.
		mSwipeBitSet.set(17);
		return mSwipeBitSet;
	}

	@Override
	public int getIconRid() {
		return R.drawable.mbgw_dev_icon_s1;
	}

	@Override
	public int getNameRid() {
		return R.string.mbgw_dev_name_gateway;
	}

	@Override
	public SpannableStringBuilder getMajorDesc(Context context) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// A status of 0 is treated as online. Any other value is a resource turned into text by
		// parseCommDevStatusText.
		int mainState = getCommDevStatusRes(false);
		if (mainState == 0) {
			// An upgrade already in progress takes precedence over an available upgrade, which
			// takes precedence over the plain online text.
			if (ShareData.sUpgradeManager.isUpgradingMcbSlave(getHandle())) {
				String str = ThemeManager.getString(R.string.bsvw_upgrade_mcb_slave_can_upgrading);
				ssb.append(str).append("...");
			} else if (canMcbSlaveUpgrade()) {
				String str = ThemeManager.getString(R.string.bsvw_upgrade_mcb_slave_can_upgrade);
				ssb.append(str);
			} else {
				String str = ThemeManager.getString(R.string.bsvw_comm_online);
				ssb.append(str);
			}
		} else {
			ssb.append(parseCommDevStatusText(mainState));
		}
		// The color comes from getMajorColorRid and covers the whole text, from 0 to ssb.length().
		ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
				0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	@NonNull
	@Override
	public CharSequence getShortDesc() {
		// 设备异常时, 首先给出异常状态
		int abnormalState = getShortDevStatusRes(false);
		if (abnormalState != 0) {
			// An abnormal state is returned as a plain string, with none of the color span used on
			// the online path below.
			return ThemeManager.getString(abnormalState);
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (ShareData.sUpgradeManager.isUpgradingMcbSlave(getHandle())) {
			// 外挂MCB设备升级中
			String str = ThemeManager.getString(R.string.bsvw_upgrade_mcb_slave_can_upgrading);
			ssb.append(str).append("...");
		} else if (canMcbSlaveUpgrade()) {
			// 有外挂设备需要升级
			String str = ThemeManager.getString(R.string.bsvw_upgrade_mcb_slave_can_upgrade);
			ssb.append(str);
		} else {
			// 否则, 返回在线
			String str = ThemeManager.getString(R.string.bsvw_comm_online);
			ssb.append(str);
		}
		ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
				0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	@Override
	public int getMajorColorRid() {
		// A non-zero status from getCommDevStatusRes(true) is returned directly as the color
		// resource.
		int mainState = getCommDevStatusRes(true);
		// The theme color is picked only when the status is 0: the title color if info is present,
		// otherwise the offline color.
		if (mainState == 0) {
			if (mInfo != null) {
				mainState = UiShareData.sThemeManager.getThemeResId(
						R.styleable.CustomTheme_color_theme_item_title,
						com.galmevo.base.R.color.comm_black_85);
			} else {
				mainState = UiShareData.sThemeManager.getThemeResId(
						R.styleable.CustomTheme_color_dev_offline,
						com.galmevo.base.R.color.comm_offline_color);
			}
		}
		return mainState;
	}

	@Override
	public boolean gotoControlPage(Context context, boolean startFlag) {
		// When startFlag is false, nothing is logged or opened and false is returned.
		if (!startFlag) {
			return false;
		}

		// 添加用户行为分析
		UserAnalysisAgent.Dev.gateway(context);
		Bundle b = new Bundle();
		// The fragment receives this gateway's handle under "bf.k.handle".
		b.putInt("bf.k.handle", getHandle());
		b.putBoolean("bf.k.st",
				true);
		SimpleActivity.startFragment(context, McbGwTabFragment.class.getName(),
				b);
		return true;
	}

	@Override
	public boolean canMcbSlaveUpgrade() {
		// Short-circuits, so the upgrade manager is not queried when checkDataValid fails.
		return checkDataValid()
				&& ShareData.sUpgradeManager.canMcbSlaveUpgrade(getHandle());

	}

	@Override
	public List<DevUiInterface> getDevUIInterface() {
		List<DevUiInterface> retList = new ArrayList<DevUiInterface>();
		// The gateway's own entry is first. Generator results follow in registration order, and
		// results rejected by isEmpty are skipped.
		retList.add(this);
		for (McbIDevUiGenerator g : sIDevUiGeneratorList) {
			List<DevUiInterface> tmp = g.getDevUiInterfaces(mInfo);
			if (!SysUtils.Arrays.isEmpty(tmp)) {
				retList.addAll(tmp);
			}
		}

		return retList;
	}

	@Override
	public DetailInfoInterface getDetailInfoInterface() {
		return new McbGwDetailInfoImpl(mInfo);
	}

	@Override
	public int getSmallIconRid() {
		return R.drawable.mbgw_colorful_dev_icon_s1;
	}

	@Override
	public void speechControl(@NonNull SpeechData sd) {
		// Only the security action is handled. getPower selects arming or disarming, and the
		// mapped result is recorded into sd against this device.
		if (sd.hasAction(ActionType.ACTION_SECURITY)) {
			int rs = ctrlDefenceBatch(sd.getPower());
			sd.addResult(this, ActionType.ACTION_SECURITY, rs);
		}
	}

	@NonNull
	@Override
	public ExecutorType getSpeechExecutorType() {
		return ExecutorType.EXE_GATEWAY;
	}

	@Override
	public int doSwipeAction(@NonNull BaseFragment bf, int action) {
		int ret;
		switch (action) {
		// Actions 6 and 8 arm every attached slave in one batch; actions 7 and 9 disarm them.
		case 6:
		case 8:
			ret = ctrlDefenceBatch(true);
			break;

		case 7:
		case 9:
			ret = ctrlDefenceBatch(false);
			break;
		case 20:
			// The parent handles action 20 first. Extension data is cleaned up only if the parent
			// returns 0, and any other result becomes -1.
			ret = super.doSwipeAction(bf, action);
			if (ret == 0) {
				// Iterates a copy of mSlaves; unbound slaves are skipped in the loop below.
				List<MacbeeSlave> slaveList = getAllMacbeeSlaves();
				if (!SysUtils.Arrays.isEmpty(mSlaves)) {
					// 清理已绑定子设备的扩展数据
					for (MacbeeSlave slave : slaveList) {
						if (slave.isUnBound()) {
							continue;
						}

						ShareData.sExtDataManager.cleanUpDev(slave);
					}
				}
			} else {
				ret = -1;
			}
			break;
		default:
			ret = super.doSwipeAction(bf, action);
			break;
		}

		return ret;
	}

	@NonNull
	@Override
	public DevRanks getDevRank() {
		return DevRanks.GATEWAY;
	}

	@Override
	public McbGroupDev getGroup(int id) {
		ClibMcbGw gw = getMcbGwData();
		if (gw == null) {
			return null;
		}

		// The raw group is looked up by id. The first registered generator whose groupType equals
		// the group's type builds the result; null is returned if data, the group or a matching
		// generator is missing.
		ClibMcbGwGroup group = gw.getGroup(id);
		if (group == null) {
			return null;
		}

		for (McbGroupDevGenerator g : sGroupGeneratorList) {
			if (g.groupType() != group.getType()) {
				continue;
			}
			return g.getGroupDev(getHandle(), group);
		}
		return null;
	}

	@Override
	public List<Group> getAllGroups() {
		// Returns null, not an empty list, when info reports no groups or the gateway data or
		// group array is missing.
		if (!mInfo.hasGroup()) {
			return null;
		}

		ClibMcbGw gw = getMcbGwData();
		if (gw == null) {
			return null;
		}

		ClibMcbGwGroup[] group = gw.getGroup();
		if (group == null) {
			return null;
		}

		List<Group> retList = new ArrayList<>();
		for (ClibMcbGwGroup tmp : group) {
			// Each raw group produces one entry per matching generator. A type with two generators
			// appears twice; a type with none is dropped.
			for (McbGroupDevGenerator g : sGroupGeneratorList) {
				if (g.groupType() != tmp.getType()) {
					continue;
				}
				retList.add(g.getGroupDev(getHandle(), tmp));
			}
		}
		return retList;
	}

	public McbGwInfo getMcbGwInfo() {
		return mInfo;
	}

	@Nullable
	public ClibMcbGw getMcbGwData() {
		if (mInfo != null) {
			return mInfo.mGwInfo;
		}
		return null;
	}

	@Override
	public MacbeeSlave getSlave(int handle) {
		// Linear scan returning the first slave with this handle, or null.
		for (MacbeeSlave slave : mSlaves) {
			if (slave.getHandle() == handle) {
				return slave;
			}
		}
		return null;
	}

	@Override
	public MacbeeSlave getSlave(long sn) {
		// Same scan keyed by serial number; the first match wins.
		for (MacbeeSlave slave : mSlaves) {
			if (slave.getSn() == sn) {
				return slave;
			}
		}

		return null;
	}

	@NonNull
	@Override
	public List<Slave> getAllSlaves() {
		// Returns a new list, so callers can change it without touching mSlaves.
		List<Slave> list = new ArrayList<Slave>(mSlaves.size());
		list.addAll(mSlaves);
		return list;
	}

	@NonNull
	public List<MacbeeSlave> getAllMacbeeSlaves() {
		ArrayList<MacbeeSlave> list = new ArrayList<>(mSlaves.size());
		list.addAll(mSlaves);
		return list;
	}

	/*
	 * 本地备份数据相关内容
	 */
	@Nullable
	public ClibDevCfgBackup getConfigBackup() {
		if (mInfo != null) {
			return mInfo.mConfigBackup;
		}

		return null;
	}

	/**
	 * 获取设备网络能力相关数据
	 */
	@Nullable
	public ClibNetworkAbility getNetworkAbility() {
		if (mInfo != null) {
			return mInfo.mNetworkAbility;
		}
		return null;
	}

	@Override
	public int ctrlDevAttr(@NonNull BaseFragment bf, int attr, int val) {
		// -2 is returned for attributes not listed here.
		int rs = -2;
		switch (attr) {
		case 4:
			// Forwards the value to each online slave. The result becomes 0 if at least one slave
			// accepts it; otherwise it stays -2.
			for (MacbeeSlave slave : mSlaves) {
				if (slave.isOnline()
						&& slave.ctrlDevAttr(bf, 4,
								val) == 0) {
					rs = 0;
				}
			}
			break;
		case 8:
			for (MacbeeSlave slave : mSlaves) {
				if (slave.isOnline()
						&& slave.ctrlDevAttr(bf, 8,
								val) == 0) {
					rs = 0;
				}
			}
			break;
		case 16:
			// Collects the serials of slaves that report isUnBound and joins them all through
			// joinSlave, whose result is returned.
			List<Long> sns = new ArrayList<Long>();
			for (MacbeeSlave slave : mSlaves) {
				if (slave.isUnBound()) {
					sns.add(slave.getSn());
				}
			}
			rs = joinSlave(getHandle(), SysUtils.Arrays.toLongArray(sns));
			break;
		default:
			break;
		}
		return rs;
	}

	// 撤防/布防外挂的设备
	private int ctrlDefenceBatch(boolean isOn) {
		// Arms or disarms all slaves through one native call for this gateway, not one call per
		// slave.
		int rs = jniCtrlDefenceBatch(getHandle(), isOn);
		return KitRs.clibRsMap(rs);
	}

	/**
	 * Returns an empty array for empty input, and returns a single serial unchanged without a
	 * query. For longer lists it queries the limit. Example: max 10 with 8 bound slaves and 5
	 * requested gives 2 available, so the first 2 serials are kept. With 10 bound, available
	 * becomes 0, is raised to 1, and only the first serial is kept. If the query fails, the limit
	 * is unsupported, or max is not above 0, the list is returned as is.
	 */
	private static long[] checkGwBindLimitNum(int gwHandle, long[] slaveSnList) {
		if (SysUtils.Arrays.isEmpty(slaveSnList)) {
			return new long[0];
		}

		// 当且仅当要加入多个设备时, 检查设备个数是否超过限制
		if (slaveSnList.length > MIN_BIND_DEV) {
			ClibMcbBindLimit limit = new ClibMcbBindLimit();
			int rs = jniUpdateBindLimit(gwHandle,
					JniUtil.toJniClassName(ClibMcbBindLimit.class), limit);
			if (KitRs.clibRsMap(rs) == 0
					&& limit.isSupport() && limit.getMaxDevNum() > 0) {
				// Bound slaves are counted on the device registered for gwHandle, not on this
				// instance. If that device is not a Master, the count stays 0.
				BaseDev baseDev = UiShareData.sApiFactory.getDev(gwHandle);
				int usedDevCount = 0;
				if (baseDev instanceof Master) {
					List<Slave> slaveList = ((Master) baseDev).getAllSlaves();
					if (!SysUtils.Arrays.isEmpty(slaveList)) {
						for (Slave slave : slaveList) {
							if (slave.isUnBound()) {
								continue;
							}
							usedDevCount++;
						}
					}
				}

				// 可用数量
				int availableDevCount = limit.getMaxDevNum() - usedDevCount;
				if (availableDevCount <= 0) {
					// Keeps at least one serial, so a full gateway still attempts one join.
					availableDevCount = MIN_BIND_DEV;
				}

				// 可用数量小于当前需要绑定的数量
				if (availableDevCount < slaveSnList.length) {
					// 裁剪绑定列表
					Log.Tools.e("cut bind slaves, from %d to %d.",
							slaveSnList.length, availableDevCount);
					// Keeps the first availableDevCount serials in their original order.
					long[] canBindList = new long[availableDevCount];
					System.arraycopy(slaveSnList, 0, canBindList, 0, canBindList.length);
					return canBindList;
				}
			}
		}

		return slaveSnList;
	}

	// 加入子设备
	public static int joinSlave(int gwHandle, long... sns) {
		// 最大配置数检测
		sns = checkGwBindLimitNum(gwHandle, sns);
		// An empty list after trimming returns -1 without any native join call.
		if (SysUtils.Arrays.isEmpty(sns)) {
			return -1;
		}

		// 只要有一个加入成功即返回成功
		int rs = -1;
		// Every serial is tried, even after one succeeds. Each successful join triggers
		// checkSlaveRuleTrs for that serial.
		for (long sn : sns) {
			if (KitRs.clibRsMap(jniJoinSlave(gwHandle, sn)) == 0) {
				// 节点热绑定的联动同步
				ShareData.sExtDataManager.checkSlaveRuleTrs(gwHandle, sn);
				rs = 0;
			}
		}
		return rs;
	}

	/*
	 * 以下为子设备相关的接口
	 */

	private static native int jniJoinSlave(int handle, long slaveSn);

	/* 删除子 */
	public static native int jniDeleteSlave(int handle, int[] slaveHandles);

	/**
	 * Called only through ctrlDeleteAllSlave, which supplies this gateway's handle.
	 */
	private static native int jniDeleteAllSlave(int handle);

	public static native int jniUpdateMcbSlave(int handle, String className, Object data);

	/* 红外库添加/删除/搜索 */
	public static native int jniMcbRmtAdd(int handle, int[] channels);

	/**
	 * Wraps a single channel in a one-element array for the array overload.
	 */
	public static int jniMcbRmtAdd(int handle, int channel) {
		return jniMcbRmtAdd(handle, new int[] { channel });
	}

	public static native int jniMcbRmtDel(int handle, int channel);

	public static native int jniMcbRmtSearch(int handle, int type);

	/* MCB设备分组相关 */
	public static native int jniMcbGroupSet(int handle, String className, ClibMcbGwGroup group);

	public static native int jniMcbGroupDel(int handle, byte groupId);

	/* 本地备份 */
	private static native int jniDevBackupAdd(int handle, int index, String comment);

	/**
	 * Each backup wrapper below passes this gateway's handle and an index to its native call and
	 * maps the raw code with KitRs.clibRsMap.
	 */
	public int ctrlAddBackup(int index, String comment) {
		int rs = jniDevBackupAdd(getHandle(), index, comment);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniDevBackupDel(int handle, int index);

	public int ctrlDelBackup(int index) {
		int rs = jniDevBackupDel(getHandle(), index);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniDevBackupCommentAdd(int handle, int index, String comment);

	public int ctrlBackupAddComment(int index, String comment) {
		int rs = jniDevBackupCommentAdd(getHandle(), index, comment);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniDevBackupImport(int handle, int index);

	public int ctrlImportBackup(int index) {
		int rs = jniDevBackupImport(getHandle(), index);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniDevBackupExport(int handle, int index);

	public int ctrlExportBackup(int index) {
		int rs = jniDevBackupExport(getHandle(), index);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniDevBackupCancel(int handle);

	public int ctrlCancelBackup() {
		int rs = jniDevBackupCancel(getHandle());
		return KitRs.clibRsMap(rs);
	}

	private static native int jniDevBackupBind(int handle, int index);

	public int ctrlBindBackup(int index) {
		int rs = jniDevBackupBind(getHandle(), index);
		return KitRs.clibRsMap(rs);
	}

	/* S303锁相关 */
	public static native int jniMcbS303Nickname(int handle, long gwSn, byte op, long lockSn, String nickname);

	public static native int jniMcbS303BindLock(int handle, long gwSn, byte op, long send[]);

	public static native int jniMcbS303Scan(int handle, long sn);

	/* 设置网关协助数据 */
	public static native int jniSetGwTypeData(int handle, int type,	String data);

	// 删除所有子设备
	public int ctrlDeleteAllSlave() {
		// Removes every slave in one native call; mSlaves itself is not changed here.
		int rs = jniDeleteAllSlave(getHandle());
		return KitRs.clibRsMap(rs);
	}

	private static native int jniCtrlModeChanel(int handle, short mode, short chanel);

	public int ctrlCtrlModeChanel(short mode, short chanel) {
		int rs = jniCtrlModeChanel(getHandle(), mode, chanel);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniCtrlUnionAlarm(int handle, boolean isOpen);

	public int ctrlCtrlUnionAlarm(boolean isOpen) {
		int rs = jniCtrlUnionAlarm(getHandle(), isOpen);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniCtrlLanUserManage(int handle, byte resetGwFlag, byte delUserFlag);

	public int ctrlCtrlLanUserManage(byte resetGwFlag, byte delUserFlag) {
		int rs = jniCtrlLanUserManage(getHandle(), resetGwFlag, delUserFlag);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniCtrlApMode(int handle, byte close);

	public int ctrlApMode(byte close) {
		int rs = jniCtrlApMode(getHandle(), close);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniCtrlAcMode(int handle, byte forceWifi);

	public int ctrlAcMode(byte forceWifi) {
		int rs = jniCtrlAcMode(getHandle(), forceWifi);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniCtrlDefenceBatch(int handle, boolean isOn);

	// 控制中继开关
	public int ctrlRepeatOnOff(boolean on) {
		// Uses the shared Clib native rather than one declared in this class; the result is mapped
		// the same way.
		int rs = Clib.jniCtrlRepeatOnoff(getHandle(), on);
		return KitRs.clibRsMap(rs);
	}

	// 设置域名
	private static native int jniCtrlUserDomainName(int handle, String domain);

	public int ctrlDomainName(String name) {
		int rs = jniCtrlUserDomainName(getHandle(), name);
		return KitRs.clibRsMap(rs);
	}

	/**
	 * 更新外挂最大绑定数量限制
	 *
	 * @param handle 网关句柄
	 * @param className {@link ClibMcbBindLimit} 的JNI类名
	 * @param limit 返回数据, {@link ClibMcbBindLimit}
	 */
	private static native int jniUpdateBindLimit(int handle, String className, ClibMcbBindLimit limit);

	/**
	 * 是否启用虚拟设备绑定
	 *
	 * @param handle 网关句柄
	 * @param enable 是否启用
	 */
	private static native int jniCtrlVirtualDevEnable(int handle, boolean enable);

	public int ctrlVirtualDevEnable(boolean enable) {
		// Follows the same pattern as the other ctrl wrappers: handle in, mapped code out.
		int rs = jniCtrlVirtualDevEnable(getHandle(), enable);
		return KitRs.clibRsMap(rs);
	}

	public int ctrlRcuListenKey(int key) {
		int rs = jniMcbGwRcuListenKey(getHandle(), key);
		return KitRs.clibRsMap(rs);
	}

	public static native int jniMcbGwRcuListenKey(int handle, int key);

	/** 更新联动控制规则 */
	protected static native int jniModifyUnionCtrlRule(int handle, String className, ClibUnionCtrlRule rule);

	public int ctrlModifyUnionRule(ClibUnionCtrlRule rule) {
		// Passes the JNI class name from JniUtil along with the rule, the same way
		// checkGwBindLimitNum passes ClibMcbBindLimit.
		int rs = jniModifyUnionCtrlRule(getHandle(),
				JniUtil.toJniClassName(ClibUnionCtrlRule.class), rule);
		return KitRs.clibRsMap(rs);
	}

	/** 删除某个联动规则 */
	protected static native int jniDeleteUnionCtrlRule(int handle, byte ruleId);

	public int ctrlDeleteRule(byte ruleId) {
		int rs = jniDeleteUnionCtrlRule(getHandle(), ruleId);
		return KitRs.clibRsMap(rs);
	}

	public static native int jniMcbGwRcuCtrl(int handle, long rcuSn, byte ctrlMode,
							byte ctrlKey, byte param1, byte param2, byte param3);

	/** 查询外挂设备是否可升级 */
	public static native int jniQuerySlaveUpgrade(int handle);

	/** 网关4G配网相关 */
	protected static native int jniGw4GConfigNet(int handle, boolean isTwoway, boolean doMobile, byte day);
	protected static native int jniGw4GQueryInfo(int handle);

	@Nullable
	@Override
	public PushMessage getCommPushNotifyMessage() {
		// Returns null, so this gateway supplies no common push message.
		return null;
	}

	@Override
	public String branchId() {
		// A fixed string that does not depend on instance state.
		return "branch.McbGwDev";
	}
}
