/*
 * Shows the TV and set-top box remote panel of an enhanced Wukong and sends its keys. initDatas
 * takes the panel device from the page's base device. initView wires the buttons in TV_KEYS and
 * STB_KEYS and registers for kit events, and refreshPageUi shows each remote's match state and
 * rebuilds the learnt-key grid. Button clicks go through sendKey, grid clicks play a learnt key or
 * start learning, and a long press offers rename, relearn or delete. Any kit event reloads the
 * panel, and onDestroyView removes the registration.
 */
package com.galmevo.wukong.ui.rcpanel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibPairRcItem;
import com.galmevo.wukong.data.ClibPairRcUserKey;
import com.galmevo.wukong.dev.WukongENHDev;
import com.galmevo.wukong.dev.WukongRcPanelDev;

import java.util.ArrayList;

/**
 * TV and set-top box remote panel of the enhanced Wukong: the TV keys, the set-top box keys and
 * the keys the user learnt for the set-top box. A key of a remote that is not matched yet asks
 * to match it first; the "+" of the learnt keys opens the key learning page.
 */
public class StbPanelFragment extends BaseFragment implements KitEventHandler,
        LearnGridAdapter.ClickGridListener {
    /** The first key id given to a key the user learns; ids below belong to the fixed keys. */
    public static final byte USER_KEY_ID_BASE = 64;

    /**
     * Used both for the adapter's cell layout and for the GridView's column count, which keeps the
     * two in step.
     */
    private static final int USER_KEY_COLUMNS = 4;

    /** view id, key id: the TV keys */
    private static final int[][] TV_KEYS = {
            {R.id.wukg_btn_tv_onoff, ClibPairRcItem.TV_KEY_ONOFF},
            {R.id.wukg_btn_tv_avtv, ClibPairRcItem.TV_KEY_TVAV},
            {R.id.wukg_btn_tv_mute, ClibPairRcItem.TV_KEY_MUTE},
            {R.id.wukg_btn_tv_volup, ClibPairRcItem.TV_KEY_VOLUP},
            {R.id.wukg_btn_tv_voldown, ClibPairRcItem.TV_KEY_VOLDOWN},
            {R.id.wukg_btn_tv_chanup, ClibPairRcItem.TV_KEY_CHUP},
            {R.id.wukg_btn_tv_chandown, ClibPairRcItem.TV_KEY_CHDOWN},
    };

    /** view id, key id: the set-top box keys */
    private static final int[][] STB_KEYS = {
            {R.id.wukg_btn_stb_onoff, ClibPairRcItem.STV_KEY_ONOFF},
            {R.id.wukg_btn_stb_mute, ClibPairRcItem.STV_KEY_MUTE},
            {R.id.wukg_btn_stb_volup, ClibPairRcItem.STV_KEY_VOLUP},
            {R.id.wukg_btn_stb_voldown, ClibPairRcItem.STV_KEY_VOLDOWN},
            {R.id.wukg_btn_stb_chanup, ClibPairRcItem.STV_KEY_CHUP},
            {R.id.wukg_btn_stb_chandown, ClibPairRcItem.STV_KEY_CHDOWN},
            {R.id.wukg_btn_stb_up, ClibPairRcItem.STV_KEY_UP},
            {R.id.wukg_btn_stb_down, ClibPairRcItem.STV_KEY_DOWN},
            {R.id.wukg_btn_stb_left, ClibPairRcItem.STV_KEY_LEFT},
            {R.id.wukg_btn_stb_right, ClibPairRcItem.STV_KEY_RIGHT},
            {R.id.wukg_btn_stb_ok, ClibPairRcItem.STV_KEY_OK},
            {R.id.wukg_btn_stb_menu, ClibPairRcItem.STV_KEY_MENU},
            {R.id.wukg_btn_stb_back, ClibPairRcItem.STV_KEY_BACK},
            {R.id.wukg_btn_stb_home, ClibPairRcItem.STV_KEY_HOME},
            {R.id.wukg_btn_stb_exit, ClibPairRcItem.STV_KEY_EXIT},
    };

    /**
     * Set only by initDatas. A later lookup that finds no panel device leaves the earlier value in
     * place.
     */
    private WukongRcPanelDev mDev;
    private TextView mTvTvState;
    private TextView mTvStbState;
    private GridView mGvUserKeys;
    private LearnGridAdapter mUserKeyAdapter;

    /**
     * Opens the page in a SimpleActivity that hosts this fragment and passes the device handle
     * along.
     */
    public static void showThisPage(@NonNull Context context, int handle) {
        SimpleActivity.startFragment(context, StbPanelFragment.class, handle);
    }

    @Override
    protected void initField() {
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        // Only a WukongENHDev has a panel device; any other base device, or null, gives null here.
        WukongRcPanelDev rcPanelDev = baseDev instanceof WukongENHDev
                ? ((WukongENHDev) baseDev).getRcPanelDev() : null;
        if (rcPanelDev != null) {
            mDev = rcPanelDev;
        }
        // Returns false only when no panel device has been found, which is the one case in which
        // mDev is null.
        return mDev != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_stb_panel);
    }

    @Override
    protected void initView() {
        mTvTvState = findViewById(R.id.wukg_tv_tv_state);
        mTvStbState = findViewById(R.id.wukg_tv_stb_state);
        mGvUserKeys = findViewById(R.id.wukg_gv_user_keys);
        // Only click listeners are set here. The key id is looked up again from the view id when a
        // button is clicked.
        for (int[] key : TV_KEYS) {
            setOnClickListener(findViewById(key[0]));
        }
        for (int[] key : STB_KEYS) {
            setOnClickListener(findViewById(key[0]));
        }
        // Registers this page for kit events on mHandle. onDestroyView removes the registration
        // again.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // mDev is used without a null check, so this relies on initDatas having returned true.
        setTitle(mDev.getNickName());
        mTvTvState.setText(mDev.isMatchedTv() ? mDev.getTvRcItem().mName
                : getStringSafely(R.string.wukg_rc_no_match));
        mTvStbState.setText(mDev.isMatchedStb() ? mDev.getStbRcItem().mName
                : getStringSafely(R.string.wukg_rc_no_match));
        refreshUserKeys();
    }

    /** The learnt keys of the set-top box, "+" while more may be learnt. */
    private void refreshUserKeys() {
        ArrayList<ClibPairRcUserKey> keys = new ArrayList<>();
        ClibPairRcUserKey[] userKeys = mDev.getStbAllUserKey();
        if (userKeys != null) {
            for (ClibPairRcUserKey key : userKeys) {
                // Null entries and keys without a learnt code are dropped, so unlearnt slots never
                // appear in the grid.
                if (key != null && key.isHasCode()) {
                    keys.add(key);
                }
            }
        }
        // Passed to setKeyData with the keys. It is true when the set-top box is matched or the
        // device supports IR learning.
        boolean canLearn = mDev.isMatchedStb() || mDev.isSupportIrLearn();
        // A new adapter is built on every refresh instead of updating the old one.
        mUserKeyAdapter = new LearnGridAdapter();
        mUserKeyAdapter.setColum(USER_KEY_COLUMNS);
        // Before the first layout pass the grid's width is 0, so the screen width stands in. The
        // height is passed as it is and may be 0.
        int width = mGvUserKeys.getWidth() > 0 ? mGvUserKeys.getWidth()
                : getResources().getDisplayMetrics().widthPixels;
        mUserKeyAdapter.setViewSize(width, mGvUserKeys.getHeight());
        mUserKeyAdapter.finishLayout(getContext());
        mUserKeyAdapter.setKeyData(keys, canLearn);
        mUserKeyAdapter.setClickListener(this);
        mGvUserKeys.setNumColumns(USER_KEY_COLUMNS);
        mGvUserKeys.setAdapter(mUserKeyAdapter);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The clicked id is searched in TV_KEYS, then in STB_KEYS. The first match sends its key,
        // and ids in neither table do nothing here.
        int id = v.getId();
        for (int[] key : TV_KEYS) {
            if (key[0] == id) {
                // Key ids are stored as ints in the tables and cast back to byte here; false
                // selects the TV remote.
                sendKey(false, (byte) key[1]);
                return;
            }
        }
        for (int[] key : STB_KEYS) {
            if (key[0] == id) {
                sendKey(true, (byte) key[1]);
                return;
            }
        }
    }

    /** Sends a key of the remote; a remote not matched yet is offered the match first. */
    private void sendKey(boolean stb, byte keyId) {
        // The device is checked for being online before the match is checked, so an offline device
        // never opens the match dialog.
        if (!mDev.isOnline()) {
            showAlert(getStringSafely(R.string.bsvw_comm_device_offline));
            return;
        }
        if (stb ? !mDev.isMatchedStb() : !mDev.isMatchedTv()) {
            showMatchDialog(stb);
            return;
        }
        // Any nonzero result shows the generic failure alert.
        int ret = stb ? mDev.ctrlStbKey(keyId) : mDev.ctrlTvKey(keyId);
        if (ret != 0) {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        }
    }

    private void showMatchDialog(final boolean stb) {
        DialogFactory.showSimpleTipsDialog(this, getStringSafely(stb ? R.string.wukg_rc_match_stb
                : R.string.wukg_rc_match_tv), getStringSafely(R.string.wukg_rc_no_match), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming opens the match page for the same device and the same kind of remote.
                StbMatchFragment.showThisPage(getContext(), mHandle, stb);
            }
        });
    }

    @Override
    public void onClickGrid(byte keyId) {
        // A key id of -1 starts learning instead of sending a key. That path checks permission and
        // the key count but not whether the device is online.
        if (keyId == -1) {
            learnNewKey();
            return;
        }
        if (!mDev.isOnline()) {
            showAlert(getStringSafely(R.string.bsvw_comm_device_offline));
            return;
        }
        // Learnt keys are sent with ctrlKey under the id of the set-top box remote.
        if (mDev.ctrlKey(mDev.getStbRcId(), keyId) != 0) {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        }
    }

    /** Learns a new key under the first free user key id. */
    private void learnNewKey() {
        // Without ADMIN permission the method returns without showing an alert of its own.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        if (mDev.getStbUserKeyNum() >= WukongRcPanelDev.MAX_USER_KEY_NUM) {
            showAlert(getStringSafely(R.string.wukg_learn_dialog_out_of_limit));
            return;
        }
        // Searches upward from 64 for the first id with no key. With keys 64, 65 and 67 it picks
        // 66.
        byte keyId = USER_KEY_ID_BASE;
        while (mDev.findUserKey(mDev.getStbRcItem(), keyId) != null) {
            keyId++;
        }
        // The new id goes to the learning page together with the id of the set-top box remote.
        StbKeyLearnFragment.showThisPage(getContext(), mHandle, mDev.getStbRcId(), keyId, false);
    }

    @Override
    public void onLongClickGrid(final byte keyId) {
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        // A key that no longer exists opens no dialog.
        final ClibPairRcUserKey key = mDev.findUserKey(mDev.getStbRcItem(), keyId);
        if (key == null) {
            return;
        }
        final String rename = getStringSafely(R.string.bsvw_comm_rename);
        final String relearn = getStringSafely(R.string.wukg_edit_learn_key_relearn);
        final String delete = getStringSafely(R.string.bsvw_comm_delete);
        // The options are told apart by their display text, so the three labels must all differ.
        StripDialogFragment dialog = DialogFactory.buildStripDialog(key.getKeyName(),
                new String[]{rename, relearn, delete}, null);
        dialog.setShowCancel(true);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (rename.equals(item)) {
                    renameKey(keyId);
                } else if (relearn.equals(item)) {
                    StbKeyLearnFragment.showThisPage(getContext(), mHandle, mDev.getStbRcId(), keyId, false);
                } else if (delete.equals(item)) {
                    // Deletes at once, without asking for confirmation. Only a failure is
                    // reported, and the grid is not refreshed here.
                    if (mDev.ctrlDelKey(mDev.getStbRcId(), keyId) != 0) {
                        showAlert(getStringSafely(R.string.bsvw_comm_fail));
                    }
                }
            }
        });
        dialog.show(this);
    }

    private void renameKey(final byte keyId) {
        DialogFactory.showModifyNameDialog(this, "", ThemeManager.getString(R.string.bsvw_name_desc),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog hands over the entered name in the view's tag.
                        String name = (String) v.getTag();
                        // Null or empty names are rejected before anything is sent to the device.
                        if (SysUtils.Text.isEmpty(name)) {
                            showAlert(getStringSafely(R.string.bsvw_name_not_empty));
                            return;
                        }
                        if (mDev.ctrlModifyKey(mDev.getStbRcId(), keyId, name) != 0) {
                            showAlert(getStringSafely(R.string.bsvw_comm_fail));
                        }
                    }
                });
    }

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        // device data changed: reload the panel
        if (initDatas()) {
            // Every event received reruns initDatas, so mDev follows a replaced panel device. The
            // page refreshes only when a panel device is known.
            refreshPageUi();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base class's teardown, pairing with the registration made in
        // initView.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        super.onDestroyView();
    }
}
