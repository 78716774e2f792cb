/*
 * Maps native community scene and rule events to app-level event ids 701 to 710 and, for two
 * events, passes the native error code through instead of the base mapping.
 */
package com.galmevo.lnkg.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class LnkgEventMapper extends BaseClibEventMapper {
	/** 社区场景及规则操作的应用层事件 */
	public final static int LKE_CMNTY_ADD_SCENE_OK = 701;
	/**
	 * Each following id is an offset from LKE_CMNTY_ADD_SCENE_OK, so the ten constants run 701
	 * through 710.
	 */
	public final static int LKE_CMNTY_ADD_SCENE_FAIL = LKE_CMNTY_ADD_SCENE_OK + 1;
	public final static int LKE_CMNTY_DEL_SCENE_OK = LKE_CMNTY_ADD_SCENE_OK + 2;
	public final static int LKE_CMNTY_DEL_SCENE_FAIL = LKE_CMNTY_ADD_SCENE_OK + 3;
	public final static int LKE_CMNTY_EDIT_SCENE_OK = LKE_CMNTY_ADD_SCENE_OK + 4;
	public final static int LKE_CMNTY_EDIT_SCENE_FAIL = LKE_CMNTY_ADD_SCENE_OK + 5;
	public final static int LKE_CMNTY_RULE_EXEC_OK = LKE_CMNTY_ADD_SCENE_OK + 6;
	public final static int LKE_CMNTY_RULE_EXEC_FAIL = LKE_CMNTY_ADD_SCENE_OK + 7;
	public final static int LKE_CMNTY_RULE_PREALLOCK_OK = LKE_CMNTY_ADD_SCENE_OK + 8;
	public final static int LKE_CMNTY_RULE_PREALLOCK_FAIL = LKE_CMNTY_ADD_SCENE_OK + 9;

	/**
	 * @param errMapStartId 错误码的起始映射Id
	 * @param evtMapStartId 事件的起始映射Id
	 */
	public LnkgEventMapper(String desc, int errMapStartId, int evtMapStartId) {
		super(desc, errMapStartId, evtMapStartId);
	}

	@Override
	public int mapError(int event, int error) {
		int eError = 0;
		// For events 2159 and 2212 a non-zero error is returned unchanged; a zero error, or any
		// other event, falls back to the base class mapping.
		if (event == 2159
				|| event == 2212){
			eError = error;
		}
		return eError == 0 ? super.mapError(event, error) : eError;
	}

	/**
	 * @param cEventId 原类型
	 * @return 应用层自定义类型
	 */
	@Override
	public int doMapEvent(int cEventId, int error) {
		int eEventId;
		switch (cEventId) {
		case 2112:		eEventId = LKE_CMNTY_RULE_EXEC_FAIL;		break;
		case 2115:		eEventId = LKE_CMNTY_RULE_EXEC_OK;		break;
		case 2159:		eEventId = LKE_CMNTY_ADD_SCENE_OK;		break;
		case 2160:		eEventId = LKE_CMNTY_ADD_SCENE_FAIL;		break;
		case 2161:		eEventId = LKE_CMNTY_DEL_SCENE_OK;		break;
		case 2162:		eEventId = LKE_CMNTY_DEL_SCENE_FAIL;		break;
		case 2167:		eEventId = LKE_CMNTY_EDIT_SCENE_OK;		break;
		case 2168:		eEventId = LKE_CMNTY_EDIT_SCENE_FAIL;		break;
		case 2212:		eEventId = LKE_CMNTY_RULE_PREALLOCK_OK;		break;
		case 2213:		eEventId = LKE_CMNTY_RULE_PREALLOCK_FAIL;		break;
		// Unlisted native events map to -2; for example 2112 gives LKE_CMNTY_RULE_EXEC_FAIL, which
		// is 701 + 7 = 708.
		default: eEventId = -2;
		}
		return eEventId;
	}
}
