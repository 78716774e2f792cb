/*
 * Shows the device found by the remote search, with its icon, display name and formatted serial,
 * and lets the user rename it or search again. mHandle is the found device's handle. KEY_GW_HANDLE
 * carries the gateway handle, which is used only to reopen McbGwSearchDevFragment. A rename goes
 * through a dialog whose confirm callback checks ADMIN permission and a non-empty name before
 * calling modifyDevName.
 */
package com.galmevo.mcbgw.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbGwSearchResultFragment extends BaseFragment {
    private static final String KEY_GW_HANDLE = "k.gw.handle";

    private ImageView mImgVIcon;
    private TextView mTxtDevName;
    private TextView mTxtDevSn;
    private Button mBtnReSearch;
    private ImageView mImgVEdit;

    private BaseDev mSearchDev;
    private int mGwHandle;

    /**
     * subHandle becomes this page's own handle, and gwHandle is kept separately for a re-search.
     */
    public static void showThisPage(Context context, int gwHandle, int subHandle) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.handle", subHandle);
        args.putInt(KEY_GW_HANDLE, gwHandle);
        SimpleActivity.startFragment(context, McbGwSearchResultFragment.class, args);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_srd_search_page_title));
        // Bundle.getInt gives 0 if the key is absent.
        mGwHandle = mExtra.getInt(KEY_GW_HANDLE);

    }

    @Override
    protected boolean initDatas() {
        // A handle with no device makes initDatas return false.
        mSearchDev = UiShareData.sApiFactory.getDev(mHandle);
        return mSearchDev != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_search_dev_result);
    }

    @Override
    protected void initView() {
        mImgVIcon = (ImageView) findViewById(R.id.imgv_dev_icon);
        mTxtDevName = (TextView) findViewById(R.id.txt_dev_name);
        mTxtDevSn = (TextView) findViewById(R.id.txt_dev_sn);
        mBtnReSearch = (Button) findViewById(R.id.btn_dev_research);
        mImgVEdit = (ImageView) findViewById(R.id.imgv_dev_edit);
        setOnClickListener(mBtnReSearch, mImgVEdit);

        mRootView.setBackgroundDrawable(BsvwThemeProvider.getProvider().getGradientMainDrawable());
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // mSearchDev is dereferenced without a check, so this relies on initDatas having
        // succeeded.
        mTxtDevName.setText(UiUtils.Dev.getDevShowName(mSearchDev));
        mTxtDevSn.setText(ThemeManager.getString(R.string.mbgw_srd_dev_sn_format,
                BsLogicUtils.Business.formatSn(mSearchDev.getSn())));
        // The icon resource id comes from the device itself.
        mImgVIcon.setImageResource(mSearchDev.getIconRid());
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (v == mBtnReSearch) {
            // 再次搜索
            McbGwSearchDevFragment.showThisPage(this, mGwHandle);
            finish();
            return;
        } else if (v == mImgVEdit) {
            // The dialog is pre-filled with the current nickname, or left empty when the device
            // has none.
            DialogFactory.showModifyNameDialog(this,
                    mSearchDev.hasNickName() ? mSearchDev.getNickName() : "",
                    ThemeManager.getString(com.galmevo.base.R.string.bsvw_name_desc),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Permission is checked when the user confirms. Without ADMIN the
                            // dialog's result is dropped and nothing changes.
                            if(! PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                                return;
                            }
                            // The dialog hands the entered name over in the clicked view's tag.
                            String name = (String) view.getTag();
                            if (SysUtils.Text.isEmpty(name)) {
                                AlertToast.showAlert(McbGwSearchResultFragment.this,
                                        ThemeManager.getString(R.string.bsvw_name_not_empty));
                                return;
                            }

                            // A return of 0 means success. Only then is the label updated
                            // directly, without a full refreshPageUi.
                            int ret = mSearchDev.modifyDevName(name);
                            if (ret == 0) {
                                mTxtDevName.setText(name);
                            } else {
                                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                            }
                        }
                    });
        }
    }
}
