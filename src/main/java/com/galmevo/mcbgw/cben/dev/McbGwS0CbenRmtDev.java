/*
 * Virtual device for one board entry (ClibScmCb2Dev) of an S0 CBEN gateway, reporting the
 * CbenGwBranchDev branch id and the CB gateway rank. LightVirtualRmtGenerator builds one for each
 * entry flagged as created and not hidden. Each instance holds the shared gateway info and a
 * gateway device made from it, and addresses the entry by its id. Names go through CbenHelper by
 * serial number and id, and deleting calls the native delete and then marks the entry hidden.
 * Attribute control and upgrades are off, and WiFi info, settings and digest are empty.
 */
package com.galmevo.mcbgw.cben.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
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
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Dev;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.mcbgw.cben.ui.CbenGwLightFragment;
import com.galmevo.mcbgw.cben.ui.helper.CbenConfigHelper;
import com.galmevo.mcbgw.cben.ui.helper.CbenHelper;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbIDevUiGenerator;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用网关遥控虚拟设备
 */
public class McbGwS0CbenRmtDev extends WifiDev {
    public static final String SAVE_DATA_KEY = "rf_gw_vir_rmt_id_";
    /** cben info */
    private S0CbenGwInfo mCbenInfo;
    /** cben dev */
    private McbGwS0CbenDev mCbenGwDev;
    /** cben remote info */
    private ClibScmCb2Dev mCbenRmt;

    /** 滑动item操作 */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * subInfo is stored by reference, not copied, so later reads of its flags and id see that same
     * object.
     */
    public McbGwS0CbenRmtDev(S0CbenGwInfo info, @NonNull ClibScmCb2Dev subInfo) {
        super(info);
        mCbenInfo = info;
        // Builds a fresh gateway device through the info's generator. The cast assumes the result
        // is a McbGwS0CbenDev, which the default generator returns only when mScmCb2Info is
        // non-null and isVaild() holds.
        mCbenGwDev = (McbGwS0CbenDev) mCbenInfo.createDevInterface();
        mCbenRmt = subInfo;
    }

    @Override
    public boolean isAuthorized() {
        // Returns false when no gateway device exists; otherwise the gateway's own authorization
        // decides.
        return mCbenGwDev != null && mCbenGwDev.isAuthorized();
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // The same set is cleared and refilled on each call, so a set returned earlier changes on
        // the next call.
        mSwipeBitSet.clear();
        // 在线时可编辑
        if (isOnline()) {
            // Action 17 is offered only while online; offline, the set stays empty.
            mSwipeBitSet.set(17);
        }
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        switch (action) {
            // Only 17 is handled, and it opens the rename/delete dialog. The result is 0 for every
            // action, and the base handler is never called.
            case 17:
                doEditAction(fragment);
                break;
        }
        return 0;
    }

    @Override
    public int getIconColorRid() {
        // Uses the main color when online or when getDisplayStat() is 1; any other offline state
        // uses the offline color.
        if (isOnline()) {
            return R.color.comm_main;
        } else {
            if (getDisplayStat() == 1) {
                return R.color.comm_main;
            } else {
                return R.color.comm_offline_color;
            }
        }
    }

    @Override
    public int getIconRid() {
        return R.drawable.cbgw_rf_light_rmt_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.cbgw_dev_zk_name;
    }

    @Override
    public int getMajorColorRid() {
        // A non-zero common status color wins. A 0 falls back to a theme color: the title color
        // when gateway info is set, and the offline color otherwise.
        int color = getCommDevStatusRes(true);
        if(color == 0){
            if(mCbenInfo != null) {
                color = UiShareData.sThemeManager.getThemeResId(
                        com.galmevo.base.R.styleable.CustomTheme_color_theme_item_title, com.galmevo.base.R.color.comm_black_85);
            }
            else {
                color = UiShareData.sThemeManager.getThemeResId(
                        com.galmevo.base.R.styleable.CustomTheme_color_dev_offline, com.galmevo.base.R.color.comm_offline_color);
            }
        }
        return color;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The online text follows bit 2 of the board entry's own flag, not the gateway state; a
        // null entry gives empty text.
        if (mCbenRmt != null) {
            sb.append(ThemeManager.getString(mCbenRmt.isOnline() ? R.string.bsvw_comm_online : R.string.bsvw_comm_offline));
        }
        return sb;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean userClick) {
        if (userClick) {
            // Opens the light page for the gateway handle and the board id, and returns true even
            // when nothing was opened.
            CbenGwLightFragment.showThisPage(context, getHandle(), mCbenRmt.getId());
        }
        return true;
    }

    @Override
    @NonNull
    public DevRanks getDevRank() {
        return DevRanks.GATEWAY_CB;
    }

    @Override
    public boolean isVirtualDev() {
        return true;
    }

    @Override
    public String branchId() {
        return CbenGwBranchDev.sBranchId;
    }

    @Override
    public boolean canUpgrade() {
        return false;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        // 智控板遥控器不可以直接控制属性
        return 0;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        // The virtual device has no WiFi info, settings interface or digest of its own, so these
        // methods return null and getDevAttr returns 0.
        return null;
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

    /**
     * 遥控器编辑操作
     */
    private void doEditAction(@NonNull final BaseFragment fragment) {
        // The dialog lists two items, rename and then delete, each bound to the handle passed back
        // as hd.
        SwipeItemHelper.getInstance().showCustomSwipeEditDialog(fragment, getHandle(),
                new OnDefaultSwipeEditListener() {
                    @Override
                    public List<SwipeEditItem> getEditItems(int hd) {
                        List<SwipeEditItem> items = new ArrayList<>();
                        // 编辑名称
                        items.add(buildModifyName(hd)
                                .setOnClickListener(new SwipeEditItem.OnItemClickListener(){
                                    @Override
                                    public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev device) {
                                        doModifyName(fragment);
                                    }
                                }));
                        // 删除
                        items.add(new SwipeEditItem(ThemeManager.getString(R.string.bsvw_comm_delete), ThemeManager.getColor(R.color.comm_alarm_color))
                                .setHandle(hd)
                                .setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev device) {
                                        doDelVirtualDev(fragment);
                                    }
                                }));
                        return items;
                    }
                });
    }

    /**
     * 修改名字
     */
    private void doModifyName(@NonNull final BaseFragment fragment) {
        DialogFactory.showModifyNameDialog(fragment, "", ThemeManager.getString(R.string.bsvw_name_desc), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered name arrives as the view's tag. An empty name shows a toast and
                // nothing is saved.
                final String name = (String) v.getTag();
                if (SysUtils.Text.isEmpty(name)) {
                    AlertToast.showAlert(fragment, ThemeManager.getString(R.string.bsvw_name_not_empty));
                } else {
                    modifyDevName(name);
                }
            }
        });
    }

    @Override
    public int modifyDevName(String newName) {
        // Names are stored per gateway serial number and board id, so two boards on one gateway
        // keep separate names.
        return CbenHelper.setZkName(getSn(), mCbenRmt.getId(), newName);
    }

    @Override
    public String getNickName() {
        // Reads the stored name for the gateway device's serial number and this board id.
        return CbenHelper.getZkName(mCbenGwDev.getSn(), mCbenRmt.getId());
    }

    /**
     * 删除该设备
     */
    private void doDelVirtualDev(BaseFragment fragment) {
        String msg = ThemeManager.getString(R.string.bsvw_del_normal_device_tip);
        final MsgDialogFragment msgDialogFragment = DialogFactory.buildMsgDialog(msg, 0);
        msgDialogFragment.setTitle(R.string.bsvw_comm_delete);
        msgDialogFragment.setPositiveMsg(R.string.bsvw_comm_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the entry natively by gateway handle and id, then records it with
                // setCbZkNotShow. The generator lists only entries that getCbZkIsShow accepts, so
                // it can skip this one afterwards.
                S0CbenGwInfo.jniDeleteCbenDev(mCbenGwDev.getHandle(), mCbenRmt.getId());
                // 存储起来，点击添加时，不再出现
                CbenConfigHelper.getInstance().setCbZkNotShow(getSn(), mCbenRmt.getId());
                // 关闭对话框
                msgDialogFragment.dismiss();
            }
        });
        msgDialogFragment.show(fragment);
    }

    /**
     * 虚拟遥控器生成器
     */
    public static class LightVirtualRmtGenerator implements McbIDevUiGenerator {

        @Override
        public List<DevUiInterface> getDevUiInterfaces(McbGwInfo info) {
            // Info that is not an S0CbenGwInfo, or that has no board block or entries, gives an
            // empty list.
            List<DevUiInterface> devs = new ArrayList<>(1);

            // 遍历所有 CB 子设备，生成虚拟设备
            if (info instanceof S0CbenGwInfo) {
                S0CbenGwInfo cbGwInfo = (S0CbenGwInfo) info;
                if (cbGwInfo == null || cbGwInfo.mScmCb2Info == null || cbGwInfo.mScmCb2Info.mDevs == null) {
                    return devs;
                }
                // 跳过被用户删除的设备

                for (ClibScmCb2Dev cbZkDev : cbGwInfo.mScmCb2Info.mDevs) {
                    // Both checks are needed: bit 0 of the flag marks a created entry, and the
                    // stored show state filters out entries the user deleted. For example, flag 5
                    // (binary 101) has bit 0 set and is added if shown, while flag 6 (binary 110)
                    // is skipped.
                    boolean cbZkIsShow = CbenConfigHelper.getInstance().getCbZkIsShow(info.getSn(), cbZkDev.getId());
                    if (cbZkDev.isCreated() && cbZkIsShow) {
                        devs.add(new McbGwS0CbenRmtDev(cbGwInfo, cbZkDev));
                    }
                }
            }
            return devs;
        }

    }

}
