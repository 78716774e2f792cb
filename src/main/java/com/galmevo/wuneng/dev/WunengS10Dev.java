/*
 * Builds the status text of an S10 device. A shared communication status from the base class takes
 * priority. Otherwise the text is on or off, or connecting while the data is not yet valid. The
 * long description is colored as a whole, and the short one is plain text.
 */
package com.galmevo.wuneng.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.WunengInfo;

public class WunengS10Dev extends WunengDev {

	public WunengS10Dev(WunengInfo info) {
		super(info);
	}


	@Override
	public SpannableStringBuilder getMajorDesc(Context ctx) {
		SpannableStringBuilder desc = new SpannableStringBuilder();
		// A non-zero resource means a shared status applies, and it replaces the on/off text
		// entirely.
		int descRes = getCommDevStatusRes(false);
		if (descRes == 0) {
			if (checkDataValid()) {
				if (isPowerOn()) {
					desc.append(ctx.getString(R.string.wung_device_on));
				} else {
					desc.append(ctx.getString(R.string.wung_device_off));
				}
			} else {
				desc.append(ctx.getString(R.string.bsvw_comm_connecting));
			}
		} else {
			desc.append(parseCommDevStatusText(descRes));
		}

		ForegroundColorSpan span = new ForegroundColorSpan(
				ThemeManager.getColor(getMajorColorRid()));
		// The span runs from 0 to the full length. EXCLUSIVE_EXCLUSIVE keeps it from spreading to
		// text inserted at either end later.
		desc.setSpan(span, 0, desc.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		return desc;
	}

	@NonNull
	@Override
	public CharSequence getShortDesc() {
		// Same order as getMajorDesc, but uses getShortDevStatusRes, and a shared status string is
		// returned directly with no color.
		int descRes = getShortDevStatusRes(false);
		if (descRes != 0) {
			return ThemeManager.getString(descRes);
		}

		StringBuilder desc = new StringBuilder();
		if (checkDataValid()) {
			if (isPowerOn()) {
				desc.append(ThemeManager.getString(R.string.wung_device_on));
			} else {
				desc.append(ThemeManager.getString(R.string.wung_device_off));
			}
		} else {
			desc.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
		}

		return desc.toString();
	}
}
