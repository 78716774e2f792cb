/*
 * Describes a T10 scene panel as a ScpnCpSlave by supplying its type, rank, icons and name.
 * Control-page requests go to the T10 fragments, but only in the cmpg style. Key indexes are
 * 1-based and map to fixed per-key icons and localized default names. Key icons cannot be changed
 * on this device, and history records are switched off, so the history accessors return null or
 * false.
 */
package com.galmevo.scpn.dev.t10;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.scpn.R;
import com.galmevo.scpn.data.ScpnInfo;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.scpn.ui.t10.ScpnT10ControlNewFragment;
import com.galmevo.scpn.ui.t10.ScpnT10DevShortFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;

public class ScpnT10Slave extends ScpnCpSlave {
	/**
	 * Holds eight icons, two per key (up then bottom) for keys 1 to 4. getKeyIconResId reads it
	 * 1-based, so index 3 gives key 2's up icon.
	 */
	@DrawableRes
	private int[] mKeyIconResIds = {
		R.drawable.scpn_t10_ic_key1_up,
		R.drawable.scpn_t10_ic_key1_bottom,
		R.drawable.scpn_t10_ic_key2_up,
		R.drawable.scpn_t10_ic_key2_bottom,
		R.drawable.scpn_t10_ic_key3_up,
		R.drawable.scpn_t10_ic_key3_bottom,
		R.drawable.scpn_t10_ic_key4_up,
		R.drawable.scpn_t10_ic_key4_bottom,
	};
	public ScpnT10Slave(ScpnInfo info) {
		super(info);
	}

	@Override
	public String branchId() {
		// An unbound device reports a separate branch id. A bound device joins the group defined
		// by ScpnT10BranchSlave.
		if (isUnBound()) {
			return "branch.MacbeeUnbindSlave";
		} else {
			return ScpnT10BranchSlave.sBranchId;
		}
	}

	@Override
	public int getIconRid() {
		return R.drawable.scpn_t10_dev_ic;
	}

	@Override
	@DrawableRes
	public int getSmallIconRid() {
		return R.drawable.scpn_colorful_t10_dev_ic;
	}

	@Override
	public int getNameRid() {
		return R.string.scpn_t10_dev_name;
	}

	@NonNull
	@Override
	public McbSlaveType getSlaveType() {
		return McbSlaveType.SCENE_PANEL_T10;
	}

	@Override
	protected boolean isDataValid() {
		// Data is valid only when info and its state exist and the key count is between 1 and 8. A
		// count of 0 or 9 fails.
		return mInfo != null
				&& mInfo.mState != null
				&& 1 <= mInfo.mState.mKeyCount
				&& 8 >= mInfo.mState.mKeyCount;
	}

	@Override
	public boolean gotoControlPage(Context context, boolean cmpgStyle) {
		// Only the cmpg style is handled. For any other style the method returns false, so the
		// request counts as not handled.
		if (cmpgStyle) {
			// With valid data it records an analytics event, forces a dictionary query for this
			// info and then opens the control page. Without valid data it shows a toast, and it
			// still returns true.
			if (checkDataValid()) {
				UserAnalysisAgent.Dev.mcbT10Panel(context);
				ShareData.sExtDataManager.forceQueryDict(mInfo);
				ScpnT10ControlNewFragment.showThisPage(context, getHandle());
			} else {
				AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_obtain_data));
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean showControlPage(BaseFragment from, boolean cmpgStyle) {
		// The cmpg style opens the short control fragment. Any other style goes to the parent with
		// cmpgStyle forced to false.
		if (cmpgStyle) {
			CmpgDevShortFragment.showThisPage(from, getHandle(), ScpnT10DevShortFragment.class);
			return true;
		}
		return super.showControlPage(from, false);
	}

	@Override
	@NonNull
	public DevRanks getDevRank() {
		return DevRanks.SCENE_PANEL_T10;
	}

	/**
	 * Returns true for T10; ScpnYsSlave overrides this to return false.
	 */
	public boolean controlUiVerticalStyle() {
		return true;
	}

	@Override
	public void setKeyIconResId(byte keyId, @DrawableRes int iconResId) {
		// Key icons are fixed for this panel, so any attempt to assign one throws.
		throw new UnsupportedOperationException("Not support the method.");
	}

	@Override
	@Nullable
	public int[] getKeyIconResIds() {
		return mKeyIconResIds;
	}

	@Override
	@DrawableRes
	public int getKeyIconResId(byte keyIndex) {
		int defId = R.drawable.scpn_t10_ic_key1_up;
		// Index 0, negative indexes and anything above 8 fall back to key 1's up icon. For
		// example, keyIndex 9 returns the default.
		return mKeyIconResIds != null && keyIndex > 0 && keyIndex <= mKeyIconResIds.length ? mKeyIconResIds[keyIndex - 1] : defId;
	}

	@NonNull
	@Override
	public String getLocalDefaultKeyName(byte keyIndex) {
		// Default names come from a localized array read 1-based. Outside its range the name is a
		// generic key label with the number appended; with a 4-entry array, index 6 gives that
		// label followed by 6.
		String[] names = ThemeManager.getStringArray(R.array.scpn_ys_ctrl_default_key_name);
		if (keyIndex > 0 && keyIndex <= names.length) {
			return names[keyIndex -1];
		}

		return ThemeManager.getString(R.string.scpn_cp_his_key) + keyIndex;
	}

	@Override
	public boolean isSupportHisRecd() {
		// History is disabled for this panel. The class, parser and UI accessors below return
		// null, and the history page is never opened.
		return false;
	}

	@Override
	public Class<ClibMcbHisRecdItem> getHisItemClass() {
		return null;
	}

	@Override
	public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
		return null;
	}

	@Override
	public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
		return null;
	}

	@Override
	public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
		return false;
	}
}
