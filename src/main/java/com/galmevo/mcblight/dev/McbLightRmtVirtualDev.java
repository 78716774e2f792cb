/*
 * Presents a gateway's virtual remote as its own entry in the device list, backed by the gateway's
 * McbGwInfo and a ClibGwVirtualRmt record. LightVirtualRmtGenerator makes at most one such entry
 * per gateway, and only when that record is valid and enabled. Authorization and the description
 * text come from the gateway device created from the same info. The user-chosen name is stored in
 * McbLightRmtDev's shared preferences under a key built from a serial number and the remote id.
 * When online, the entry offers a swipe edit menu for renaming, clearing codes through a native
 * call, and a delete reminder.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.ClibGwVirtualRmt;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.dev.McbIDevUiGenerator;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.ui.opt.McbOptRmtFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网关虚拟遥控器
 *
 */
public class McbLightRmtVirtualDev extends WifiDev {
    /**
     * Prefix of the preference key; getRmtKey appends the serial number and remote id to it.
     */
    public static final String SAVE_DATA_KEY = "rf_gw_vir_rmt_id_";
    private McbGwInfo mInfo;
    private McbGwDev mGwDev;
    private ClibGwVirtualRmt mRmt;
    /**
     * Reused by every getSwipeActions call, so a set returned earlier changes when the method runs
     * again.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    public McbLightRmtVirtualDev(McbGwInfo info, @NonNull ClibGwVirtualRmt rmt) {
        super(info);
        mInfo = info;
        // The cast throws ClassCastException if createDevInterface returns some other type; mGwDev
        // is still null-checked elsewhere because that call may yield null.
        mGwDev = (McbGwDev) mInfo.createDevInterface();
        mRmt = rmt;
    }

    /**
     * As a virtual device it has no Wi-Fi info, digest, settings interface or branch id of its
     * own, so those overrides return null, and attribute queries and control return 0.
     */
    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return null;
    }

    @Override
    public boolean isAuthorized() {
        // Authorization follows the owning gateway; with no gateway device it is false.
        return mGwDev != null && mGwDev.isAuthorized();
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        return null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return null;
    }

    @Override
    public boolean isVirtualDev() {
        return true;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Cleared first so a device that went offline since the last call reports no actions.
        mSwipeBitSet.clear();
        if (isOnline()) {
            // 可编辑
            mSwipeBitSet.set(17);
        }
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int event) {
        // Only event 17, the bit set in getSwipeActions, is handled; other events do nothing and
        // still return 0.
        if (event == 17) {
            // 编辑
            doEditAction(fragment);
        }
        return 0;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.mlgt_colorful_rmt_ic;
    }

    @Override
    public String branchId() {
        return null;
    }

    @Override
    public int getIconColorRid() {
        // Online, or display state 1 while offline, both give the main color; every other case
        // gives the offline color.
        if (isOnline()) {
            return R.color.comm_main;
        } else if (getDisplayStat() == 1) {
            return R.color.comm_main;
        }
        return R.color.comm_offline_color;
    }

    @Override
    public boolean canUpgrade() {
        return false;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int event, int state) {
        return 0;
    }

    private void doEditAction(@NonNull BaseFragment fragment) {
        // The listener builds a new list on each getEditItems call, in the order rename, clear
        // codes, delete.
        SwipeItemHelper.getInstance().showCustomSwipeEditDialog(fragment, getHandle(), new OnDefaultSwipeEditListener() {
            @Override
            public List<SwipeEditItem> getEditItems(int handle) {
                List<SwipeEditItem> items = new ArrayList<>();
                SwipeEditItem item1 = buildModifyName(handle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                        doModifyName(fragment);
                    }
                });

                items.add(item1);
                // Clear codes uses the alarm color and level 1; rename keeps buildModifyName's
                // defaults.
                SwipeEditItem item3 = new SwipeEditItem(ThemeManager.getString(R.string.mlgt_rmt_virtual_dev_clear_code), ThemeManager.getColor(R.color.comm_alarm_color))
                        .setHandle(handle).setLevel(1).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                        doClearCode();
                    }
                });
                items.add(item3);

                SwipeEditItem item2 = new SwipeEditItem(ThemeManager.getString(R.string.bsvw_comm_delete), ThemeManager.getColor(R.color.comm_alarm_color))
                        .setHandle(handle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                        doDelVirtualDev(fragment);
                    }
                });
                items.add(item2);

                return items;
            }
        });
    }

    private void doModifyName(@NonNull final BaseFragment fragment) {
        DialogFactory.showModifyNameDialog(fragment, "", ThemeManager.getString(R.string.bsvw_name_desc), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The rename dialog passes the typed name in the clicked view's tag.
                String devName = (String) v.getTag();
                // An empty name shows a toast and is not saved.
                if(SysUtils.Text.isEmpty(devName)) {
                    AlertToast.showAlert(fragment, ThemeManager.getString(R.string.bsvw_name_not_empty));
                    return;
                }
                modifyDevName(devName);
            }
        });
    }

    private void doClearCode() {
        // Asks the native layer to clear this remote's codes, with the flag set to true, and maps
        // the raw result through KitRs.clibRsMap, where 0 counts as success.
        int ret = KitRs.clibRsMap(McbLightSlave.jniMcbVirtualRmtClearCode(getHandle(), true));
        Log.Fragment.d("virtual rmt clear all code ret = %d", ret);
        // The toast reports success only when the mapped result is 0.
        AlertToast.showAlert(ThemeManager.getString(ret == 0 ? R.string.bsvw_comm_apply_success_tips : R.string.bsvw_comm_fail));
    }

    private void doDelVirtualDev(BaseFragment fragment) {
        // Builds a reminder message dialog; its positive button only dismisses the dialog.
        final MsgDialogFragment msgDialogFragment = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.mlgt_rmt_virtual_dev_del_remind), 0);
        msgDialogFragment.setTitle(R.string.bsvw_comm_cancel);
        msgDialogFragment.setPositiveMsg(R.string.bsvw_comm_got_it, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialogFragment.dismiss();
            }
        });
        msgDialogFragment.show(fragment);
    }

    @Override
    public int modifyDevName(String name) {
        // The name is saved under this device's serial number and the remote id. It returns 0 when
        // the preference write succeeds and -1 otherwise.
        if (McbLightRmtDev.sSharePre.save(getRmtKey(getSn(), mRmt.mRemoteId), name)) {
            return 0;
        }
        return -1;
    }

    @Override
    public String getNickName() {
        // Read back through the gateway device, so a missing gateway or an unsaved name gives the
        // default virtual remote label.
        return getVirtualRmtName(mGwDev, mRmt.mRemoteId);
    }

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_rmt_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.mlgt_rmt_virtual_dev;
    }

    @Override
    public int getMajorColorRid() {
        // The shared status resource is used first; 0 means it gave no color, so a theme color is
        // chosen below.
        int rid = getCommDevStatusRes(true);
        if (rid == 0) {
            if (mInfo != null) {
                // With gateway info present, the theme's item title color is used, falling back to
                // comm_black_85.
                rid = UiShareData.sThemeManager.getThemeResId(com.galmevo.base.R.styleable.CustomTheme_color_theme_item_title,
                        com.galmevo.base.R.color.comm_black_85);
            } else {
                rid = UiShareData.sThemeManager.getThemeResId(com.galmevo.base.R.styleable.CustomTheme_color_dev_offline,
                        com.galmevo.base.R.color.comm_offline_color);
            }
        }
        return rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // With a gateway present, the text reads the "belongs to" label followed by the gateway's
        // display name; otherwise it is the common status text.
        if (mGwDev != null) {
            builder.append(ThemeManager.getString(R.string.mlgt_rmt_virtual_dev_belong))
                   .append(UiUtils.Dev.getDevShowName(mGwDev));
        } else {
            builder.append(parseCommDevStatusText(getCommDevStatusRes(false)));
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        // One span colors the whole text with getMajorColorRid's color; on an empty builder it
        // covers the range 0 to 0.
        builder.setSpan(colorSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    @Override
    @NonNull
    public DevRanks getDevRank() {
        // Ranked with gateways, not among ordinary devices.
        return DevRanks.GATEWAY;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isWait) {
        // The control page opens only when isWait is true, yet true is returned in both cases.
        if (isWait) {
            McbOptRmtFragment.showThisPage(context, getHandle());
        }
        return true;
    }

    public static String getVirtualRmtName(McbGwDev mcbGwDev, int remoteId) {
        if (mcbGwDev != null) {
            // The stored name is read with the default label as fallback, so a remote never
            // renamed still shows a name.
            return McbLightRmtDev.sSharePre.take(getRmtKey(
                    mcbGwDev.getSn(),
                    remoteId),
                    ThemeManager.getString(R.string.mlgt_rmt_virtual_dev));
        }
        return ThemeManager.getString(R.string.mlgt_rmt_virtual_dev);
    }

    private static String getRmtKey(long sn, int remoteId) {
        // The parts are joined with no separator: serial 12345 and remote id 6 give
        // "rf_gw_vir_rmt_id_123456".
        return SAVE_DATA_KEY + String.valueOf(sn) + String.valueOf(remoteId);
    }

    /**
     * Registered per gateway to turn its virtual remote record into list entries.
     */
    public static class LightVirtualRmtGenerator implements McbIDevUiGenerator {
        @Override
        public List<DevUiInterface> getDevUiInterfaces(McbGwInfo info) {
            List<DevUiInterface> virtualRmtDevs = new ArrayList<>(1);

            // A missing info, gateway info or virtual remote record gives an empty list, not null.
            if (info == null || info.mGwInfo == null || info.mGwInfo.mVirtualRmt == null) {
                return virtualRmtDevs;
            }

            ClibGwVirtualRmt rmt = info.mGwInfo.mVirtualRmt;
            // An entry is added only for a record that is both valid and enabled, so the list
            // holds zero or one device.
            if (rmt.isValid() && rmt.isEnable()) {
                virtualRmtDevs.add(new McbLightRmtVirtualDev(info, rmt));
            }
            return virtualRmtDevs;
        }
    }

}
