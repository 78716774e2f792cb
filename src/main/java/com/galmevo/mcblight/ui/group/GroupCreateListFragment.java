/*
 * Lets the user pick which authorized light slaves of a gateway belong to a group. A group id of 0
 * means create: the right button reads "next" and hands the checked serials to
 * GroupCreateNameFragment. A nonzero id means edit: current members are prechecked, and the button
 * writes the new member list to the gateway through jniMcbGroupSet. The gateway handle and group
 * id arrive in the Bundle built by showThisPage. initField reads the id, initDatas resolves the
 * gateway, group and light list, and refreshPageUi builds the sorted rows into mListData, which
 * the button handler reads.
 */
package com.galmevo.mcblight.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGroupDev;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleCheckStateData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupCreateListFragment extends BaseListFragment {
    private static final String KEY_GW_GROUP_LIST_ID = "gw.group.list.id";

    private byte mGroupId;
    private McbGwDev mMcbGwDev;
    private List<McbLightSlave> mAllLightList;
    private List<SimpleCheckStateData> mListData;
    private McbGroupDev mGroupDev;

    /**
     * Online rows sort before offline ones, then rows sort by title string order. For example,
     * offline "A" against online "B" puts "B" first. This relies on extraObj holding the Boolean
     * set in refreshPageUi.
     */
    private static final Comparator<SimpleCheckStateData> SORT_NAME_COMPARATOR =
            new Comparator<SimpleCheckStateData>() {
                @Override
                public int compare(SimpleCheckStateData arg1, SimpleCheckStateData arg2) {
                    boolean online1 = (boolean) arg1.extraObj;
                    boolean online2 = (boolean) arg2.extraObj;
                    if (online1 && !online2) {
                        return -1;
                    } else if (!online1 && online2) {
                        return 1;
                    }
                    return arg1.mTitle.compareTo(arg2.mTitle);
                }
            };

    /**
     * Package-private variant used from another fragment; it opens the page in the same task. The
     * handle goes under "bf.k.handle" and the group id under KEY_GW_GROUP_LIST_ID.
     */
    static void showThisPage(@NonNull BaseFragment fragment, int gwHandle, byte groupId) {
        Bundle data = new Bundle();
        data.putInt("bf.k.handle", gwHandle);
        data.putByte(KEY_GW_GROUP_LIST_ID, groupId);
        SimpleActivity.startFragmentInSameTask(fragment, GroupCreateListFragment.class, data);
    }

    /**
     * Public variant for callers holding only a Context; it starts the page with startFragment
     * instead.
     */
    public static void showThisPage(@NonNull Context context, int gwHandle, byte groupId) {
        Bundle data = new Bundle();
        data.putInt("bf.k.handle", gwHandle);
        data.putByte(KEY_GW_GROUP_LIST_ID, groupId);
        SimpleActivity.startFragment(context, GroupCreateListFragment.class, data);
    }

    @Override
    protected void initField() {
        // Bundle.getByte returns 0 for a missing key, which selects create mode.
        mGroupId = mExtra.getByte(KEY_GW_GROUP_LIST_ID);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (!(dev instanceof McbGwDev)) {
            return false;
        }

        mMcbGwDev = (McbGwDev) dev;
        // The group is looked up only when editing; if it is not found, mGroupDev stays null and
        // initDatas returns false.
        if (mGroupId != 0) {
            McbGroupDev groupDev = mMcbGwDev.getGroup(mGroupId);
            if (groupDev != null) {
                mGroupDev = groupDev;
            }
        }

        List<McbLightSlave> lightSlaves = new ArrayList<>();
        for (MacbeeSlave slave : mMcbGwDev.getAllMacbeeSlaves()) {
            // Non-light slaves and unauthorized lights are left out of the choice list.
            if (!(slave instanceof McbLightSlave)
                    || !slave.isAuthorized()) {
                continue;
            }
            lightSlaves.add((McbLightSlave) slave);
        }
        mAllLightList = lightSlaves;
        // Setup succeeds only with at least one light and, in edit mode, a resolved group.
        return mMcbGwDev != null && mAllLightList.size() > 0
                && (mGroupId == 0 || mGroupDev != null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.mlgt_group_select_dev);
        // The label follows the mode: "complete" when editing, "next" when creating.
        getBarHelper().addRightTextButton(isEdit()
                        ? R.string.bsvw_comm_complete : R.string.bsvw_comm_next,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Long> checkedSns = new ArrayList<>();
                        for (SimpleCheckStateData data : mListData) {
                            if (data.isChecked()) {
                                // mOriData holds the serial as a boxed long set in refreshPageUi;
                                // the cast unboxes it.
                                checkedSns.add((long) data.mOriData);
                            }
                        }

                        // At least one light must be checked; otherwise an alert shows and nothing
                        // is sent.
                        if (checkedSns.size() > 0) {
                            doComplete(checkedSns);
                        } else {
                            showAlert(getStringSafely(R.string.mlgt_check_one_at_least));
                        }
                    }
                });

        // 列表item增加分隔装饰
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    private void doComplete(List<Long> checkedSns) {
        // Serials are copied in list order, which is the sorted row order.
        long[] snArr = new long[checkedSns.size()];
        for (int i = 0; i < checkedSns.size(); ++i) {
            snArr[i] = checkedSns.get(i);
        }

        if (isEdit()) {
            ClibMcbGwGroup groupInfo = mGroupDev.getMcbGwGroup();
            if (groupInfo != null) {
                long[] original = groupInfo.getSlaveSn();
                // When compareLongArray reports the checked serials match the group's current
                // ones, the page closes without sending.
                if (SysUtils.Arrays.compareLongArray(original, snArr)) {
                    finish();
                    return;
                }
            }

            // Builds a fresh group record that keeps the existing nickname and id, uses type byte
            // 1 as the name page does, and swaps in the checked serials.
            ClibMcbGwGroup clibMcbGwGroup = new ClibMcbGwGroup();
            clibMcbGwGroup.setName(mGroupDev.getNickName());
            clibMcbGwGroup.setType((byte) 1);
            clibMcbGwGroup.setId(mGroupId);
            clibMcbGwGroup.setSlaveSn(snArr);
            int result = McbGwDev.jniMcbGroupSet(getHandle(), JniUtil.toJniClassName(ClibMcbGwGroup.class), clibMcbGwGroup);
            // Result 0 closes the page; any other value is logged and shown as a failure alert,
            // and the page stays open.
            if (result == 0) {
                finish();
            } else {
                Log.Fragment.i("group set failed, ret=" + result);
                showAlert(getStringSafely(R.string.bsvw_comm_fail));
            }
        } else {
            // In create mode nothing is sent here; the name page receives id 0 and the chosen
            // serials.
            GroupCreateNameFragment.showThisPage(this, getHandle(), mGroupId, snArr);
        }
    }

    private boolean isEdit() {
        return mGroupId != 0;
    }

    @Override
    protected void refreshPageUi(boolean enter) {
        super.refreshPageUi(enter);
        // Rows are built only on entering, so later refreshes do not rebuild the list or reset the
        // user's check marks.
        if (!enter) {
            return;
        }

        List<SimpleCheckStateData> simpleCheckStateDatas = new ArrayList<>();
        List<McbLightSlave> chosenLights = new ArrayList<>();
        if (mGroupDev != null) {
            // Members come from the group's device list, keeping only light slaves.
            for (Object obj : mGroupDev.getDevList()) {
                if (!(obj instanceof McbLightSlave)) {
                    continue;
                }
                chosenLights.add((McbLightSlave) obj);
            }
        }
        for (McbLightSlave slave : mAllLightList) {
            SimpleCheckStateData data = new SimpleCheckStateData();
            data.mIconRes = slave.getIconRid();
            data.mIconTintColor = mMainColor;
            data.mTitle = UiUtils.Dev.getDevShowName(slave);
            data.mDesc = slave.getMajorDesc(getContext()).toString();
            data.mShowCircleBg = false;
            // The serial feeds the button handler, and the online flag in extraObj feeds
            // SORT_NAME_COMPARATOR.
            data.mOriData = slave.getSn();
            // 记录在线状态，排序时在线的排在前面
            data.extraObj = slave.isOnline();
            // Membership is matched by serial number, not by object identity.
            for (McbLightSlave chosenLight : chosenLights) {
                if (chosenLight.getSn() == slave.getSn()) {
                    data.setChecked(CheckState.ALL_CHECKED);
                    break;
                }
            }
            simpleCheckStateDatas.add(data);
        }
        if (simpleCheckStateDatas.size() > 0) {
            Collections.sort(simpleCheckStateDatas, SORT_NAME_COMPARATOR);
        }

        mListData = simpleCheckStateDatas;
        updateListDatas(mListData);
    }
}
