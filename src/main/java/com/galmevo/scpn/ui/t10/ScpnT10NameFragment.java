/*
 * Edit page reached from the key-binding flow. It reads the key id and the chosen rule ids from
 * its extras and prefills the name field with the saved name, or the default name if none is
 * saved. On OK, for admins and once checkBindRuleDialog lets it proceed, it binds the rules and
 * renames the key if the name changed, showing a toast for each failure. It then closes the
 * chooser pages, both edit-key pages and itself.
 */
package com.galmevo.scpn.ui.t10;

import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.lnkg.ui.CmtyLnkgRuleChoseFragment;
import com.galmevo.lnkg.ui.scene.CmtySceneChoseFragment;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

public class ScpnT10NameFragment extends BaseSingleEditFragment {
    private ScpnT10Slave mSlave;
    private String mKeyOldName;
    private byte mKeyId;
    private ArrayList<Integer> mRuleIdList;

    @Override
    protected void initField() {
        super.initField();

        // The key id defaults to 0 when absent; the rule list may be null.
        mKeyId = mExtra.getByte("k.ui_type.single", (byte) 0);
        mRuleIdList = mExtra.getIntegerArrayList("k.rule.list");
    }

    @Override
    protected boolean initDatas() {

        ScpnT10Slave slave = (ScpnT10Slave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            mSlave = slave;

            mKeyOldName = mSlave.getKeyName(mKeyId);

            return true;
        }

        // Reached only when the lookup returned null, so this is false unless an earlier call
        // already set mSlave.
        return mSlave != null;
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle(getStringSafely(R.string.bsvw_comm_rename));
        mButton.setText(R.string.common_complete);

        mClearableLinedEditText.setShowLenLimit(true);
        mClearableLinedEditText.setAlwaysShowCrossDel(true);
        // The name is limited to 18 characters here.
        mClearableLinedEditText.setMaxLength(18, true);
        // Prefills the saved name, or the default name for this key when no name has been saved.
        if (!TextUtils.isEmpty(mKeyOldName)) {
            mClearableLinedEditText.setInputText(mKeyOldName);
        } else {
            mClearableLinedEditText.setInputText(mSlave.getLocalDefaultKeyName(mKeyId));
        }
    }

    @Override
    public void onClickOk(final String name) {
        if (null == mSlave) {
            return;
        }

        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        long masterSn = 0;
        McbGwDev master = mSlave.getMaster();
        if (master != null) {
            masterSn = master.getSn();
        }
        final long masterSnTemp = masterSn;
        final long slaveSn = mSlave.getSn();
        LnkgRuleBindInfo.checkBindRuleDialog(this, masterSnTemp, slaveSn, mKeyId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binds the chosen rule list; a non-zero result shows a failure toast, but the
                // rename below still runs.
                if (0 != LnkgRuleBindInfo.bindRule(masterSnTemp, slaveSn, mKeyId, mRuleIdList)) {
                    AlertToast.showShortAlert(ScpnT10NameFragment.this, getStringSafely(R.string.lnkg_bind_rule_failed));
                }

                // The name is written only when it differs from the old one, and a non-zero result
                // shows a failure toast.
                if (0 != SysUtils.Text.compareTo(mKeyOldName, name) && 0 != mSlave.setKeyName(mKeyId, name)) {
                    AlertToast.showShortAlert(ScpnT10NameFragment.this, getStringSafely(R.string.lnkg_rename_failed));
                }
                // Closes the chooser pages and both edit-key pages before finishing, so the user
                // returns past the whole flow.
                ActivityManager.getInstance().finishSingleFragmentActivity(CmtyLnkgRuleChoseFragment.class.getName());
                ActivityManager.getInstance().finishSingleFragmentActivity(CmtySceneChoseFragment.class.getName());
                ActivityManager.getInstance().finishSingleFragmentActivity(ScpnT10EditKeyFragment.class.getName());
                ActivityManager.getInstance().finishSingleFragmentActivity(ScpnT10EditKeyNewFragment.class.getName());
                finish();
            }
        });
    }
}
