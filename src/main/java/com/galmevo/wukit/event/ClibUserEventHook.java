/*
 * Decides which Clib message IDs this hook handles. procEvent returns true for the IDs listed in
 * its switch and false for all others, and for some IDs it first asks ShareData.sDataManager to
 * refresh state for the event's handle.
 */
package com.galmevo.wukit.event;

import com.galmevo.wukit.ShareData;

/**
 * Clib中GlobalUser对象的事件订阅响应
 */
public class ClibUserEventHook extends ClibEventHook {

	public ClibUserEventHook(String name) {
		super(name);
	}
	
	@Override
	public boolean procEvent(int msgId, int handle, int error) {
		switch (msgId)
		{
		case 1:
		case 5:
		case 6:
		case 7:
		case 8:
			return true;

		case 2:
		case 3:
		case 4:
			ShareData.sDataManager.updateDevInfo(handle);
			return true;
			
		case 26:
		case 27:
		case 28:
		case 29:
		case 41:
		case 42:
		case 57:
		case 58:
		case 1260:
		case 1261:
		case 1292:
		case 1293:
		case 1297:
		case 1298:
			return true;
			
		case 11:
		case 43:
		case 1275:
		case 1284:
		case 1289:
		case 1801:
		case 1802:
		case 1803:
		case 1804:
		case 2001:
		case 2084:
			ShareData.sDataManager.updateDevInfo(handle);
			return true;
			
		case 86:
			// Message 86 refreshes authorization data instead of device info; no branch looks at
			// error.
			ShareData.sDataManager.updateDevAuthorize(handle);
			return true;
			
		case 88:
        case 1214:
        case 2189:
        case 10002:
            return true;
		}
		
		return false;
	}
}
