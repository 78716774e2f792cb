/*
 * Opens a page for choosing control-box lines and returns the choice to the caller. showThisPage
 * puts the config name, config index, line count and starting value into the arguments and starts
 * the page for a result. The inherited page keeps the selection in mCurrentValue. Confirming with
 * no valid line shows an alert and leaves the page open. Otherwise the caller gets back the config
 * name, the config index and a two-item list of 4 followed by mCurrentValue.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;

import java.util.ArrayList;

public class CmtyLnkgUiTypeDhxCtrlBoxFragment extends CmtyLnkgUiTypeDHXFragment
{
	public static void showThisPage(@NonNull BaseFragment fragment, String configName, int configIndex, int lineNum, int enable, int requestType)
	{
		Bundle bd = new Bundle();
		bd.putBoolean("bf.k.st", true);
		bd.putString("k.ui_type.config", configName);
		bd.putInt("k.ui_index.config", configIndex);
		bd.putInt("dhx.h.line_num", lineNum);
		bd.putInt("dhx.h.set_value", enable);
		
		SimpleActivity.startFragmentForResult(fragment, CmtyLnkgUiTypeDhxCtrlBoxFragment.class, bd, requestType);
	}
	
	@Override
	protected void initField()
	{
		super.initField();
		mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_mul_ctrl_box));
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if(getValidCount() <= 0)
		{
			showAlert(ThemeManager.getString(R.string.lnkg_swpn_not_choose_line));
			return;
		}
		ArrayList<Integer> values = new ArrayList<>(2);
		
		values.add(4);
		values.add(mCurrentValue);
		
		Intent it = new Intent();
		it.putExtra("k.ui_type.config", mConfigName);
		it.putExtra("k.ui_index.config", mConfigIndex);
		it.putExtra("k.ui_type.list", values);
		setResult(Activity.RESULT_OK, it);
		finish();
	}

}
