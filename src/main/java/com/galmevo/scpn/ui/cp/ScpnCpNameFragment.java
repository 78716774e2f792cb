/*
 * Single-line edit page that renames one key of a scene panel slave and binds linkage rules to
 * that key. initField reads the key id and the rule id list from the extras. initDatas looks up
 * the slave and caches the key's current name, and initView prefills the editor with that name or
 * a default. Confirming requires admin permission and goes through a bind-rule dialog. Its confirm
 * callback binds the rules, renames the key if the text changed, and closes the related pages.
 */
package com.galmevo.scpn.ui.cp;

import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.lnkg.ui.CmtyLnkgRuleChoseFragment;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

public class ScpnCpNameFragment extends BaseSingleEditFragment {

    private ScpnCpSlave mSlave;
    private byte mKeyId;
    private String mKeyOldName;
    /** 匹配的规则id */
    private ArrayList<Integer> mRuleIdList;

    @Override
    protected void initField() {
        super.initField();
        // Key id 0 is the fallback when the extra is missing.
        mKeyId = mExtra.getByte("k.ui_type.single", (byte) 0);
        mRuleIdList = mExtra.getIntegerArrayList("k.rule.list");
    }

    @Override
    protected boolean initDatas() {
        final ScpnCpSlave dev = (ScpnCpSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null) {
            mSlave = dev;
            mKeyOldName = mSlave.getKeyName(mKeyId);
            return true;
        }
        // When the lookup fails, the page still initializes if a slave was kept from an earlier
        // call; otherwise it returns false.
        return mSlave != null ? true : false;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.bsvw_comm_rename));
        mButton.setText(R.string.common_complete);
        mClearableLinedEditText.setShowLenLimit(true);
        mClearableLinedEditText.setAlwaysShowCrossDel(true);
        // 要求最大长度 18
        mClearableLinedEditText.setMaxLength(18, true);
        // An empty or null stored name falls back to ScpnCpSlave.getDefaultKeyName for this key
        // id.
        if (!TextUtils.isEmpty(mKeyOldName)) {
            mClearableLinedEditText.setInputText(mKeyOldName);
        } else {
            mClearableLinedEditText.setInputText(ScpnCpSlave.getDefaultKeyName(mKeyId));
        }
    }

    @Override
    public void onClickOk(final String name) {
        if (mSlave == null) {
            return;
        }

        // Without admin rights the tap is ignored with no message.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        // A slave with no master is bound under master serial 0.
        final long masterSn;
        McbGwDev master = mSlave.getMaster();
        if (master != null) {
            masterSn = master.getSn();
        } else {
            masterSn = 0;
        }
        final long key = mSlave.getSn();

            LnkgRuleBindInfo.checkBindRuleDialog(ScpnCpNameFragment.this, masterSn, key, mKeyId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failed bind only shows a toast, and the rename still runs.
                    if (LnkgRuleBindInfo.bindRule(masterSn, key, mKeyId, mRuleIdList) != 0) {
                        AlertToast.showShortAlert(ScpnCpNameFragment.this, getStringSafely(R.string.lnkg_bind_rule_failed));
                    }

                    // The device is written only when the name differs from the one loaded in
                    // initDatas.
                    if (SysUtils.Text.compareTo(mKeyOldName, name) != 0) {
                        if (mSlave.setKeyName(mKeyId, name) != 0) {
                            AlertToast.showShortAlert(ScpnCpNameFragment.this, getStringSafely(R.string.lnkg_rename_failed));
                        }
                    }
                    // Closes the rule chooser and key selection pages along with this one, so the
                    // user leaves the whole flow at once.
                    ActivityManager.getInstance().finishSingleFragmentActivity(CmtyLnkgRuleChoseFragment.class.getName());
                    ActivityManager.getInstance().finishSingleFragmentActivity(ScpnCpSelectKeyFragment.class.getName());
                    finish();
                }
            });


    }
}
