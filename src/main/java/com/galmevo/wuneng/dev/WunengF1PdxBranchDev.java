/*
 * Groups several power-box devices behind one entry. Power commands go to every member that
 * implements WnF1PdxDev. On/off state, voltage, power and current are read only from the device
 * returned by getPrimeDev. Opening the group shows WnF1PdxControlFragment, unless a detail page is
 * requested, which BranchDev handles.
 */
package com.galmevo.wuneng.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.wnf1.WnF1PdxDev;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.ui.WnF1PdxControlFragment;

public class WunengF1PdxBranchDev extends BranchDev<BaseDev> implements WnF1PdxDev
{
	@Override
	public int getIconRid()
	{
		return R.drawable.wung_dev_icon_group_f1_pdx;
	}

	@Override
	public int getNameRid()
	{
		return R.string.wung_group_name_pdx;
	}

	@Override
	public int ctrlPower(boolean on)
	{
		// Starts at -1 and becomes 0 once any member accepts the command, so one success is
		// enough. Every matching member is still sent the command. An empty list, or one with no
		// WnF1PdxDev members, leaves -1.
		int retCode = -1;
		for (BaseDev dev : mDevList)
		{
			if (dev instanceof WnF1PdxDev)
			{
				int ret = ((WnF1PdxDev)dev).ctrlPower(on);
				if (ret == 0)
				{
					retCode = 0;
				}
			}
		}
		return retCode;
	}

	@Override
	public boolean gotoControlPage(BaseFragment parentFragment, boolean gotoDetailPage)
	{
		if (gotoDetailPage)
		{
			return super.gotoControlPage(parentFragment, gotoDetailPage);
		}
		else
		{
			return showBranchPage(parentFragment, WnF1PdxControlFragment.class);
		}
	}

	@Override
	public boolean isPowerOn()
	{
		// Readings follow the prime device only. When it is missing or of another type, the result
		// is off, or zero for the getters below.
		BaseDev primeDev = getPrimeDev();
		if (primeDev instanceof WnF1PdxDev)
		{
			return ((WnF1PdxDev) primeDev).isPowerOn();
		}
		return false;
	}

	@Override
	public int getVoltage()
	{
		BaseDev primeDev = getPrimeDev();
		if (primeDev instanceof WnF1PdxDev)
		{
			return ((WnF1PdxDev) primeDev).getVoltage();
		}
		return 0;
	}

	@Override
	public int getPower()
	{
		BaseDev primeDev = getPrimeDev();
		if (primeDev instanceof WnF1PdxDev)
		{
			return ((WnF1PdxDev) primeDev).getPower();
		}
		return 0;
	}

	@Override
	public float getCurrent()
	{
		BaseDev primeDev = getPrimeDev();
		if (primeDev instanceof WnF1PdxDev)
		{
			return ((WnF1PdxDev) primeDev).getCurrent();
		}
		return 0;
	}
}
