/*
 * Lets the user choose one of four fixed brand and mode code pairs for a central AC controller and
 * write it to the device. showThisPage opens the page with the device handle and a modify flag.
 * initDatas resolves the device and sets the title; in modify mode it also seeds brandCode and
 * modeCode from the device's current status. refreshPageUi rebuilds the four rows from those two
 * fields and marks any row whose pair matches, while row taps change the fields and redraw. The OK
 * button confirms in a dialog, then calls ctrlAcCode and closes the page on a zero result.
 */
package com.galmevo.centercontroller.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.ui.data.AcCtrlSelectTypeHolderData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class AcCtrlSelectTypeFragment extends BaseListFragment implements KitEventHandler {

	public static final String KEY_MODIFY_TYPE	 	= "ac.k.ismodify";

	private AbsAcCtrlDev mAcCtrlDev;
	private List<BaseHolderData> tempList = new ArrayList<>();
	private boolean ismodify;
	private TextView mTxtTip;

    /**
     * Current selection, shared by refreshPageUi, the row listener and the OK button; both stay 0
     * until modify mode seeds them or a row is tapped.
     */
    public byte brandCode;
    public byte modeCode;
	/**
	 * @param isModify
	 *            	true:已经配置完过，修改配置，否则第一次配置
	 */
	public static void showThisPage(Context context, int handle, boolean isModify) {
		// Packs the handle under bf.k.handle, a true flag under bf.k.st and the modify flag under
		// KEY_MODIFY_TYPE, which initField reads back.
		Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
		bundle.putBoolean(KEY_MODIFY_TYPE, isModify);
		SimpleActivity.startFragmentSingleTop(context,
                AcCtrlSelectTypeFragment.class, bundle);
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.ctrl_fragment_select_type_list);
	}

	@Override
	protected void initField() {
		// initDatas and refreshPageUi both branch on this flag, so it must be read before they
		// run; when absent from the extras it means first-time setup.
		ismodify = mExtra.getBoolean(KEY_MODIFY_TYPE, false);
	}

	@Override
	protected boolean initDatas() {
		BaseDev baseDev = getBaseDev();
		if (!(baseDev instanceof AbsAcCtrlDev)) {
			return false;
		}
		mAcCtrlDev = (AbsAcCtrlDev) baseDev;

		String title = UiUtils.Dev.getDevShowName(baseDev);
		// Modify mode always uses the settings title; first setup uses the device's display name,
		// falling back to the generic device name when that is empty.
		if (ismodify) {
		    title = ThemeManager.getString(R.string.ctrl_setting_type_title);
        }else if (SysUtils.Text.isEmpty(title)) {
		    title = ThemeManager.getString(R.string.ctrl_dev_name);
        }
		mCtrlBarHelper.setTitle(title);

		ClibAcCtrlStat acCtrlStat = mAcCtrlDev.getAcCtrlStat();
		// The codes are taken from the device only in modify mode and only when a status exists;
		// otherwise they stay at their current values, 0 on a fresh page.
		if (acCtrlStat != null && ismodify) {
		    brandCode = acCtrlStat.mBrandCode;
		    modeCode = acCtrlStat.mModeCode;
        }
		return true;
	}

	@Override
	protected void initView() {
		super.initView();

		SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration(getContext());
		simpleItemDecoration
				.setLineColor(UiShareData.sThemeManager
						.getColor(R.styleable.CustomTheme_color_theme_divide_line, 
								ThemeManager.getColor(R.color.comm_grayer)));
		setItemDecoration(simpleItemDecoration);

		mTxtTip = (TextView) findViewById(R.id.ctrl_txt_tips);

	}

	private void refreshTitleButton() {
		mCtrlBarHelper.clearRightAdded();
		if (tempList.size() > 0) {
			mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Takes the first row marked selected. If none is marked, the fields keep
					// their values, which refreshPageUi derived the marks from anyway.
					for (BaseHolderData holderData: tempList){
						AcCtrlSelectTypeHolderData data = (AcCtrlSelectTypeHolderData) holderData;
						if (data.isSelect){
							brandCode = data.brandCode;
							modeCode = data.modeCode;
							break;
						}
					}

					DialogFactory.showSimpleTipsDialog(AcCtrlSelectTypeFragment.this, getString(R.string.ctrl_setting_modify_type),
							getString(R.string.ctrl_setting_modify_tips), new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// The codes are written only after the user confirms the tips dialog.
							saveDevType(brandCode, modeCode);
						}
					});
				}
			});
		}
	}

	private void saveDevType(byte brandCode, byte modeCode){
		int ret= mAcCtrlDev.ctrlAcCode(brandCode, modeCode);
		// A non-zero return from ctrlAcCode keeps the page open with a failure toast; zero closes
		// the page.
		if (ret != 0) {
			AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
		}else {
			finish();
		}
	}

	@Override
	public void refreshPageUi() {

		// The tip text is visible only during first setup.
		if (ismodify){
			mTxtTip.setVisibility(View.GONE);
		}else {
			mTxtTip.setVisibility(View.VISIBLE);
		}

		tempList.clear();
		AcCtrlSelectTypeHolderData data;

		// Each row is a fresh holder, so isSelect starts false and is set only when both codes
		// equal the current fields.
		data = new AcCtrlSelectTypeHolderData();
		data.title = getStringSafely(R.string.ctrl_type_old_dajin);
		data.desc = getStringSafely(R.string.ctrl_detailed_old_dajin);
		data.brandCode = ClibAcCtrlStat.TYPE_BRAND_DAJIN;
		data.modeCode = ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD;

		if (brandCode == data.brandCode && modeCode == data.modeCode){
			data.isSelect = true;
		}

		data.mItemClickListener = iItemClickListener;
		tempList.add(data);

		data = new AcCtrlSelectTypeHolderData();
		data.title = getStringSafely(R.string.ctrl_type_new_dajin);
		data.desc = getStringSafely(R.string.ctrl_detailed_new_dajin);
		data.brandCode = ClibAcCtrlStat.TYPE_BRAND_DAJIN;
		data.modeCode = ClibAcCtrlStat.TYPE_MODE_DAJIN_NEW;

		if (brandCode == data.brandCode && modeCode == data.modeCode){
			data.isSelect = true;
		}

		data.mItemClickListener = iItemClickListener;
		tempList.add(data);

		data = new AcCtrlSelectTypeHolderData();
		data.title = getStringSafely(R.string.ctrl_type_geli);
		data.desc = getStringSafely(R.string.ctrl_detailed_geli);
		data.mItemClickListener = iItemClickListener;
		data.brandCode = ClibAcCtrlStat.TYPE_BRAND_GELI;
		data.modeCode = ClibAcCtrlStat.TYPE_MODE_GELI;

		if (brandCode == data.brandCode && modeCode == data.modeCode){
			data.isSelect = true;
		}

		tempList.add(data);

		data = new AcCtrlSelectTypeHolderData();
		data.title = getStringSafely(R.string.ctrl_type_dongzhi);
		data.desc = getStringSafely(R.string.ctrl_detailed_dongzhi);
		data.mItemClickListener = iItemClickListener;
		data.brandCode = ClibAcCtrlStat.TYPE_BRAND_DONGZHI;
		data.modeCode = ClibAcCtrlStat.TYPE_MODE_DONGZHI;

		if (brandCode == data.brandCode && modeCode == data.modeCode){
			data.isSelect = true;
		}

		tempList.add(data);
		updateListDatas(tempList);

		refreshTitleButton();
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
	}

	@Override
	public void onKitEventReceived(int evtType, int hndl, int evtParam) {
	}

	private IItemClickListener iItemClickListener = new IItemClickListener() {
		@Override
		public void onItemClick(View v, BaseHolderData data) {
			if (data instanceof AcCtrlSelectTypeHolderData){
			    AcCtrlSelectTypeHolderData selectTypeHolderData = (AcCtrlSelectTypeHolderData) data;
                // Tapping an unselected row makes its pair the selection, and tapping the selected
                // row resets both codes to 0; refreshPageUi then rebuilds every row's mark from
                // the fields.
                if (!selectTypeHolderData.isSelect){
                    brandCode = selectTypeHolderData.brandCode;
                    modeCode = selectTypeHolderData.modeCode;
                }else {
                    brandCode = 0;
                    modeCode = 0;
                }
                refreshPageUi();
            }


		}
	};
}
