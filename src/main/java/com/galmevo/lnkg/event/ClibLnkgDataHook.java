/*
 * Handles native library events for the linkage data: a set of events first refreshes widget info
 * and rechecks scene notification data, then a switch sends selected events to LnkgDataManager
 * updates or a widget update, and any non-zero result is logged.
 */
package com.galmevo.lnkg.event;

import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.ui.widget.data.WidgetHelper;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;

public class ClibLnkgDataHook extends ClibEventHook
{
	public ClibLnkgDataHook(String name) 
	{
		super(name);
	}

	@Override
	public boolean procEvent(int event, int handle, int error) 
	{
		int ret = 0;
		// Stays true only for events matched by the switch, so 2105, 2236, 2159, 2161 and 2167
		// refresh widgets above but still return false.
		boolean isProc = true;

		// 刷新小组件信息并检查场景通知数据
		if (event == 2101 || event == 2102
				|| event == 2105 || event == 2236
				|| event == 2159 || event == 2161
				|| event == 2167) {
			WidgetHelper.getInstance().hookUpdateWidgetInfo();
			LnkgShareData.sSceneManager.checkSceneNotifyData();
		}

		switch (event)
		{
			case 2101:
				ret = LnkgDataManager.getInstance().update();
				break;
			case 2152:
				ret = LnkgDataManager.getInstance().updateManifest();
				break;
			case 2121:
			case 2139:
				ret = LnkgDataManager.getInstance().update();
				break;
			case 2102:
				ret = LnkgDataManager.getInstance().updateCmnty(handle);
				break;
			case 2174:
				WidgetHelper.getInstance().updateWidgetInfo();
				break;
			default:
				isProc = false;
				break;
		}

		if (ret != 0) {
			Log.Clib.e("proc event fail, ret = " + ret + " event = " + event + " handle = " + handle + " error = " + error);
		}
		return isProc;
	}
}
