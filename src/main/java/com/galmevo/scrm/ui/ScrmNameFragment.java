/*
 * Final step of binding rules to one key and naming it, showing a single text field prefilled with
 * the key's current or default name. The key id and rule ids come from the page extras. On
 * confirm, an admin goes through LnkgRuleBindInfo.checkBindRuleDialog. Its callback binds the rule
 * ids to the key and renames it only if the name changed, showing a toast on either failure. It
 * then closes the rule chooser and key selection pages and this page.
 */
package com.galmevo.scrm.ui;

import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.lnkg.ui.CmtyLnkgRuleChoseFragment;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scrm.R;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

/**
 * Desc : 无线双色按键-命名页面
 *
 */
public class ScrmNameFragment extends BaseSingleEditFragment {

    /**
     * others
     */
    private ScrmSlave mSlave;
    /**
     * Key id from extra "k.ui_type.single" (0 when absent); initDatas and initView use it to read
     * and prefill the name.
     */
    private byte mKeyId;
    /**
     * Name at page open, used for the prefill and for the changed-name check on confirm.
     */
    private String mKeyOldName;
    /**
     * Rule ids from extra "k.rule.list"; Bundle.getIntegerArrayList yields null when the extra is
     * absent.
     */
    private ArrayList<Integer> mRuleIdList;

    @Override
    protected void initField() {
        super.initField();

        mKeyId = mExtra.getByte("k.ui_type.single", (byte) 0);
        mRuleIdList = mExtra.getIntegerArrayList("k.rule.list");
    }

    @Override
    protected boolean initDatas() {
        ScrmSlave slave = (ScrmSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            mSlave = slave;
            mKeyOldName = mSlave.getKeyName(mKeyId);
        }

        return mSlave != null ? true : false;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.bsvw_comm_rename));
        mButton.setText(R.string.common_complete);

        mClearableLinedEditText.setShowLenLimit(true);
        mClearableLinedEditText.setAlwaysShowCrossDel(true);
        // Input is capped at 18 characters with the length shown.
        mClearableLinedEditText.setMaxLength(18, true);

        // An empty stored name falls back to the slave's default name for this key id.
        if (!TextUtils.isEmpty(mKeyOldName)) {
            mClearableLinedEditText.setInputText(mKeyOldName);
        }else {
            mClearableLinedEditText.setInputText(ScrmSlave.getDefaultKeyName(mKeyId));
        }
    }

    @Override
    public void onClickOk(final String name) {
        if (mSlave == null) {
            return;
        }

        // Without admin level nothing is bound or renamed.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        final long masterSn;
        McbGwDev master = mSlave.getMaster();
        if (master != null) {
            masterSn = master.getSn();
        } else {
            // With no gateway the master serial is 0, as on the control page.
            masterSn = 0;
        }
        final long slaveSn = mSlave.getSn();

        LnkgRuleBindInfo.checkBindRuleDialog(this, masterSn, slaveSn, mKeyId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed bind shows a toast, but the rename and page closing still run.
                if (0 != LnkgRuleBindInfo.bindRule(masterSn, slaveSn, mKeyId, mRuleIdList)) {
                    AlertToast.showShortAlert(ScrmNameFragment.this, BaseFragment.getStringSafely(R.string.lnkg_bind_rule_failed));
                }

                // setKeyName is called only when the text differs from the name read at page open.
                if (0 != SysUtils.Text.compareTo(mKeyOldName, name)) {
                    int ret = mSlave.setKeyName(mKeyId, name);
                    if (0 != ret) {
                        AlertToast.showShortAlert(ScrmNameFragment.this, BaseFragment.getStringSafely(R.string.lnkg_rename_failed));
                    }
                }

                // Pages are closed by class name, so the whole key-naming flow is left in one
                // step.
                ActivityManager.getInstance().finishSingleFragmentActivity(CmtyLnkgRuleChoseFragment.class.getName());
                ActivityManager.getInstance().finishSingleFragmentActivity(ScrmSelectKeyFragment.class.getName());
                finish();
            }
        });
    }
}
