/*
 * Last step for creating a group or renaming one. It shows a single text field of up to 32
 * characters, and on OK it sends name, type, id and member serials to the gateway with
 * jniMcbGroupSet, closing the task when the result is 0. In create mode (id 0) the serials come
 * from GroupCreateListFragment through the Bundle. In edit mode the group must exist, and its
 * current members are reused when no serials were passed.
 */
package com.galmevo.mcblight.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.dev.McbGroupDev;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class GroupCreateNameFragment extends BaseSingleEditFragment {
    private static final String KEY_GW_GROUP_ID = "gw.group.id";
    private static final String KEY_GW_GROUP_SN = "gw.group.sn";

    private McbGwDev mMcbGwDev;
    private byte mGroupId;
    private long[] mSns;
    private McbGroupDev mGroupDev;
    private ClibMcbGwGroup mGwGroup;

    /**
     * Refuses to open for a new group without serials. With a nonzero id, a null or empty list is
     * allowed because initDatas fills it from the group.
     */
    static void showThisPage(@NonNull BaseFragment fragment, int gwHandle,
                             byte groupId, long[] snList) {
        if (groupId == 0 && (snList == null || snList.length == 0)) {
            Log.Fragment.e("GroupCreateNameFragment cannot create empty group!");
            return;
        }

        SimpleActivity.startFragmentInSameTask(fragment,
                GroupCreateNameFragment.class,
                getExtraDataBundle(gwHandle, groupId, snList));
    }

    public static void showThisPage(@NonNull Context context, int gwHandle,
                             byte groupId, long[] snList) {
        if (groupId == 0 && (snList == null || snList.length == 0)) {
            Log.Fragment.e("GroupCreateNameFragment cannot create empty group!");
            return;
        }

        SimpleActivity.startFragment(context,
                GroupCreateNameFragment.class,
                getExtraDataBundle(gwHandle, groupId, snList));
    }

    /**
     * The handle goes under "bf.k.handle", the id and serials under this class's keys.
     */
    private static Bundle getExtraDataBundle(int gwHandle,
                                             byte groupId, long[] snList) {
        Bundle data = new Bundle();
        data.putInt("bf.k.handle", gwHandle);
        data.putByte(KEY_GW_GROUP_ID, groupId);
        data.putLongArray(KEY_GW_GROUP_SN, snList);
        return data;
    }

    @Override
    protected void initField() {
        super.initField();
        // A missing id reads as 0, so the page runs in create mode.
        mGroupId = mExtra.getByte(KEY_GW_GROUP_ID);
        mSns = mExtra.getLongArray(KEY_GW_GROUP_SN);
        setTitle(mGroupId == 0 ? R.string.mlgt_group_set_name : R.string.mlgt_group_modify_name);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (!(dev instanceof McbGwDev)) {
            return false;
        }

        mMcbGwDev = (McbGwDev) dev;
        // Edit mode fails setup if either the group or its group info is missing.
        if (mGroupId != 0) {
            mGroupDev = mMcbGwDev.getGroup(mGroupId);
            if (mGroupDev == null) {
                return false;
            }
            mGwGroup = mGroupDev.getMcbGwGroup();
            if (mGwGroup == null) {
                return false;
            }
            // Passed-in serials take priority; only an absent or empty list falls back to the
            // group's current members.
            if (mSns == null || mSns.length == 0) {
                mSns = mGwGroup.getSlaveSn();
            }
        }

        // In create mode this is true whenever the gateway resolved, since showThisPage already
        // rejected an empty serial list.
        return mMcbGwDev != null && (mGroupId == 0 || (mSns != null && mSns.length > 0));
    }

    @Override
    protected void initView() {
        super.initView();
        mClearableLinedEditText.setMaxLength(32);
        mClearableLinedEditText.setHint(R.string.mlgt_group_input_name);
        // The existing name is filled in only when editing.
        if (mGwGroup != null) {
            mClearableLinedEditText.setInputText(mGwGroup.getName());
        }
    }

    @Override
    public void onClickOk(String editText) {
        // Empty input is ignored and the page stays open.
        if (SysUtils.Text.isEmpty(editText)) {
            return;
        }

        // An unchanged name and member list closes the task without sending anything.
        if (mGroupDev != null && editText.equals(mGroupDev.getNickName())
                && SysUtils.Arrays.compareLongArray(mGwGroup.getSlaveSn(), mSns)) {
            // Reaching this line means mGwGroup was set, because initDatas fails when a group
            // exists without group info.
            finishTask();
            return;
        }

        // For a new group the id sent is 0, and the serials are those passed in or reused from the
        // group.
        ClibMcbGwGroup clibMcbGwGroup = new ClibMcbGwGroup();
        clibMcbGwGroup.setName(editText);
        clibMcbGwGroup.setType((byte) 1);
        clibMcbGwGroup.setId(mGroupId);
        clibMcbGwGroup.setSlaveSn(mSns);

        int result = McbGwDev.jniMcbGroupSet(getHandle(), JniUtil.toJniClassName(ClibMcbGwGroup.class), clibMcbGwGroup);
        // On success the whole task closes. On failure the code is logged, an alert shows, and the
        // page stays open so OK can be pressed again.
        if (result == 0) {
            finishTask();
        } else {
            Log.Fragment.i("group set failed, ret=" + result);
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        }
    }
}
