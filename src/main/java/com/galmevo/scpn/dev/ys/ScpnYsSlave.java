/*
 * Reuses the T10 panel behaviour for a YS panel but supplies its own device icons, its own name
 * and six key icons. It also reports a non-vertical control layout.
 */
package com.galmevo.scpn.dev.ys;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.galmevo.scpn.R;
import com.galmevo.scpn.data.ScpnInfo;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;

public class ScpnYsSlave extends ScpnT10Slave {
	/**
	 * Holds one icon per key for six keys. This field hides the parent's eight-entry array, so
	 * both icon getters are overridden to read this one.
	 */
	@DrawableRes
	private int[] mKeyIconResIds = {
			R.drawable.scpn_t10_ic_key1_up,
			R.drawable.scpn_t10_ic_key2_up,
			R.drawable.scpn_t10_ic_key3_up,
			R.drawable.scpn_t10_ic_key4_up,
			R.drawable.scpn_panel_five_top,
			R.drawable.scpn_panel_six_top,
	};
	public ScpnYsSlave(ScpnInfo info) {
		super(info);
	}

	@Override
	public int getIconRid() {
		return R.drawable.scpn_ys_ic_qjmb;
	}

	@Override
	public int getSmallIconRid() {
		return R.drawable.scpn_colorful_ys_ic_qjmb;
	}

	@Override
	public int getNameRid() {
		return R.string.scpn_ys_dev_name;
	}

	@Override
	@Nullable
	public int[] getKeyIconResIds() {
		return mKeyIconResIds;
	}

	@Override
	public int getKeyIconResId(byte keyIndex) {
		int defId = R.drawable.scpn_t10_ic_key1_up;
		// Index 5 gives the fifth entry. Index 0 or anything above 6 falls back to key 1's up
		// icon.
		return mKeyIconResIds != null && keyIndex > 0 && keyIndex <= mKeyIconResIds.length ? mKeyIconResIds[keyIndex - 1] : defId;
	}

	@Override
	public boolean controlUiVerticalStyle() {
		return false;
	}
}
