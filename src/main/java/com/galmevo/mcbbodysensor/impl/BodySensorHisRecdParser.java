/*
 * Turns gateway history records into list rows and plain-text descriptions. Type 0 becomes a brown
 * detection row. Type 2 becomes a guard-change row, red and disarmed when mValue is 0, blue and
 * armed otherwise. Other types are left to CommMcbHisRecdParser. checkHisItem acts as the filter:
 * only types 0, 2 and 3 reach the superclass check, and everything else is dropped as null.
 */
package com.galmevo.mcbbodysensor.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.mcbbodysensor.R;

public class BodySensorHisRecdParser extends CommMcbHisRecdParser {
	
	/** 检测到人体 */
	public static final int TYPE_DETECT_BODY = 0;
	/** 布撤防 */
	public static final int TYPE_INFRE_DEFENSE = 2;

	@Override
	public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
		HisRecordLvItemData lvItemData = null;
		switch (item.mType) {
		case TYPE_DETECT_BODY:
			lvItemData = new HisRecordLvItemData(item.mTimeStamp);
			lvItemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_detect);
			lvItemData.itemDesc = new SpannableString(ThemeManager
					.getString(R.string.bdsr_his_body));
			lvItemData.itemTypeDrawable = HisRecordLvItemData
					.getDrawableId(HisRecordLvItemData.DrawableColor.BROWN);
			break;
		case TYPE_INFRE_DEFENSE:
			lvItemData = new HisRecordLvItemData(item.mTimeStamp);
			// Only 0 means disarmed; any nonzero value is shown as armed.
			if (item.mValue == 0) {
				lvItemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_guard_off);
				// 撤防状态
				lvItemData.itemDesc = new SpannableString(
						ThemeManager.getString(R.string.bdsr_his_defense_no));
				lvItemData.itemTypeDrawable = HisRecordLvItemData
						.getDrawableId(HisRecordLvItemData.DrawableColor.RED);
			} else {
				lvItemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_guard_on);
				// 布防状态
				lvItemData.itemDesc = new SpannableString(
						ThemeManager.getString(R.string.bdsr_his_defense));
				lvItemData.itemTypeDrawable = HisRecordLvItemData
						.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
			}
			break;
		default :
			// Type 3 passes checkHisItem but has no case here, so it is rendered by the
			// superclass.
			lvItemData = super.parseHisItemLv(item);
			break;
		}
		return lvItemData;
	}

	@Override
	public String parseHisItemDesc(ClibMcbHisRecdItem item) {
		// Starts empty; every branch below overwrites it.
		String desc = "";
		switch (item.mType) {
		
		/**检测到人体*/
		case TYPE_DETECT_BODY:
			desc = ThemeManager.getString(R.string.bdsr_his_body);
			break;
		
		/** 布撤防*/
		case TYPE_INFRE_DEFENSE:
			if(item.mValue == 0){
				// 撤防状态
				desc = ThemeManager.getString(R.string.bdsr_his_defense_no);
			}else{
				desc = ThemeManager.getString(R.string.bdsr_his_defense);
			}
			break;
			
		default :
			desc = super.parseHisItemDesc(item);
			break;
		}
		return desc;
	}

	@Override
	public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
		switch (item.mType) {
		case TYPE_DETECT_BODY:
		case TYPE_INFRE_DEFENSE:
		// Type 3 is accepted alongside the two known types but rendered by the superclass.
		case 3:
			return super.checkHisItem(item);
		}

		// Returning null drops every other record type.
		return null;
	}
}
