/*
 * Lists the light slaves of every gateway, grouped under the gateway's name, so the user can bind
 * them to one remote key, then pushes that binding for each fully checked light. getUpdateListData
 * builds the groups and keeps them in mGroupListData, which the save handler later walks; a light
 * already bound to exactly this remote and key is left out. onCheckStateChanged enables the save
 * button and setEmptyViewVisible hides it when nothing is listed. On save, each checked light's
 * handle goes to McbLightSlave.jniMcbLightRmtSetGroup with mRmtId and mKeyId, and the page ends
 * with RESULT_OK.
 */
package com.galmevo.mcblight.ui.rmt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseGroupCheckListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbLightRemote;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckStateData;
import com.galmevo.view.recyview.data.SimpleCheckStateGroupData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>将遥控按键附加到灯光 Slave 的 Fragment.</p>
 */
public class McbLightRemoteSetFragment extends BaseGroupCheckListFragment {

    /**
     * Bundle keys that showThisPage writes and initField reads back, so both must stay in step.
     */
    private static final String KEY_RMT_ID = "mcb.light.rmt.id";
    private static final String KEY_KEY_ID = "mcb.ligt.key.id";
    private int                 mRmtId;
    private byte                mKeyId;
    private Button              mBtnSave;
    private List<BaseGroupHolderData> mGroupListData;

    /**
     * reqDelete is passed on as the request code, so the caller's onActivityResult sees RESULT_OK
     * under that code after a save.
     */
    public static void showThisPage(BaseFragment fragment, int rmtId, byte keyId, int reqDelete) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_RMT_ID, rmtId);
        bundle.putByte(KEY_KEY_ID, keyId);
        SimpleActivity.startFragmentForResult(fragment, McbLightRemoteSetFragment.class, bundle, reqDelete);
    }

    @Override
    protected void initField() {
        // mExtra carries the bundle built in showThisPage; a missing key reads as 0.
        mRmtId = mExtra.getInt(KEY_RMT_ID);
        mKeyId = mExtra.getByte(KEY_KEY_ID);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mlgt_light_remote_set_fragment);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();

        // The title is the key label followed by the key name, with an out-of-range key id shown
        // under the name at index 0 (see getKeyName).
        setTitle(getStringSafely(R.string.mlgt_rmt_key) + getKeyName(mKeyId));

        mBtnSave = (Button) findViewById(R.id.mlgt_btn_save);
        setOnClickListener(mBtnSave);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (v.getId() == R.id.mlgt_btn_save) {
            // The list has not been built yet, so there is nothing to save.
            if (mGroupListData == null) {
                return;
            }
            // 检查权限等级
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }

            // 遍历选中列表, 依次设置灯光绑定按键
            for (BaseGroupHolderData item : mGroupListData) {
                for (BaseHolderData holder : item.getChildList()) {
                    // Only fully checked children are bound; unchecked or partly checked entries
                    // are skipped.
                    if (((ICheckStateSet) holder).getChecked() != CheckState.ALL_CHECKED) {
                        continue;
                    }
                    // 被选中的设备
                    SimpleCheckStateData stateData = (SimpleCheckStateData) holder;
                    // mOriData holds the boxed slave handle stored by buildLightItems.
                    int slaveHandle = (Integer) stateData.mOriData;
                    McbLightSlave.jniMcbLightRmtSetGroup(slaveHandle, mRmtId, mKeyId);
                }
            }

            // 保存成功的提示
            AlertToast.showSuccessToast(getStringSafely(R.string.mlgt_rmt_set_success));

            // 保存成功后，通知界面更新
            setResult(Activity.RESULT_OK, new Intent());
            // Closing the page right after setting the result lets the caller refresh its own
            // list.
            finish();
        }
    }

    /** 获取所有网关设备 */
    private List<McbGwDev> getAllGwDev() {
        // Collects only the McbGwDev instances from every device known to the shared API factory,
        // keeping the factory's order.
        List<McbGwDev> allGw = new ArrayList<>();
        // 查找所有网关设备
        List<BaseDev> devList = UiShareData.sApiFactory.getDevs();
        for (BaseDev dev : devList) {
            if (dev instanceof McbGwDev) {
                allGw.add((McbGwDev) dev);
            }
        }
        return allGw;
    }

    @Override
    protected List<BaseGroupHolderData> getUpdateListData() {
        List<BaseGroupHolderData> groupList = new ArrayList<>();

        // 遍历所有的网关
        for (McbGwDev gwDev : getAllGwDev()) {
            // 获取网关下所有的 Slave
            List<MacbeeSlave> allSlaves = gwDev.getAllMacbeeSlaves();
            List<McbLightSlave> allLight = new ArrayList<>();
            // 拿到网关下的所有灯光设备
            for (MacbeeSlave slave : allSlaves) {
                if (slave instanceof McbLightSlave) {
                    allLight.add((McbLightSlave) slave);
                }
            }
            // 构建灯光设备
            List<SimpleCheckStateData> childList = buildLightItems(allLight);
            // 如果当前网关列表不包含灯光设备，则不用显示组标题
            if (childList.size() == 0) {
                continue;
            }

            // One group per gateway, titled with the gateway's display name, holding its unbound
            // lights.
            SimpleCheckStateGroupData groupItem = new SimpleCheckStateGroupData();
            groupItem.mTitle = UiUtils.Dev.getDevShowName(gwDev);
            groupItem.setChildList(childList);
            groupList.add(groupItem);
        }

        // Caching the list here is what gives the save handler something to walk; until this runs
        // mGroupListData stays null.
        return mGroupListData = groupList;
    }

    private List<SimpleCheckStateData> buildLightItems(@NonNull List<McbLightSlave> allLight) {
        List<SimpleCheckStateData> childList = new ArrayList<>();
        for (McbLightSlave light : allLight) {
            // Only the first remote entry is taken as the light's current binding; a null or empty
            // array means no binding.
            ClibMcbLightRemote[] remotes = light.getRemotes();

            // 当不存在绑定信息时，直接为 null
            ClibMcbLightRemote lightRmt = null;
            if (remotes != null && remotes.length > 0) {
                lightRmt = remotes[0];
            }
            // 已经绑定的灯光不用显示在设置列表中
            if (lightRmt != null && lightRmt.getRemoteId() == mRmtId && lightRmt.getKeyId() == mKeyId) {
                // Example: with mRmtId 5 and mKeyId 2, a light whose first remote is id 5, key 2
                // is dropped, while one bound to id 5, key 3 still appears.
                continue;
            }
            // 构建待选列表
            SimpleCheckStateData simpleItem = new SimpleCheckStateData();
            simpleItem.mIconRes = light.getRmtListIc(mRmtId);
            simpleItem.mTitle = UiUtils.Dev.getDevShowName(light);
            simpleItem.mOriData = light.getHandle();

            // 当存在绑定遥控时，显示当前绑定遥控和绑定按键信息
            if (lightRmt != null) {
                // Description is the remote name, a space, then the key name, so a light bound
                // elsewhere shows where it is bound now.
                simpleItem.mDesc = getRmtName(lightRmt.getRemoteId())
                        + " " + getKeyName(lightRmt.getKeyId());
            }

            childList.add(simpleItem);
        }

        // 排序
        SimpleCheckStateData.sort(childList);
        return childList;
    }

    @Override
    protected void onCheckStateChanged(List<BaseGroupHolderData> list) {
        boolean hasCheck = false;
        // Checks each group's aggregate state: any group that is not all unchecked, including one
        // only partly checked, enables saving.
        for (BaseGroupHolderData stateData : list) {
            ICheckStateSet state = (ICheckStateSet) stateData;
            if (state.getChecked() != CheckState.ALL_UNCHECKED) {
                hasCheck = true;
                break;
            }
        }
        mBtnSave.setEnabled(hasCheck);
    }

    private String getKeyName(byte keyId) {
        // Clamps ids outside KEY_NAME to index 0; a byte of -1, or any value at or past the array
        // length, returns KEY_NAME[0].
        if (ClibMcbLightRemote.KEY_NAME.length <= keyId || keyId < 0) {
            keyId = 0;
        }
        return ClibMcbLightRemote.KEY_NAME[keyId];
    }

    private String getRmtName(int rmtId) {
        // Uses the stored remote name if there is one, or else the default remote label plus the
        // id formatted by UiUtils.Dev.getFormatNum.
        String name = McbLightRmtDev.getStoreRmtName(rmtId);
        if (SysUtils.Text.isEmpty(name)) {
            name = getStringSafely(R.string.mlgt_rmt_def_name)
                    + UiUtils.Dev.getFormatNum(rmtId);
        }
        return name;
    }

    @Override
    protected void setEmptyViewVisible(boolean show) {
        // The save button is hidden while the empty view is shown, because there is nothing to
        // select.
        super.setEmptyViewVisible(show);
        // 空内容时隐藏保存按钮
        mBtnSave.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

}
