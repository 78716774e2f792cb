/*
 * Presents one device backed by the IFunsAcInfo given at construction. Its getters read status,
 * router statistics and configuration from that record, and return null when it is null. It builds
 * colored short and major description text from the base class status resources, or from the AC
 * mode and AP count. It opens the tab fragment for in-app control, and sends configuration and
 * AP-template requests to native calls keyed by getHandle(). Each control method returns the
 * native result after mapping it through KitRs.clibRsMap.
 */
package com.galmevo.ifunsac.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.data.IFunsAcInfo;
import com.galmevo.ifunsac.impl.IFunsAcDevSettingImpl;
import com.galmevo.ifunsac.ui.IFunsAcTabFragment;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibApAcStat;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

public class IFunsAcDev extends WifiDev implements IFunsAcCtrl{
	/**
	 * Sole data source for every getter here; when it is null, the getters return null instead of
	 * throwing.
	 */
	private IFunsAcInfo mInfo;
	/**
	 * One instance is reused: getSwipeActions clears and refills it, so a set returned earlier is
	 * overwritten by the next call.
	 */
	private EnhBitSet mSwipeBitSet = new EnhBitSet();
	/**
	 * Created on the first getDevSettingInterface call and kept for later calls.
	 */
	private DefaultDevSettingImpl mDevSettingImpl = null;

	public IFunsAcDev(IFunsAcInfo info) {
		super(info);
		mInfo = info;
	}

	@Override
	public String branchId() {
		return "branch.IFunsAcDev";
	}

	@Override
	public int getSmallIconRid() {
		return R.drawable.ifac_colorful_dev_ic;
	}

	@Override
	protected ClibWifiDevInfo getCommWifiInfo() {
        if (mInfo != null) return mInfo.mCommonInfo;
		return null;
	}

	@Override
	protected ClibDevDigest getDigest() {
        if (mInfo != null) return mInfo.mDigest;
		return null;
	}

	@Override
	public EnhBitSet getSwipeActions() {
		mSwipeBitSet.clear();
		mSwipeBitSet.set(17);
		return mSwipeBitSet;
	}

	@Override
	public int getNameRid() {
		return R.string.ifac_dev_name;
	}

	@Override
	public int getIconRid() {
		return R.drawable.ifac_dev_icon;
	}

	/**
	 * 获取本地粗略信息
	 *
	 * @return 不会为null
	 */
	@NonNull
	@Override
	public CharSequence getShortDesc() {
		// A result of 0 means there is no status string to show, so the text is built from router
		// statistics instead.
		final int statustid = getShortDevStatusRes(false);
		SpannableStringBuilder ssb= new SpannableStringBuilder();
		// Example: if AP lists are supported and 3 items exist, the text is the AP-count label
		// followed by "3". If the stat is null or lacks AP-list support, ssb stays empty and the
		// connecting string is used.
		if (statustid == 0) {
			ClibRouterStat routerStat = getRouterStat();
			if(routerStat != null && routerStat.isSupportApList()) {
				ssb.append(ThemeManager.getString(R.string.ifac_ap_count));
				ssb.append(String.valueOf(routerStat.getApItemCount()));
			}
			if(ssb.length() <= 0) {
				ssb.append(ThemeManager.getString(R.string. bsvw_comm_connecting));
			}
		} else {
			ssb.append(ThemeManager.getString(statustid));
		}
		// The color comes from a separate lookup, getShortDevStatusRes(true), and spans the whole
		// text whichever branch filled it.
		ssb.setSpan(new ForegroundColorSpan(
						ThemeManager.getColor(getShortDevStatusRes(true))), 0, ssb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}
	@Override
	public int getMajorColorRid() {
		final int statusRid = getCommDevStatusRes(true);
		// A zero status color falls back to comm_main, so a valid color resource is always
		// returned.
		return (statusRid != 0) ? statusRid : R.color.comm_main;
	}

	@Override
	public SpannableStringBuilder getMajorDesc(Context context) {

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		final int statusRids = getCommDevStatusRes(false);
		// A nonzero status replaces the mode label and the AP count entirely.
		if (statusRids != 0) {
			ssb.append(parseCommDevStatusText(statusRids));
		} else {
			ClibRouterStat routerStat = getRouterStat();
			if(routerStat != null) {
				ClibApAcStat apAcStat = routerStat.getApAcStat();
				if(apAcStat != null && apAcStat.isSupportAcMode()) {
					// Mode 1 and mode 2 each append their label plus two spaces, which separate it
					// from the AP count that may follow. Any other mode appends nothing.
					switch (apAcStat.getAcMode()) {
						case 1:
							ssb.append(ThemeManager.getString(R.string.ifac_model_routing)).append("  ");
							break;
						case 2:
							ssb.append(ThemeManager.getString(R.string.ifac_model_bypass)).append("  ");
							break;
						default:
							break;
					}
				}
				if(routerStat.isSupportApList()) {
					ssb.append(ThemeManager.getString(R.string.ifac_ap_count));
					ssb.append(String.valueOf(routerStat.getApItemCount()));
				}
			}
			// Covers a null stat, an unsupported mode and an unsupported AP list, so the returned
			// text is never empty.
			if (ssb.length() <= 0) {
				ssb.append(ThemeManager.getString(R.string. bsvw_comm_connecting));
			}
		}
		// Uses getMajorColorRid, so the text color matches the status color or the comm_main
		// fallback.
		ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
				0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	@Override
	public DefaultDevSettingImpl getDevSettingInterface() {
		if (mDevSettingImpl == null) {
			mDevSettingImpl = new IFunsAcDevSettingImpl();
		}
		// The handle is set on every call, not only at creation, so the cached impl always carries
		// the current getHandle() value.
		mDevSettingImpl.setHandle(getHandle());
		return mDevSettingImpl;
	}

	@Override
	public boolean gotoControlPage(Context context, boolean goInApp){
		// When goInApp is false nothing is opened, and false tells the caller that no page was
		// started.
		if (goInApp) {
			UserAnalysisAgent.Dev.ifanBox(context);
			Bundle bundle = new Bundle();
			bundle.putBoolean("bf.k.st", true);
			// The fragment receives the device handle through this bundle entry.
			bundle.putInt("bf.k.handle", getHandle());
			SimpleActivity.startFragment(context, IFunsAcTabFragment.class, bundle);
			return true;
		}
		return false;
	}

	@Override
	@NonNull
	public DevRanks getDevRank() {
		return DevRanks.IFANS_BOX;
	}

	@Nullable
	public ClibRouterStat getRouterStat() {
		if (mInfo != null) return mInfo.mRouterStat;
		return null;
	}

	@Nullable
	public ClibApConfig getApConfig() {
		if (mInfo != null) return mInfo.mApConfig;
		return null;
	}

	@Nullable
	public ClibDHCPConfig getDhcpConfig() {
		if (mInfo != null) return mInfo.mDhcpConfig;
		return null;
	}

	@Nullable
	public ClibWanConfig getWanConfig() {
		if (mInfo != null) return mInfo.mWanConfig;
		return null;
	}


	public int configDevAp(ClibApConfig proto) {
		// The JNI-form class name of the proto type is passed along with the object. The native
		// code is passed through KitRs.clibRsMap, as in every control method below.
		return KitRs.clibRsMap(Clib.jniCtrlApConfig(getHandle(), JniUtil.toJniClassName(ClibApConfig.class), proto));
	}

	public int configDevDHCP(ClibDHCPConfig proto) {
		return KitRs.clibRsMap(Clib.jniCtrlDHCPConfig(getHandle(), JniUtil.toJniClassName(ClibDHCPConfig.class), proto));
	}

	public int configDevWanItem(ClibWanConfigReqItem proto) {
		return KitRs.clibRsMap(Clib.jniCtrlWanConfig(getHandle(), JniUtil.toJniClassName(ClibWanConfigReqItem.class), proto));
	}

	public int ctrlRepeatOnoff(boolean enable) {
		return KitRs.clibRsMap(Clib.jniCtrlRepeatOnoff(getHandle(), enable));
	}

	/**
	 * Unlike the Clib calls above, these native methods are declared in this class itself and take
	 * the handle as their first argument.
	 */
	private static native  int jniCtrlApTemplateItem(int handle, String jniClassName, ClibApTemplateItem proto);
	@Override
	public int ctrlApTemplateItem(ClibApTemplateItem proto) {
		return KitRs.clibRsMap(jniCtrlApTemplateItem(getHandle(), JniUtil.toJniClassName(ClibApTemplateItem.class), proto));
	}

	private static native  int jniSetApName(int handle, byte apIndex, String name);
	@Override
	public int setApName(byte apIndex, String name) {
		return KitRs.clibRsMap(jniSetApName(getHandle(), apIndex, name));
	}

	private static native  int jniSetAcMode(int handle, byte mode);
	@Override
	public int setAcMode(byte acMode) {
		return KitRs.clibRsMap(jniSetAcMode(getHandle(), acMode));
	}

	private static native  int jniSetApMode(int handle, byte mode);
	@Override
	public int setApMode(byte apMode) {
		return KitRs.clibRsMap(jniSetApMode(getHandle(), apMode));
	}

	private static native  int jniDelApTemplate(int handle, byte templateId);
	@Override
	public int delApTemplate(byte templateId) {
		return KitRs.clibRsMap(jniDelApTemplate(getHandle(), templateId));
	}

	private static native  int jniRelateApTemplate(int handle, byte templateId, byte[] relateApList);
	@Override
	public int relateApTemplate(byte templateId, byte[] relateApList) {
		// The template id and the AP index array are passed unchanged, and an empty or null array
		// is not checked here.
		return KitRs.clibRsMap(jniRelateApTemplate(getHandle(), templateId, relateApList));
	}

	@Override
	public int ctrlDevAttr(@NonNull BaseFragment fragment, int attrType, int attInx) {
		return -1;
	}

	@Override
	public int getDevAttr() {
		return 0;
	}
}
