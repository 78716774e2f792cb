/*
 * Packs a trigger-line choice into the single int mCurrentValue that the inherited selection page
 * keeps. setIndexEnable keeps the upper half and sets the lower 16 bits to just the chosen line's
 * bit, or clears them. setIndexValid keeps the lower half and fills bits 16–23 with all ones
 * except the chosen line's bit. Confirming first masks the value down to bits 0–7 and 16–23, then
 * hands over to the inherited result handling.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;

public class CmtyLnkgUiTypeDhxTriggerFragment extends CmtyLnkgUiTypeDHXFragment
{
	public static void showThisPage(@NonNull BaseFragment fragment, String configName, int configIndex, int lineNum, int enable, int requestType)
	{
		Bundle bd = new Bundle();
		bd.putBoolean("bf.k.st", true);
		bd.putString("k.ui_type.config", configName);
		bd.putInt("k.ui_index.config", configIndex);
		bd.putInt("dhx.h.line_num", lineNum);
		bd.putInt("dhx.h.set_value", enable);
		
		SimpleActivity.startFragmentForResult(fragment, CmtyLnkgUiTypeDhxTriggerFragment.class, bd, requestType);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		mCurrentValue &= 0x00FF00FF;
		super.baseViewOnClickListerCallBack(v);
	}
	
	@Override
	protected void setIndexEnable(int indexLine, boolean on)
	{
		if(on)
			mCurrentValue = (mCurrentValue & 0xFFFF0000) | (1 << indexLine);
		else
			mCurrentValue = mCurrentValue & 0xFFFF0000;
	}
	
	@Override
	protected void setIndexValid(int indexLine, boolean valid)
	{
		if(valid)
			mCurrentValue = (mCurrentValue & 0x0000FFFF) | (~(1 << indexLine) & 0x000000FF) << 16;
		else
			mCurrentValue = (mCurrentValue & 0x0000FFFF) | 0x00FF0000;
	}
}
