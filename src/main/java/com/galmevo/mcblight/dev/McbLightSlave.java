/*
 * Wraps a gateway-attached light record as a controllable, displayable device. The constructor
 * casts the record to ClibMcbLight and caches its BaseLight, which then backs the power state, the
 * status text and the segment and memory flags. Power commands go through a fresh
 * McbLightCtrlHelper, which is asked for a LightPowerInterface. getLightImpl and
 * isSupportLightImpl list the capabilities that subclasses extend. The segment (0x10) and memory
 * (0x20) bits of the BaseLight flag are always sent together in one native call, so each setter
 * reads the other bit first.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.ctrl.LightPowerCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.helper.LightSpeechController;
import com.galmevo.comm.light.impl.LightImplInterface;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.impl.LightSupportInterface;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;
import com.galmevo.comm.light.ui.realize.LightTabUiImpl;
import com.galmevo.comm.light.ui.shortctrl.LightShortFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbUnionInterface;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbLight;
import com.galmevo.mcblight.data.ClibMcbLightRemote;
import com.galmevo.mcblight.impl.McbLigthSettingImpl;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.mcblight.ui.data.McbLightUnionHolderData;
import com.galmevo.mcblight.ui.group.GroupCreateChooseFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.Log;

public abstract class McbLightSlave extends MacbeeSlave implements LightImplInterface, LightPowerInterface
																 , WuSpeechController, SceneDev
																 , LightSupportInterface
																 , LauncherInterface, McbUnionInterface {
	/**
	 * Branch id reported by branchId for bound slaves; unbound ones use the unbind branch instead.
	 */
	public static final String	BRANCH_MCB_LIGHT_ID		= "branch.McbLightSlave";

	public static final byte SF_WC_MODE_ZX = 0x01;
	public static final byte SF_WC_MODE_BRI = 0x02;
	public static final byte SF_WC_MODE_WARM = 0x03;

	protected ClibMcbLight mMcbLight;

	/**
	 * Created lazily by getDevSettingInterface and reused afterwards.
	 */
	private DefaultDevSettingImpl mDevSetting;

	public McbLightSlave(DevInfoInterface dev) {
		super(dev);
		// The cast throws ClassCastException for any record that is not a ClibMcbLight, so only
		// that record type may be passed in.
		mMcbLight = (ClibMcbLight) dev;
		// Cached once here; getPower, the flag methods and speech control read this instance,
		// while getMcbLight asks mMcbLight again on every call.
		mBaseLight = mMcbLight.getBaseLight();
	}

	/**
	 * Created on the first speechControl call and reused for later ones.
	 */
	private LightSpeechController mSpeechController;

	protected BaseLight mBaseLight;

	@Override
	public int setPower(boolean power) {
		// A new helper is built on every call; when it offers no power implementation the method
		// returns -1, otherwise the implementation's own result.
		McbLightCtrlHelper helper = new McbLightCtrlHelper(this);
		LightPowerInterface iface = helper.getLightImpl(LightPowerInterface.class);
		if (iface != null) {
			return iface.setPower(power);
		}
		return -1;
	}

	@Override
	public boolean getPower() {
		return mBaseLight.getPower();
	}

	@Override
	public <T> T getLightImpl(@NonNull Class<T> impl, LightSendCmdInterface iface) {
		// isAssignableFrom accepts any supertype of the listed interface, and the checks run in
		// order, so a request for Object.class gets the power implementation.
		if (impl.isAssignableFrom(LightPowerInterface.class)) {
			return (T) new LightPowerCmdCtrlImpl(iface, mBaseLight);
		} else if (impl.isAssignableFrom(LightTabUiInterface.class)) {
			return (T) new LightTabUiImpl();
		}
		return null;
	}

	@Override
	public boolean isSupportLightImpl(Class<?> impl) {
		// Uses the same supertype test and order as getLightImpl, so it answers true for exactly
		// the classes that getLightImpl builds here.
		if (impl.isAssignableFrom(LightPowerInterface.class)) {
			return true;
		} else if (impl.isAssignableFrom(LightTabUiInterface.class)) {
			return true;
		}
		return false;
	}

	@Override
	public EnhBitSet getSwipeActions() {
		// Action 17 is always offered. Only while online is the opposite power action added: 13
		// when the light is on, 12 when it is off; doSwipeAction maps these back to setPower.
		EnhBitSet swipeActions = new EnhBitSet();
		swipeActions.set(17);
		if (isOnline()) {
			if (getPower()) {
				swipeActions.set(13);
			} else {
				swipeActions.set(12);
			}
		}
		return swipeActions;
	}

	@Override
	public int doSwipeAction(@NonNull BaseFragment fragment, int swipeAction) {
		switch (swipeAction) {
			case 12:
				return setPower(true);
			case 13:
				return setPower(false);
		}
		// Every other action, including 17, is handled by the parent class.
		return super.doSwipeAction(fragment, swipeAction);
	}

	@Override
	public int getIconRid() {
		return R.drawable.mlgt_ic_light;
	}

	@Override
	public int getNameRid() {
		return R.string.mlgt_light_name;
	}

	@Override
	public int getMajorColorRid() {
		// A status colour of 0 means none, so the colour falls back to comm_main.
		int colorId = getCommDevStatusRes(true);
		return colorId == 0 ? R.color.comm_main : colorId;
	}

	@Override
	public SpannableStringBuilder getMajorDesc(Context context) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		int valueId = getCommDevStatusRes(false);
		// With no status string (0), the text shows the power on/off string; the colour span then
		// covers the whole text.
		if (valueId == 0) {
			sb.append(ThemeManager.getString(parsePowerState()));
		} else {
			sb.append(ThemeManager.getString(valueId));
		}
		ForegroundColorSpan span = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
		sb.setSpan(span, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	@Override
	public ClibDevDigest getDigest() {
		return mMcbLight == null ? null : mMcbLight.getDevDisgest();
	}

	@Override
	public ClibMcbCommInfo getCommMcbInfo() {
		return mMcbLight == null ? null : mMcbLight.getMcbCommInfo();
	}

	@Override
	public int getMasterHandle() {
		ClibMcbCommInfo commInfo = getCommMcbInfo();
		// Returns handle 0 when there is no comm info or no light record.
		return commInfo == null ? 0 : commInfo.getMasterHandle();
	}

	@NonNull
	@Override
	public McbSlaveType getSlaveType() {
		return McbSlaveType.MCB_LIGHT;
	}

	@Override
	public DefaultDevSettingImpl getDevSettingInterface() {
		if (mDevSetting == null) {
			mDevSetting = new McbLigthSettingImpl();
		}
		// The handle is set again on every call, so the cached setting object follows the current
		// handle.
		mDevSetting.setHandle(getHandle());
		return mDevSetting;
	}

	@Override
	public int getIconRidInGwPage() {
		return R.drawable.mlgt_ic_light_group;
	}

	@Override
	public String branchId() {
		if (isUnBound()) {
			return "branch.MacbeeUnbindSlave";
		}
		return BRANCH_MCB_LIGHT_ID;
	}

	@Override
	public int getDevAttr() {
		// Bit 1 means on and bit 2 means off, each ORed with 0x20. For example, on gives 0x21 (33)
		// and off gives 0x22 (34).
		int attr = getPower() ? 1 : 2;
		return attr | 0x20;
	}

	@Override
	public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int absOpenClose) {
		// 32 (the 0x20 bit) opens the group creation page; 1 and 2 switch power; any other value
		// returns -1.
		if (attr == 32) {
			GroupCreateChooseFragment.showThisPage(fragment);
			return 0;
		} else if(attr == 1) {
			return setPower(true);
		} else if (attr == 2) {
			return setPower(false);
		}
		return -1;
	}

	@Override
	public boolean gotoControlPage(BaseFragment fragment, boolean isAdd) {
		if (isAdd && fragment != null) {
			// The analytics event is recorded only when adding and a fragment exists.
			UserAnalysisAgent.Dev.mcbLight(fragment.getContext());
		}
		return super.gotoControlPage(fragment, isAdd);
	}

	@NonNull
	@Override
	public DevRanks getDevRank() {
		return DevRanks.LIGHT_DEV;
	}

	@Override
	public int getSmallIconRid() {
		return R.drawable.mlgt_colorful_dev_icon;
	}

	@Override
	@NonNull
	public CharSequence getShortDesc() {
		int valueId = getShortDevStatusRes(false);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		if (valueId == 0) {
			sb.append(ThemeManager.getString(parsePowerState()));
		} else {
			sb.append(ThemeManager.getString(valueId));
		}
		// Unlike getMajorDesc, the colour comes straight from getShortDevStatusRes(true), with no
		// comm_main fallback.
		ForegroundColorSpan span = new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(true)));
		sb.setSpan(span, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	public boolean isSupportDelay() {
		return mBaseLight.isSupportPowerDelay();
	}

	public ClibMcbLightRemote[] getRemotes() {
		return mMcbLight.getRemotes();
	}

	public boolean containRemoteId(int remoteId) {
		// A null remote list counts as no match.
		if (null == mMcbLight.mRemotes) {
			return false;
		}

		for (ClibMcbLightRemote rmvLevel : mMcbLight.mRemotes) {
			if (rmvLevel.getRemoteId() == remoteId) {
				return true;
			}
		}
		return false;
	}

	public boolean containRemote(int remoteId, byte keyId) {
		if (null == mMcbLight.mRemotes) {
			return false;
		}

		for (ClibMcbLightRemote rmvLevel : mMcbLight.mRemotes) {
			if (rmvLevel.getRemoteId() == remoteId
					&& ( rmvLevel.getKeyId() == keyId || 7 == keyId )
					) {
				return true;
			}
		}
		return false;
	}

	@StringRes
	public int parsePowerState() {
		return getPower() ? R.string.cmlt_light_power_on : R.string.cmlt_light_power_off;
	}

	public int getRmtListIc(int remoteId) {
		// Always uses the non-RGB icon set.
		return getRmtListIc(mMcbLight, remoteId, false);
	}

	public BaseLight getMcbLight() {
		return mMcbLight.getBaseLight();
	}

	protected int getRmtListIc(ClibMcbLight light, int remoteId, boolean isRgb) {
		ClibMcbLightRemote remote = light.getMcbLightRemoteById(remoteId);
		if (remote != null) {
			// Key ids 0 to 3 map to the group a to d icons, with isRgb choosing the RGB variants.
			// An unknown remote or key falls back to the plain group a icon, even when isRgb is
			// true.
			switch (remote.getKeyId()) {
				case 0x00:
					return isRgb ? R.drawable.mlgt_ic_rmt_ctrl_group_rgb_a : R.drawable.mlgt_ic_rmt_ctrl_group_a;
				case 0x01:
					return isRgb ? R.drawable.mlgt_ic_rmt_ctrl_group_rgb_b : R.drawable.mlgt_ic_rmt_ctrl_group_b;
				case 0x02:
					return isRgb ? R.drawable.mlgt_ic_rmt_ctrl_group_rgb_c : R.drawable.mlgt_ic_rmt_ctrl_group_c;
				case 0x03:
					return isRgb ? R.drawable.mlgt_ic_rmt_ctrl_group_rgb_d : R.drawable.mlgt_ic_rmt_ctrl_group_d;
				default:
					break;
			}
		}
		//默认选中group a图标
		return R.drawable.mlgt_ic_rmt_ctrl_group_a;
	}

	public static McbLightSlave getSlaveByHandle(int handle) {
		// Returns null when the handle is unknown or belongs to another device type.
		BaseDev dev = UiShareData.sApiFactory.getDev(handle);
		if (dev instanceof McbLightSlave) {
			return (McbLightSlave) dev;
		}
		return null;
	}

	@Override
	public void speechControl(@NonNull SpeechData speechData) {
		McbLightCtrlHelper helper = new McbLightCtrlHelper(this);
		if (mSpeechController == null) {
			mSpeechController = new LightSpeechController(ExecutorType.EXE_MCB_LIGHT);
		}
		// The shared controller is rebound on each call to this slave, the current BaseLight and a
		// fresh helper before the speech data is dispatched.
		mSpeechController.setSingleDevImpl(this);
		mSpeechController.updateControlHelper(mBaseLight, helper);
		mSpeechController.speechControl(speechData);
	}

	@NonNull
	@Override
	public ExecutorType getSpeechExecutorType() {
		return ExecutorType.EXE_MCB_LIGHT;
	}

	@Override
	public void createLauncher(@NonNull String name) {
		Master master = UiShareData.sApiFactory.tryGetMaster(this);
		// A master serial of 0 is used when no master is found.
		long mstSn = master != null ? master.getSn() : 0;
		LauncherHelper.Builder builder = new LauncherHelper
				.Builder()
				.setDeviceSn(getSn())
				.setMasterDeviceSn(mstSn);
		LauncherHelper helper = new LauncherHelper	(name
				, R.drawable.mlgt_ic_launcher_drawable
				, builder);
		// The toast shown reflects whether the launcher was created.
		boolean result = helper.create();
		LauncherHelper.showCreateToast(result);
	}

	@Override
	public void loadLauncher(Context context) {
		gotoControlPage(context, true);
	}

//native jni interface---------------------------------------------------------------------------------
	public static native int jniMcbLightRmtSetGroup(int devLinker, int remoteId,int groupWrgb);

	public static native int jniMcbVirtualRmtMatch(int devLinker, boolean isIrRmv, byte remoteId, byte keyId);
	public static native int jniMcbVirtualRmtClearCode(int devLinker, boolean isClearAll);
	public static native int jniMcbVirtualRmtOnoff(int devLinker, byte remoteId, boolean on);
	public static native int jniMcbVirtualRmtColdLight(int devLinker, byte cold, byte warm,
			byte light);
	public static native int jniMcbVirtualRmtNight(int devLinker, byte enable);
	public static native int jniMcbVirtualRmtWcMode(int devLinker, byte mode, byte light);

	/*support scene*/
	@Override
	public boolean isSupportScene() {
		return true;
	}

	/**
	 * 开关映射 1:开 ，0: 关
	 */
	protected int mapPowerToJson(boolean isOpen) {
		return isOpen ? 1 : 0;
	}

	protected int mapLightAndColorToJson(int light, int colorData) {
		// Brightness goes in the top byte and colour in the low 24 bits; only the low 8 bits of
		// light survive the shift. For example, light 0x64 with colour 0xFF123456 gives
		// 0x64123456.
		return (light << 24) | (colorData & 0x00FFFFFF);
	}

	/*new  scene*/
	public boolean isSupportNewScene() {
		return mMcbLight.mSupportNewScene;
	}

	public boolean isSupportFdJy() {
		return mMcbLight.mSupportNewFd;
	}

	public int setFenduan(boolean open) {
		// The current memory bit is read first because the native call sets both flags at once.
		boolean jiyi = isOpenJiyi();
		int ret = KitRs.clibRsMap(CommLightModule.jniMcbSetFenduan(getHandle(), open, jiyi));
		if (0 == ret) {
			// The local flag changes only when the mapped result is 0. For example, flag 0x20 with
			// open=true becomes 0x30.
			byte flag = open ? (byte) (mBaseLight.getFlag() | 0x10) :
					(byte) (mBaseLight.getFlag() & ~0x10);
			mBaseLight.setFlag(flag);
		}
		Log.Fragment.d("ctrl param:%b %b, ret=%d, flag=%d", open, jiyi, ret, mBaseLight.getFlag());
		return ret;
	}

	/**
	 * 设置记忆功能
	 */
	public int setOffJiyi(boolean open) {
		// The current segment bit is read first, so it is sent unchanged alongside the new memory
		// setting.
		boolean fenduan = isOpenFenduan();
		int ret = KitRs.clibRsMap(CommLightModule.jniMcbSetFenduan(getHandle(), fenduan, open));
		if (0 == ret) {
			byte flag = open ? (byte) (mBaseLight.getFlag() | 0x20) :
					(byte) (mBaseLight.getFlag() & ~0x20);
			mBaseLight.setFlag(flag);
		}

		Log.Fragment.d("ctrl param:%b %b, ret=%d, flag=%d", open, fenduan, ret, mBaseLight.getFlag());
		return ret;
	}

	public boolean isOpenFenduan() {
		return (mBaseLight.getFlag() & 0x10)
				== 0x10;
	}

	public boolean isOpenJiyi() {
		return (mBaseLight.getFlag() & 0x20)
				== 0x20;
	}

	@Override
	public BaseHolderData getMcbUnionHolderData(final ClibUnionCtrlDev unionCtrlDev) {

		McbLightUnionHolderData data = new McbLightUnionHolderData();
		data.title = ThemeManager.getString(getNameRid());
		data.iconId = getIconRid();
		data.extraObj = unionCtrlDev;
		// With an existing entry the item starts chosen and keeps it. Otherwise an entry with this
		// serial and key 1 is prepared, but extraObj stays null until the item is chosen.
		ClibUnionCtrlDev finalUnionCtrlDev = null;
		if (unionCtrlDev != null) {
			data.chose = true;
			finalUnionCtrlDev = unionCtrlDev;
		} else {
			data.chose = false;
			finalUnionCtrlDev = new ClibUnionCtrlDev();
			finalUnionCtrlDev.mDevSn = getSn();
			finalUnionCtrlDev.mKey = 1;
		}
		// Effectively-final copy that the anonymous click listener can capture.
		final ClibUnionCtrlDev finalUnionCtrlDev1 = finalUnionCtrlDev;
		data.mItemClickListener = new IItemClickListener() {
			@Override
			public void onItemClick(View view, BaseHolderData clickData) {
				if (clickData instanceof McbLightUnionHolderData) {
					McbLightUnionHolderData data = (McbLightUnionHolderData) clickData;
					// Each click toggles the choice and attaches or removes the prepared entry
					// before the view is notified.
					data.chose = !data.chose;
					if (data.chose) {
						clickData.extraObj = finalUnionCtrlDev1;
					} else {
						clickData.extraObj = null;
					}
					clickData.notifyDataChanged();
				}
			}
		};

		data.sn = getSn();
		data.name = UiUtils.Dev.getDevShowName(this);
		return data;
	}

	@Override
	public boolean showControlPage(BaseFragment pf, boolean isAdd) {
		if (isAdd) {
			Bundle bundle = new Bundle();
			bundle.putInt("bf.k.handle", getHandle());
			bundle.putSerializable("key.light.ctrl.helper", new McbLightCtrlHelper(this));
			// Adding opens the short fragment with this handle and a serializable control helper
			// in the bundle; otherwise the parent class decides.
			CmpgDevShortFragment.showThisPage(pf, bundle, getShortFragmentClass());
			return true;
		}
		return super.showControlPage(pf, isAdd);
	}

	/**
	 * Subclasses override this to open a different short-control fragment.
	 */
	protected Class<? extends CmpgDevShortFragment> getShortFragmentClass() {
		return LightShortFragment.class;
	}
}
