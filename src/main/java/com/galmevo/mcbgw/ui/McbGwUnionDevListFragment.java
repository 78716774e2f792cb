/*
 * Lists the gateway's online sub-devices that support union control, so the user can choose
 * devices for one union rule. initDatas locates the rule whose id came in the arguments.
 * refreshPageUi builds one row per eligible slave into tempList, passing the rule's existing entry
 * for that device by serial number. The save button then rebuilds the rule's device array from the
 * rows' extra objects and sends it with ctrlModifyUnionRule. Kit events are listened for only
 * between resume and pause.
 */
package com.galmevo.mcbgw.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.mcbgw.data.ClibUnionCtrlInfo;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.dev.McbUnionInterface;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网关联动设备列表页面
 */
public class McbGwUnionDevListFragment extends BaseListFragment implements KitEventHandler {
    // 网关设备
    private McbGwDev mMcbGwDev;
    /**联动相关*/
    // 联动信息 提取使用 可能为空
    private ClibUnionCtrlInfo mUnionInfo;
    // 当前联动规则
    private ClibUnionCtrlRule mUnionRule;
    // 联动id
    private byte mCombineId;

    /**
     * Holds the rows currently shown. The save button reads it again, so it must match what
     * updateListDatas last received.
     */
    private List<BaseHolderData> tempList = new ArrayList<>();

    public static void showThisPage(Context context, int handle, byte id) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putByte(McbGwUnionEditFragment.KEY_UNION_ID, id);
        SimpleActivity.startFragment(context, McbGwUnionDevListFragment.class, args);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_union_dev_list);
    }

    @Override
    protected void initField() {
        // 初始化联动id
        mCombineId = mExtra.getByte(McbGwUnionEditFragment.KEY_UNION_ID, (byte) 0);
        setTitle(getString(R.string.bsvw_comm_add_device));
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    private void refreshTitleButton() {
        mCtrlBarHelper.clearRightAdded();
        // Save appears only when at least one eligible device is listed.
        if (tempList.size() > 0) {
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rule's device list is replaced by the rows' ClibUnionCtrlDev objects.
                    // Devices that are not listed, such as offline ones, are left out of the saved
                    // rule.
                    List<ClibUnionCtrlDev> tempDevList = new ArrayList();
                    for (BaseHolderData holderData : tempList) {
                        if (holderData.extraObj instanceof ClibUnionCtrlDev) {
                            tempDevList.add(((ClibUnionCtrlDev) holderData.extraObj));
                        }
                    }
                    mUnionRule.mDevs = SysUtils.Arrays.toArray(tempDevList);

                    // A non-zero result keeps the page open with a failure toast; only 0 closes
                    // it.
                    if (mMcbGwDev.ctrlModifyUnionRule(mUnionRule) != 0) {
                        AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
                    } else {
                        finish();
                    }
                }
            });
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

            // If several rules share the id, the last one wins. When none matches, mUnionRule
            // stays null and the page fails.
            if (mUnionInfo.mRules != null && mUnionInfo.mRules.length > 0) {
                for (ClibUnionCtrlRule rule : mUnionInfo.mRules) {
                    if (rule.mId == mCombineId) {
                        mUnionRule = rule;
                    }
                }
            }
        }
        return mUnionInfo != null && mUnionRule != null;
    }

    @Override
    public void refreshPageUi() {
        // Cleared first because the list is reused on every refresh, so rows would otherwise
        // accumulate.
        tempList.clear();

        for (int i = 0; i < mMcbGwDev.getAllMacbeeSlaves().size(); i++) {
            MacbeeSlave macbeeDev = (MacbeeSlave) mMcbGwDev.getAllMacbeeSlaves().get(i);
            // Skips null slaves, slaves without McbUnionInterface, and offline slaves.
            if (macbeeDev == null || !(macbeeDev instanceof McbUnionInterface) || !macbeeDev.isOnline()) {
                continue;
            }
            // null when the rule does not yet contain this device; the row is still built from it.
            ClibUnionCtrlDev relativeDevInfo = getUnionDevBySn(macbeeDev.getSn());
            tempList.add(((McbUnionInterface) macbeeDev).getMcbUnionHolderData(relativeDevInfo));
        }

        updateListDatas(tempList);
        refreshTitleButton();
    }

    private ClibUnionCtrlDev getUnionDevBySn(long devSn) {
        // A rule without devices yields null for every serial number.
        if (mUnionRule.mDevs == null || mUnionRule.mDevs.length <= 0) {
            return null;
        }

        // Returns the first entry with a matching serial number and skips null slots.
        for (ClibUnionCtrlDev each : mUnionRule.mDevs) {
            if (each == null) {
                continue;
            }
            if (each.mDevSn == devSn) {
                return each;
            }
        }
        return null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Asks the device for the slaves' upgrade state each time the page resumes and logs the
        // mapped result.
        int ret = KitRs.clibRsMap(McbGwDev.jniQuerySlaveUpgrade(mHandle));
        Log.Tools.i("control query slave upgrade state,ret = %d.", ret);
        // 监听子设备操作失败事件
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1403);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering on pause stops the event callback from reaching a page that is not
        // visible.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int extra) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, extra);
        // initDatas is re-run to reload the device and rule before an event is handled; events for
        // handles the gateway does not care about are ignored.
        if (!initDatas() || !mMcbGwDev.isCareHandle(handle)) {
            return;
        }
        switch (eventId) {
            case 1403 :
                // 子设备操作失败
                AlertToast.showAlert(this, getString(R.string.bsvw_comm_fail));
                break;
            default :break;
        }
    }
}
