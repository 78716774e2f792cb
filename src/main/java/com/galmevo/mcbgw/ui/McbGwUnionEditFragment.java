/*
 * Lets the user name a union rule, either creating a new rule or renaming an existing one. The
 * union id in the arguments selects the mode: 0 means create, any other value means modify.
 * initDatas loads the matching rule in modify mode only. onClickOk validates the typed name,
 * writes it into the rule and sends it with ctrlModifyUnionRule. In create mode, rule control
 * event 1730 also shows a success toast and closes the page.
 */
package com.galmevo.mcbgw.ui;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibUnionCtrlInfo;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

/**
 * 联动新建及改名页面
 */
public class McbGwUnionEditFragment extends BaseSingleEditFragment implements KitEventHandler {
    private byte mCombinId;
    private McbGwDev mMcbGwDev;
    private String mName;
    // 联动信息
    private ClibUnionCtrlInfo mUnionInfo;
    private ClibUnionCtrlRule mUnionRule;
    // 是否是修改
    private boolean isModify = false;

    /**
     * The same key is used by McbGwUnionDevListFragment to pass the rule id.
     */
    public static String KEY_UNION_ID = "rf.gw.union.id";

    public static void showThisPage(Context context, int handle, byte id) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte(KEY_UNION_ID, id);
        SimpleActivity.startFragment(context, McbGwUnionEditFragment.class, bundle);
    }

    @Override
    protected void initField() {
        super.initField();
        mCombinId = mExtra.getByte(KEY_UNION_ID, (byte) 0);
        // Example: an id of 0 opens the page with the "new union" title; an id of 3 opens it with
        // the "modify name" title and looks up rule 3.
        if (mCombinId == 0) {
            // 传过来的是0，代表是编辑新联动页面
            isModify = false;
        } else {
            // 传过来的不是0，代表是修改方案，需要编辑联动规则
            isModify = true;
        }

        initTitle();
    }

    @Override
    protected void initView() {
        super.initView();
        // The name is limited to 16 characters, and the remaining length is shown.
        mClearableLinedEditText.setMaxLength(16);
        mClearableLinedEditText.setShowLenLimit(true);
        // An existing rule's name is prefilled; otherwise the default new-union name is put in as
        // input text, not as a hint.
        if (mUnionRule != null) {
            mClearableLinedEditText.getInputEditView().setText(mUnionRule.mName);
        } else {
            mClearableLinedEditText.setInputText(getStringSafely(R.string.mbgw_new_union_name_hint));
        }
    }

    private void initTitle() {
        if (isModify) {
            setTitle(getString(R.string.bsvw_modify_name));
        } else {
            setTitle(getString(R.string.mbgw_new_union_title));
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if(!(baseDev instanceof McbGwDev)) {
            return false;
        }
        mMcbGwDev = (McbGwDev) baseDev;
        // 获取设备信息
        McbGwInfo mcbGwInfo = mMcbGwDev.getMcbGwInfo();
        if (mcbGwInfo != null && mcbGwInfo.mUnionCtrl != null) {
            mUnionInfo = mcbGwInfo.mUnionCtrl;
            // If several rules share the id, the last one wins. If none matches in modify mode,
            // mUnionRule stays null and saving creates a new rule.
            if (isModify && mUnionInfo.mRules != null && mUnionInfo.mRules.length > 0) {
                for (ClibUnionCtrlRule rule : mUnionInfo.mRules) {
                    if (rule.mId == mCombinId) {
                        mUnionRule = rule;
                    }
                }
            }
        }
        // The page opens without a rule, because create mode needs none.
        return mUnionInfo != null;
    }

    @Override
    public void onClickOk(String inputText) {
        // 获取编辑框中的信息
        mName = mClearableLinedEditText.getInputText();
        if (mName == null || mName.isEmpty()) {
            AlertToast.showAlert(this, getString(R.string.bsvw_name_not_empty));
            return;
        }
        if (mUnionRule != null) {
            // Renaming to the current name is rejected before anything is sent to the device.
            if (mName.equals(mUnionRule.mName)) {
                // 修改联动传递的名称与原名称相同
                AlertToast.showAlert(getString(R.string.mbgw_union_name_no_modify));
                return;
            }
        } else {
            // 规则为null，新建联动
            mUnionRule = new ClibUnionCtrlRule();
        }

        // mUnionRule is the same object as the entry in mUnionInfo.mRules, so the old name is
        // restored on failure to keep the cached rule unchanged.
        String oldName = mUnionRule.mName;
        mUnionRule.mName = mName;
        if (mMcbGwDev.ctrlModifyUnionRule(mUnionRule) != 0) {
            mUnionRule.mName = oldName;
            AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
        } else {
            // Success closes the page in both modes without waiting for event 1730.
            finish();
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        int ret = KitRs.clibRsMap(McbGwDev.jniQuerySlaveUpgrade(mHandle));
        Log.Tools.i("control query slave upgrade state,ret = %d.", ret);
        // 监听联动规则控制事件
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1730);

        // 监听子设备操作失败事件
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1403);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int extra) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, extra);
        if (!initDatas() || !mMcbGwDev.isCareHandle(handle)) {
            return;
        }
        switch (eventId) {
            case 1730 :
                // In modify mode the rule control event is ignored; only create mode shows the
                // success toast and closes the page.
                if (!isModify) {
                    // 新建联动
                    AlertToast.showAlert(getString(R.string.mbgw_new_union_success));
                    finish();
                }
                break;
            case 1403 :
                // 子设备操作失败
                AlertToast.showAlert(this, getString(R.string.bsvw_comm_fail));
                break;
            default :
                break;
        }
    }
}
