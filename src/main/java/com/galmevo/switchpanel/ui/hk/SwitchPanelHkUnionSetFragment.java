/*
 * Lets the user link one key of a panel to lines on panels under the same gateway. showThisPage
 * passes the device handle and key id. initField reads the id into mId and builds the title, and
 * initDatas looks up the panel and its stored config for that key. refreshPageUi lists each online
 * panel with its lines already linked marked, then adds a save button while at least one row
 * exists. Saving turns the picks into two parallel arrays of device serials and line ids, checks
 * the count, and sends them with configDhxHukong, closing the page when that returns 0.
 */
package com.galmevo.switchpanel.ui.hk;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.hk.ClibSwitchHkKey;
import com.galmevo.switchpanel.dev.hk.SwitchPanelHkSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;

public class SwitchPanelHkUnionSetFragment extends BaseListFragment {
    private List<BaseHolderData> tempList = new ArrayList<>();

    private SwitchPanelHkSlave mPanelSlave;
    private ClibSwitchHkKey mSwitchHkKey;
    private byte mId;

    /**
     * Most linked lines a save may hold; a larger total shows a tip and sends nothing.
     */
    public static int DEFALUT_KEY_NUM = 2;
    public static String KEY_LINE_ID = "rf.switch.id";

    /**
     * id is stored under KEY_LINE_ID and read back into mId in initField.
     */
    public static void showThisPage(Context context, int hd, byte id) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", hd);
        bundle.putByte(KEY_LINE_ID, id);
        SimpleActivity.startFragment(context, SwitchPanelHkUnionSetFragment.class, bundle);

    }

    @Override
    protected void setContent() {
        setContentView(R.layout.swpn_fragment_hk_union_set_list);
    }

    @Override
    protected void initField() {
        mId = mExtra.getByte(KEY_LINE_ID);
        Formatter formatter = new Formatter();
        formatter.format(ThemeManager.getString(R.string.swpn_hk_key), mId);
        setTitle(formatter.toString());
    }

    @Override
    protected boolean initDatas() {
        // Gives false unless the handle resolves to a SwitchPanelHkSlave; refreshPageUi reads
        // mPanelSlave, set here.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof SwitchPanelHkSlave)) {
            return false;
        }
        mPanelSlave = (SwitchPanelHkSlave)dev;
        ClibSwitchHkKey[] keys = mPanelSlave.getHkKeys();
        if (keys != null && keys.length > 0){
            // The loop does not stop at a match, so with repeated ids the last one wins. With no
            // match, mSwitchHkKey stays null and is created on save.
            for (ClibSwitchHkKey key : keys){
                if (key.mKeyId == mId){
                    mSwitchHkKey = key;
                }
            }
        }

        return true;
    }

    @Override
    protected void initView() {
        super.initView();

        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(com.galmevo.mcbgw.R.color.comm_grayer));
        setItemDecoration(decoration);
    }

    /**
     * 刷新标题栏按钮
     * */
    private void refreshTitleButton() {
        // Clearing first keeps repeated refreshes from stacking save buttons; an empty list gets
        // no save button.
        mCtrlBarHelper.clearRightAdded();
        if (tempList.size() > 0) {
            mCtrlBarHelper.addRightTextButton(com.galmevo.mcbgw.R.string.bsvw_comm_save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSwitchHkKey == null) {
                        mSwitchHkKey = new ClibSwitchHkKey();
                        mSwitchHkKey.mKeyId = mId;
                    }

                    mSwitchHkKey.mValid = true;
                    // Both arrays start empty on each save, so the stored links are replaced by
                    // the current picks, not added to them.
                    mSwitchHkKey.mDevSn = new long[0];
                    mSwitchHkKey.mDevKeyId = new byte[0];

                    for (BaseHolderData temp : tempList) {
                        SwitchPanelHkUnionSetHolderData data = (SwitchPanelHkUnionSetHolderData) temp;
                        if (data.keyId.size() > 0){
                            int length = mSwitchHkKey.mDevSn.length;
                            // Grows both arrays by this row's pick count and fills the same
                            // indexes, so serial and line id stay paired. For example, row A with
                            // 2 picks and row B with 1 give serials [A, A, B].
                            mSwitchHkKey.mDevSn = Arrays.copyOf(mSwitchHkKey.mDevSn, length + data.keyId.size());
                            mSwitchHkKey.mDevKeyId = Arrays.copyOf(mSwitchHkKey.mDevKeyId, length  + data.keyId.size());
                            for (int i = 0; i < data.keyId.size(); i++) {
                                mSwitchHkKey.mDevSn[length + i] = data.sn;
                                mSwitchHkKey.mDevKeyId[length + i] = data.keyId.get(i).byteValue();
                            }
                        }

                    }
                    // These checks run after the arrays were rebuilt, so even a rejected save
                    // leaves the new arrays in mSwitchHkKey.
                    if (mSwitchHkKey.mDevSn.length == 0) {
                        AlertToast.showAlert(getString(R.string.swpn_hk_union_select));
                    } else if (mSwitchHkKey.mDevSn.length > DEFALUT_KEY_NUM) {
                        AlertToast.showAlert(getString(R.string.swpn_hk_union_tips));
                    } else {
                        // Any non-zero return is treated as failure and the page stays open.
                        int ret = mPanelSlave.configDhxHukong(mSwitchHkKey);
                        if(ret != 0) {
                            AlertToast.showAlert(getString(com.galmevo.mcbgw.R.string.bsvw_comm_fail));
                        } else {
                            finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void refreshPageUi() {
        // The list is rebuilt from the gateway on each refresh, not updated in place.
        tempList.clear();
        McbGwDev dev = mPanelSlave.getMaster();
        if (dev != null){
            for (int i = 0; i < dev.getAllMacbeeSlaves().size(); i++) {
                MacbeeSlave slaves = dev.getAllMacbeeSlaves().get(i);
                if (slaves == null || !(slaves instanceof SwitchPanelHkSlave)) {
                    continue;
                }
                if (slaves.isOnline()) {
                    SwitchPanelHkUnionSetHolderData data = new SwitchPanelHkUnionSetHolderData();
                    // The panel being set up is listed only when it has more than one line. Its
                    // row gets a fixed title and records mId as the key being set.
                    if (mPanelSlave.getSn() == slaves.getSn()) {
                        if (((SwitchPanelHkSlave) slaves).getLineNum() == 1){
                            continue;
                        }
                        data.title = ThemeManager.getString(R.string.swpn_hk_self);
                        data.mId = mId;
                    } else {
                        data.title = ThemeManager.getString(slaves.getNameRid());
                    }
                    data.iconId = slaves.getIconRid();
                    data.sn = slaves.getSn();
                    SwitchPanelHkSlave hkSlave = (SwitchPanelHkSlave) slaves;
                    data.mHkKeyBind = hkSlave.getHkKeyBind();
                    data.name = UiUtils.Dev.getDevShowName(slaves);
                    data.num = hkSlave.getLineNum();

                    // Marks lines this key already links to on this device, by matching serials in
                    // the stored parallel arrays.
                    if (mSwitchHkKey != null && mSwitchHkKey.mDevSn != null && mSwitchHkKey.mDevSn.length > 0) {
                        for (int i1 = 0; i1 < mSwitchHkKey.mDevSn.length; i1++) {
                            if (data.sn == mSwitchHkKey.mDevSn[i1]) {
                                data.keyId.add(Integer.valueOf(mSwitchHkKey.mDevKeyId[i1]));
                                // 15 - 2^(id-1) keeps the low four bits except the one for that
                                // line, e.g. id 1 gives 14 and id 3 gives 11. Math.pow returns a
                                // double, and the cast turns it back into a byte mask.
                                data.mHkKeyBind &= Byte.valueOf((byte) (15 - Math.pow(2, mSwitchHkKey.mDevKeyId[i1] - 1)));
                            }
                        }
                    }
                    tempList.add(data);
                }
            }
        }

        // The rows are handed to the list before the save button is rebuilt, which depends on
        // whether any rows exist.
        updateListDatas(tempList);
        refreshTitleButton();
    }
}
