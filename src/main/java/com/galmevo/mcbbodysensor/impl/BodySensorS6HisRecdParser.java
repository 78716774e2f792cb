/*
 * Parses history records of the CommTmGHisRecdParser item type, applying the same type codes and
 * colours as BodySensorHisRecdParser and reusing its constants. Type 0 is a brown detection row.
 * Type 2 is a guard-change row whose mValue of 0 means disarmed (red) and any other value means
 * armed (blue). Types 0, 2 and 3 pass both isFilterType and checkHisItem, so type 3 reaches the
 * list but is described by the superclass. Every other type is rejected by both checks.
 * getItemDesc supplies no text for any index.
 */
package com.galmevo.mcbbodysensor.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommTmGHisRecdParser;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.mcbbodysensor.R;

public class BodySensorS6HisRecdParser extends CommTmGHisRecdParser {

	/**
	 * versionCode is handed unchanged to the superclass.
	 */
	public BodySensorS6HisRecdParser(int versionCode) {
		super(versionCode);
	}
	/**
	 * 过滤条件的超集
	 */
	public static final byte HC_TYPE_ALL = 0;
	@Override
	public boolean isFilterType(int filterType, ClibTmGHisRecdItem item) {
		// filterType is not consulted; only the record type decides.
		switch (item.mType) {
			case BodySensorHisRecdParser.TYPE_DETECT_BODY:
			case BodySensorHisRecdParser.TYPE_INFRE_DEFENSE:
			case 3:
				return true;
			default :
				break;

		}
		return false;
	}

	@Override
	public HisRecordLvItemData parseHisItemLv(ClibTmGHisRecdItem item) {
		HisRecordLvItemData data = null;
		switch (item.mType) {
			case BodySensorHisRecdParser.TYPE_DETECT_BODY:
				data = new HisRecordLvItemData(item.mTimeStamp);
				data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_detect);
				data.itemDesc = new SpannableString(ThemeManager
						.getString(R.string.bdsr_his_body));
				data.itemTypeDrawable = HisRecordLvItemData
						.getDrawableId(HisRecordLvItemData.DrawableColor.BROWN);
				break;
			case BodySensorHisRecdParser.TYPE_INFRE_DEFENSE:
				data = new HisRecordLvItemData(item.mTimeStamp);
				// Zero means disarmed; any nonzero value is treated as armed.
				if (item.mValue == 0) {
					data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_guard_off);
					// 撤防状态
					data.itemDesc = new SpannableString(
							ThemeManager.getString(R.string.bdsr_his_defense_no));
					data.itemTypeDrawable = HisRecordLvItemData
							.getDrawableId(HisRecordLvItemData.DrawableColor.RED);
				} else {
					data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_guard_on);
					// 布防状态
					data.itemDesc = new SpannableString(
							ThemeManager.getString(R.string.bdsr_his_defense));
					data.itemTypeDrawable = HisRecordLvItemData
							.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
				}
				break;
			default :
				// Includes type 3, which passes the filters but has no case here.
				data = super.parseHisItemLv(item);
				break;
		}
		return data;
	}

	@Override
	public String parseHisItemDesc(ClibTmGHisRecdItem item) {
		// Starts null, unlike the empty default in BodySensorHisRecdParser; every branch assigns
		// it.
		String str = null;
		switch (item.mType) {
			case BodySensorHisRecdParser.TYPE_DETECT_BODY:
				str = ThemeManager.getString(R.string.bdsr_his_body);
				break;
			case BodySensorHisRecdParser.TYPE_INFRE_DEFENSE:
				if (item.mValue == 0) {
					// 撤防状态
					str = ThemeManager.getString(R.string.bdsr_his_defense_no);
				} else {
					// 布防状态
					str = ThemeManager.getString(R.string.bdsr_his_defense);
				}
				break;
			default :
				str = super.parseHisItemDesc(item);
				break;
		}
		return str;
	}

	@Override
	public ClibTmGHisRecdItem checkHisItem(ClibTmGHisRecdItem item) {
		switch (item.mType) {
			case BodySensorHisRecdParser.TYPE_DETECT_BODY:
			case BodySensorHisRecdParser.TYPE_INFRE_DEFENSE:
			case 3:
				// Only these three types reach the superclass check; the rest are dropped as null.
				return super.checkHisItem(item);
		}
		return null;
	}

	@Override
	public String getItemDesc(int index) {
		// Returns an empty string for every index.
		return "";
	}
}
