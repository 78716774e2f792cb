/*
 * Shows which devices and keys are tied to one key (mId) of a switch panel slave, and lets the
 * user remove a tie or add new ones. initDatas finds the slave from mHandle and the
 * ClibSwitchHkKey whose mKeyId equals mId. refreshPageUi turns that key's parallel arrays mDevSn
 * and mDevKeyId into one row per serial number. When fewer than two ties exist, it also adds a row
 * that opens the set page. Picking a key in a row's strip dialog removes that serial/key pair from
 * the arrays and sends the whole key back through configDhxHukong. While resumed, the fragment
 * listens for kit events that reload the data or report a failed delete.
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
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;

public class SwitchPanelHkUnionShowFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Bundle key that carries the byte key id from showThisPage to initField.
     */
    public static String KEY_LINE_ID = "rf.switch.id";
    public static int DEFALUT_KEY_NUM = 2;
    private byte mId;
    private SwitchPanelHkSlave mPanelSlave;
    private ClibSwitchHkKey mSwitchHkKey;
    private List<BaseHolderData> tempList = new ArrayList<>();

    /**
     * The device handle is stored under "bf.k.handle" and the key id under KEY_LINE_ID. The same
     * handle and key id are passed on to the set page.
     */
    public static void showThisPage(Context context, int hd, byte mId) {
        Bundle data = new Bundle();
        data.putInt("bf.k.handle", hd);
        data.putByte(KEY_LINE_ID, mId);
        SimpleActivity.startFragment(context, SwitchPanelHkUnionShowFragment.class, data);
    }

    // 绑定hk
    private IItemClickListener iItemClickListener = new IItemClickListener() {
        @Override
        public void onItemClick(View v, BaseHolderData rawData) {
            // Only the select row reacts here. Bound-device rows carry delClickListener instead.
            if (rawData instanceof SwitchPanelHkSelectHolderData) {
                SwitchPanelHkUnionSetFragment.showThisPage(getContext(), mHandle, mId);
            }
        }
    };

    // 删除已绑定的按键
    private IItemClickListener delClickListener = new IItemClickListener() {
        @Override
        public void onItemClick(View v, BaseHolderData rawData) {
            if (rawData instanceof SwitchPanelHkUnionHolderData) {
                final SwitchPanelHkUnionHolderData holderData = (SwitchPanelHkUnionHolderData) rawData;
                List<String> dataString = new ArrayList<>();
                List<Integer> colors = new ArrayList<>();
                // Sorts the row's keyId list in place, so the dialog lists keys in ascending
                // order.
                Collections.sort(holderData.keyId);
                for (byte keyId : holderData.keyId) {
                    // Each entry is the delete-key string formatted with a key number.
                    // delHukongKey turns the picked text back into a number by formatting 1 to 4
                    // with the same resource, so the two places must format identically.
                    dataString.add(new Formatter().format(ThemeManager.getString(R.string.swpn_hk_delete_key),
                            keyId).toString());
                    colors.add(ThemeManager.getColor(R.color.bsvw_strip_text));
                }
                // The dialog builder takes arrays, so the parallel lists are copied into them
                // index by index.
                String[] strings = new String[colors.size()];
                int[] colorArray = new int[colors.size()];
                for (int i = 0; i < colors.size(); i++) {
                    colorArray[i] = colors.get(i);
                    strings[i] = dataString.get(i);
                }
                StripDialogFragment dialog = DialogFactory.buildStripDialog("", strings, colorArray);
                dialog.setColorCancel(ThemeManager.getColor(R.color.comm_gray));
                dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(final String item) {
                        // For an offline device a tips dialog is shown first, and the delete runs
                        // only from its button. An online device is deleted at once.
                        if (!holderData.isOnline) {
                            DialogFactory.showSimpleTipsDialog(SwitchPanelHkUnionShowFragment.this,
                                    getString(R.string.bsvw_comm_remind_tips), getString(R.string.swpn_hk_config_offline_clear),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            delHukongKey(item, holderData);
                                        }
                                    });
                        } else {
                            delHukongKey(item, holderData);
                        }

                    }
                });
                dialog.show(SwitchPanelHkUnionShowFragment.this);
            }

        }
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.swpn_fragment_hk_union_set_list);
    }

    @Override
    protected void initField() {
        // mId comes from the launch bundle and is also formatted into the page title.
        mId = mExtra.getByte(KEY_LINE_ID);
        setTitle(new Formatter().format(ThemeManager.getString(R.string.swpn_hk_key),
                mId).toString());
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // A handle that is missing or is not a SwitchPanelHkSlave returns false before any field
        // is set.
        if (baseDev == null || !(baseDev instanceof SwitchPanelHkSlave)) {
            return false;
        }
        mPanelSlave = (SwitchPanelHkSlave) baseDev;
        ClibSwitchHkKey[] hkKeys = mPanelSlave.getHkKeys();
        if (hkKeys != null && hkKeys.length > 0) {
            // If several keys share mKeyId, the last match wins. mSwitchHkKey is not cleared here,
            // so with no match it keeps the key found on an earlier call.
            for (ClibSwitchHkKey hkKey : hkKeys) {
                if (hkKey.mKeyId == mId) {
                    mSwitchHkKey = hkKey;
                }
            }
        }
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());

        int color = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_state_press,
                ThemeManager.getColor(com.galmevo.mcbgw.R.color.comm_grayer));
        itemDecoration.setLineColor(color);
        setItemDecoration(itemDecoration);
    }

    @Override
    public void refreshPageUi() {
        // The list is rebuilt from scratch, so each refresh creates fresh rows with empty keyId
        // lists.
        tempList.clear();

        McbGwDev master = mPanelSlave.getMaster();
        if (master != null) {
            if (mSwitchHkKey != null && mSwitchHkKey.mDevSn != null && mSwitchHkKey.mDevSn.length > 0) {
                // mDevSn and mDevKeyId are parallel arrays: index i pairs a device serial with the
                // key number bound on that device.
                for (int i = 0; i < mSwitchHkKey.mDevSn.length; i++) {
                    MacbeeSlave dev = null;
                    // Linear search of the master's slaves by serial. If nothing matches, dev
                    // stays null, the row shows the raw serial as its name, and num falls back to
                    // 4.
                    for (int j = 0; j < master.getAllMacbeeSlaves().size(); j++) {
                        if (mSwitchHkKey.mDevSn[i] == master.getAllMacbeeSlaves().get(j).getSn()) {
                            dev = master.getAllMacbeeSlaves().get(j);
                            break;
                        }
                    }
                    // Entries with the same serial share one row. For example, serials {A, B, A}
                    // with keys {1, 2, 3} give row A with keys [1, 3] and row B with [2].
                    SwitchPanelHkUnionHolderData tempData = null;
                    if (tempList.size() > 0) {
                        for (BaseHolderData baseHolderData : tempList) {
                            if (mSwitchHkKey.mDevSn[i] == ((SwitchPanelHkUnionHolderData)baseHolderData).sn) {
                                tempData = (SwitchPanelHkUnionHolderData) baseHolderData;
                            }
                        }
                    }

                    if (tempData == null) {
                        tempData = new SwitchPanelHkUnionHolderData();
                        tempList.add(tempData);
                    }
                    tempData.title = ThemeManager.getString(R.string.swpn_dev_name);
                    tempData.sn = mSwitchHkKey.mDevSn[i];
                    tempData.name = String.valueOf(tempData.sn);
                    tempData.iconId = R.drawable.swpn_dev_ic;
                    if (dev != null) {
                        // This entry is the panel itself. For a one-line panel, continue skips the
                        // key, num and listener for this entry, although the row is already in the
                        // list.
                        if (mPanelSlave.getSn() == dev.getSn()) {
                            if (((SwitchPanelHkSlave)dev).getLineNum() == 1) {
                                continue;
                            }
                            tempData.title = ThemeManager.getString(R.string.swpn_hk_self);
                            tempData.mId = mId;
                        }
                        tempData.name = UiUtils.Dev.getDevShowName(dev);
                        tempData.num = ((SwitchPanelHkSlave)dev).getLineNum();
                        tempData.isOnline = dev.isOnline();
                    }
                    // A line count of 0, whether from an unknown device or a reported zero, is
                    // shown as four keys.
                    if (tempData.num == 0) {
                        tempData.num = 4;
                    }
                    tempData.keyId.add(mSwitchHkKey.mDevKeyId[i]);
                    tempData.mItemListener = delClickListener;

                }
            }

        }

        // The select row appears when no key was found or fewer than two ties exist.
        if (mSwitchHkKey == null || mSwitchHkKey.mDevSn == null || mSwitchHkKey.mDevSn.length < 2) {
            // 去绑定
            SwitchPanelHkSelectHolderData selectHolderData = new SwitchPanelHkSelectHolderData();
            selectHolderData.title = ThemeManager.getString(R.string.swpn_hk_select_key);
            selectHolderData.iconId = mPanelSlave.getIconRid();
            selectHolderData.mItemClickListener = iItemClickListener;
            tempList.add(selectHolderData);
        }
        updateListDatas(tempList);
    }

    private void delHukongKey(String item, SwitchPanelHkUnionHolderData data) {
        // 想要删除的id
        int delId = 0;
        if (new Formatter().format(ThemeManager.getString(R.string.swpn_hk_delete_key),
                1).toString().equals(item)) {
            delId = 1;
        } else if (new Formatter().format(ThemeManager.getString(R.string.swpn_hk_delete_key),
                2).toString().equals(item)) {
            delId = 2;

        } else if (new Formatter().format(ThemeManager.getString(R.string.swpn_hk_delete_key),
                3).toString().equals(item)) {
            delId = 3;

        } else if (new Formatter().format(ThemeManager.getString(R.string.swpn_hk_delete_key),
                4).toString().equals(item)) {
            delId = 4;
        } else {
            delId = 1;
        }

        // Finds the first pair whose serial and key both match. The last pair is moved into its
        // slot and both arrays shrink by one, so order is not kept. For example, serials {A, B, C}
        // with A removed become {C, B}.
        int len = mSwitchHkKey.mDevSn.length;
        for (int ii = 0; ii < len; ii++) {
            if (mSwitchHkKey.mDevSn[ii] == data.sn && delId == mSwitchHkKey.mDevKeyId[ii]) {
                int num = len - 1;
                if (ii != num) {
                    mSwitchHkKey.mDevSn[ii] = mSwitchHkKey.mDevSn[num];
                    mSwitchHkKey.mDevKeyId[ii] = mSwitchHkKey.mDevKeyId[num];
                }
                mSwitchHkKey.mDevSn = Arrays.copyOf(mSwitchHkKey.mDevSn, num);
                mSwitchHkKey.mDevKeyId = Arrays.copyOf(mSwitchHkKey.mDevKeyId, num);
                break;
            }
        }
        // The whole key, including its shortened arrays, is sent even when no pair matched. A
        // non-zero return shows the generic failure toast, but the local arrays keep the removal.
        int ret = mPanelSlave.configDhxHukong(mSwitchHkKey);
        if (ret != 0) {
            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Registration happens on every resume and is undone in onCompatPause. The data is then
        // reloaded, because the set page may have changed the ties.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1732);
        initDatas();
        refreshPageUi();

    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int hd, int code) {
        UiUtils.Dev.logKitEvent(this, eventId, hd, code);
        switch (eventId) {
            // Event ids 4, 1731 and 1732 re-read the slave and rebuild the list. Event 2 shows the
            // delete-failure toast.
            case 4:
            case 1731:
            case 1732:
                initDatas();
                refreshPageUi();
                break;
            case 2:
                AlertToast.showAlert(getString(R.string.swpn_hk_delete_fail));
                break;
            default:
                break;
        }
    }
}
