package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleInputData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置服务器地址
 */
public class McbGwServerAddrFragment extends BaseListFragment {

    private McbGwDev                                mMcbGwDev       = null;

    // 正确格式字符
    private static final String                     DIGITS_IP       = "0123456789.";
    // 服务器地址
    private String                                  mServerAddr     = "0.0.0.0";
    // 编辑时服务器地址
    private String                                  mEditServerAddr;
    // 是否自定义地址
    private boolean                                 mCustomAddress  = false;

    /**
     * Puts the show-title flag and the device handle into the arguments, then opens this page in a
     * SimpleActivity.
     */
    public static void showThisPage(BaseFragment baseFragment, int handle) {
        Bundle data = new Bundle();
        data.putBoolean("bf.k.st", true);
        data.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(baseFragment.getContext(), McbGwServerAddrFragment.class, data);
    }

    @Override
    protected void initField() {
        if(mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_server_address));
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if(baseDev instanceof McbGwDev){
            mMcbGwDev = (McbGwDev) baseDev;
            DevStateInfo stateInfo = mMcbGwDev.getStateInfo();
            if(stateInfo != null) {
                ClibDevStatNetwork networkState = stateInfo.getNetworkState();
                if(networkState != null) {
                    mServerAddr = networkState.getServerDoName();
                    mServerAddr = SysUtils.Format.checkIpValid(mServerAddr) ? mServerAddr : "0.0.0.0";
                }
            }
        }
        // The checkbox starts checked only for a valid, non-zero address that differs from the
        // provider's default address.
        mCustomAddress = !isDefaultAddress(mServerAddr);
        mEditServerAddr = mServerAddr;
        return mMcbGwDev != null;
    }

    /**
     * 判断当前服务器是不是默认服务器或者是不合法地址
     */
    private boolean isDefaultAddress(String serverAddr) {
        String defSever = UiShareData.sPrivProvider.getDefaultSeverAddress();
        if(!SysUtils.Text.isEmpty(defSever) && defSever.equals(serverAddr)) {
            return true;
        }
        if("0.0.0.0".equals(serverAddr)) {
            return true;
        }
        return !SysUtils.Format.checkIpValid(serverAddr);
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public boolean onBackPressed() {
        // 输入无效时提示，非默认地址时下发服务器地址
        if(!checkInputValid()) {
            showIpInvalidDialog();
            return true;
        }
        if(!"0.0.0.0".equals(mEditServerAddr)) {
            // The return code is only logged; the page closes whether or not the call succeeds.
            int ret = mMcbGwDev.ctrlDomainName(mEditServerAddr);
            Log.Tools.i("ctrl domain name = %s , ret = %d.", mEditServerAddr, ret);
        }
        return super.onBackPressed();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> datas = new ArrayList<>();
        {
            SimpleTextData data = new SimpleTextData();
            data.title = ThemeManager.getString(R.string.mbgw_set_address);
            data.mTextGravity = Gravity.BOTTOM;
            datas.add(data);
        }

        {
            SimpleCheckData data = new SimpleCheckData();
            data.checked = mCustomAddress;
            data.title = ThemeManager.getString(R.string.mbgw_custom_address);
            data.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click from a view that is not a CheckBox counts as unchecked. Refreshing
                    // rebuilds the rows so the input row appears or disappears.
                    mCustomAddress = v instanceof CheckBox && ((CheckBox) v).isChecked();
                    if(!mCustomAddress) {
                        mEditServerAddr = "0.0.0.0";
                    }
                    refreshPageUi();
                }
            };
            datas.add(data);
        }

        if(mCustomAddress) {
            SimpleInputData data = new SimpleInputData();
            data.title = ThemeManager.getString(R.string.mbgw_device_server);
            // A default, zero or invalid address is shown only as a hint, which leaves the field
            // empty. A real custom address is prefilled as editable content.
            if(isDefaultAddress(mEditServerAddr)) {
                data.hint = mEditServerAddr;
            } else {
                data.content = mEditServerAddr;
            }
            // Only digits and dots can be typed, so host names cannot be entered; the full format
            // is still checked by checkInputValid on back.
            data.inputDigits = DIGITS_IP;
            data.inputListener = new SimpleInputData.OnSimpleInputListener() {
                @Override
                public void onText(String beforeText, String turnText) {
                    // Only stores the text and does not refresh, so typing does not rebuild the
                    // list.
                    mEditServerAddr = turnText;
                }
            };
            datas.add(data);
        }

        updateListDatas(datas);
    }

    /**
     * 检查输入的服务器地址是否有效
     */
    private boolean checkInputValid() {
        return "0.0.0.0".equals(mEditServerAddr) ||
                SysUtils.Format.checkIpValid(mEditServerAddr);
    }

    /**
     * 显示一个错误的IP地址警告对话框
     */
    private void showIpInvalidDialog() {
        final MsgDialogFragment msgDialogFragment = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.mbgw_error_address_desc),
                0);
        msgDialogFragment.setTitle(ThemeManager.getString(R.string.mbgw_error_address));
        // "Exit" closes the page without sending the address, discarding the edit.
        msgDialogFragment.setNegativeMsg(R.string.bsvw_comm_exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialogFragment.dismiss();
                finish();
            }
        });
        msgDialogFragment.setPositiveTextColorRid(R.color.comm_main);
        // "Modify" only dismisses the dialog, so the user stays on the page to correct the input.
        msgDialogFragment.setPositiveMsg(R.string.bsvw_comm_modify, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialogFragment.dismiss();
            }
        });
        msgDialogFragment.setCancelable(true);
        msgDialogFragment.setTouchCancelEnable(true);
        msgDialogFragment.show(this);
    }
}
