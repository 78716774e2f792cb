/*
 * Models a light remote control reported by one or more mcb gateways as a virtual slave device.
 * Its display name is kept in local shared preferences, keyed by remote id, rather than on the
 * device. The static helpers find gateways by handle and scan their lamp-remote lists for a remote
 * id. Matching entries are merged through mergeDevInfo so one remote yields one device. The lights
 * a remote drives are found by asking each gateway in the remote's handle list for its slaves and
 * keeping those bound to the remote id. Most device operations, such as upgrade, settings and
 * attributes, are stubbed out.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibLampRemote;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.data.McbIInfoGenerator;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbRmtInfo;
import com.galmevo.mcblight.ui.rmt.McbLightRemoteFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯光遥控器设备数据模型
 */
public class McbLightRmtDev extends MacbeeSlave {
    public static final String BRANCH_MCB_LIGHT_RMT_ID = "branch.mcb.light.rmt";

    public static final String SAVE_DATA_KEY = "rf_rmt_id_";
    private static final String SF_SHARE_PRE = "com.utils.LocalInfoStoreUtils";
    /**
     * Shared by all instances and by the static helpers, so names saved by modifyDevName are
     * visible to getNickName and getStoreRmtName.
     */
    public static final ISharedPrf sSharePre =
            StoreManager.getInstance().getCustomSharedPrfInterface(SF_SHARE_PRE);
    private ClibMcbRmtInfo mRmtInfo;// 注册信息
    private ClibLampRemote mRmt;
    private BaseDev mGwDev;

    public McbLightRmtDev(@NonNull ClibMcbRmtInfo info) {
        super(info);
        mRmtInfo = info;
        mRmt = info.getRemoteInfo();
        // The gateway is resolved once, at construction. If it is not registered at that moment,
        // isAuthorized stays false for this instance.
        mGwDev = UiShareData.sApiFactory.getDev(mRmtInfo.getHandle());
    }

    public int getRemoteId() {
        return mRmt.mRemoteId;
    }

    @NonNull
    public ClibLampRemote getLampRemote() {
        return mRmt;
    }

    @Override
    public boolean isAuthorized() {
        return mGwDev != null && mGwDev.isAuthorized();
    }

    @Override
    public long getSn() {
        return super.getSn();
    }

    // 仅支持编辑操作
    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet actions = new EnhBitSet();
        // Action id 17 is the only swipe action, and doSwipeAction acts on only that id.
        actions.set(17);
        return actions;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        if (action == 17) {
            doEditAction(fragment);
        }
        // Returns 0 whatever the action, including ids it ignores.
        return 0;
    }

    protected void doEditAction(@NonNull BaseFragment fragment) {
        // 编辑
        SwipeItemHelper.getInstance().showCustomSwipeEditDialog(fragment, getHandle(),
                new OnDefaultSwipeEditListener() {
                    @Override
                    public List<SwipeEditItem> getEditItems(int item_id) {
                        List<SwipeEditItem> items = new ArrayList<>();
                        SwipeEditItem item = buildModifyName(item_id);
                        items.add(item.setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseFragment fragment,
                                                    @NonNull BaseDev dev) {
                                doModifyName(fragment);
                            }
                        }));
                        return items;
                    }
                });
    }

    protected void doModifyName(@NonNull BaseFragment fragment) {
        // 修改名称
        DialogFactory.showModifyNameDialog(fragment, "",
                ThemeManager.getString(R.string.bsvw_name_desc),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog passes the entered text through the view's tag. An empty name
                        // only shows a toast and nothing is saved.
                        String name = (String) v.getTag();
                        if (SysUtils.Text.isEmpty(name)) {
                            AlertToast.showAlert(fragment,
                                    ThemeManager.getString(R.string.bsvw_name_not_empty));
                        } else {
                            modifyDevName(name);
                        }
                    }
                });
    }

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_rmt_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.mlgt_rmt_def_name;
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // A status resource id of 0 means no special status applies, so the remote is described as
        // online.
        int dev_status_res = getCommDevStatusRes(false);
        if (dev_status_res != 0) {
            sb.append(ThemeManager.getString(dev_status_res));
        } else {
            sb.append(ThemeManager.getString(R.string.bsvw_comm_online));
        }
        return sb;
    }

    @Override
    public int getMasterHandle() {
        return mRmtInfo.getHandle();
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.NONE;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mlgt_rmt_icon;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean goto_page) {
        if (goto_page) {
            McbLightRemoteFragment.showThisPage(context, this);
        }
        // Returns true even when goto_page is false, so the remote always reports that it has a
        // control page.
        return true;
    }

    @Override
    public String getNickName() {
        // Prefers a locally saved name. Otherwise it builds the default name followed by the
        // remote id as formatted by UiUtils.Dev.getFormatNum.
        String name = sSharePre.take(getRmtKey(getSn(), getRemoteId()), "");
        if (SysUtils.Text.isEmpty(name)) {
            return ThemeManager.getString(getNameRid()) + UiUtils.Dev.getFormatNum(getRemoteId());
        }
        return name;
    }

    @NonNull
    public List<Integer> getHandles() {
        return mRmtInfo.getHandles();
    }

    public boolean isSupportDelay() {
        // Returns true as soon as one bound light supports power delay. An empty list gives false.
        List<McbLightSlave> rmtGroupLightSlaves = getRmtLightSlaveList();
        for (MacbeeSlave light : rmtGroupLightSlaves) {
            if (light instanceof McbLightSlave) {
                if (((McbLightSlave) light).getMcbLight().isSupportPowerDelay()) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<McbLightSlave> getRmtLightSlaveList() {
        List<MacbeeSlave> slaves = new ArrayList<>();
        List<Integer> handles = getHandles();

        // Gathers slaves from every gateway in the remote's handle list. Handles that do not
        // resolve to an mcb gateway are skipped.
        for (int hd : handles) {
            McbGwDev gwDev = getGwDev(hd);
            if (gwDev != null) {
                slaves.addAll(gwDev.getAllMacbeeSlaves());
            }
        }

        List<McbLightSlave> filter = new ArrayList<>();
        for (MacbeeSlave slave : slaves) {
            if (slave instanceof McbLightSlave) {
                // Keeps only light slaves whose remote list contains this remote's id.
                if (((McbLightSlave) slave).containRemoteId(getRemoteId())) {
                    filter.add((McbLightSlave) slave);
                }
            }
        }
        return filter;
    }

    @Override
    public int modifyDevName(String name) {
        // Returns 0 when the preference store reports a successful save and -1 otherwise. Only the
        // local store changes.
        if (sSharePre.save(getRmtKey(getSn(), getRemoteId()), name)) {
            return 0;
        }
        return -1;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.LIGHT_REMOTE;
    }

    public static String getRmtKey(long sn, int remote_id) {
        // The key is the prefix followed by the decimal remote id, so remote 5 gives
        // "rf_rmt_id_5"; sn does not enter the key.
        return SAVE_DATA_KEY + String.valueOf(remote_id);
    }

    public static McbGwDev getGwDev(int handle) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        // Returns null for unknown handles and for devices that are not mcb gateways.
        if (dev instanceof McbGwDev) {
            return (McbGwDev) dev;
        }
        return null;
    }

    private static List<McbGwDev> getAllGwDev() {
        List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
        List<McbGwDev> gws = new ArrayList<>();

        for (BaseDev dev : devs) {
            if (dev instanceof McbGwDev) {
                gws.add((McbGwDev) dev);
            }
        }
        return gws;
    }

    public static McbLightRmtDev getRmtDev(int remote_id) {
        return getRmtDev(getAllGwDev(), remote_id);
    }

    private static McbLightRmtDev getRmtDev(@NonNull List<McbGwDev> gws, int remote_id) {
        List<ClibMcbRmtInfo> infos = new ArrayList<>();

        for (McbGwDev gw : gws) {
            McbGwInfo info = gw.getMcbGwInfo();
            // Gateways with no info, no gateway info or no remote list contribute nothing. Each
            // matching non-null remote becomes its own info.
            if (info != null && info.mGwInfo != null && info.mGwInfo.mLampRemote != null) {
                for (ClibLampRemote remote : info.mGwInfo.mLampRemote) {
                    if (remote != null && remote.mRemoteId == remote_id) {
                        infos.add(new ClibMcbRmtInfo(info.getHandle(), info.isOnline(), remote));
                    }
                }
            }
        }

        List<ClibMcbRmtInfo> distinctInfos = new ArrayList<>();
        for (ClibMcbRmtInfo info : infos) {
            boolean merged = false;
            for (ClibMcbRmtInfo inner : distinctInfos) {
                // Each info is merged into the first distinct entry that accepts it, or starts a
                // new entry. Only the first distinct entry is turned into a device; any later ones
                // are dropped.
                if (inner.mergeDevInfo(info)) {
                    merged = true;
                    break;
                }
            }
            if (!merged) {
                distinctInfos.add(info);
            }
        }

        if (distinctInfos.size() > 0) {
            ClibMcbRmtInfo distinct = distinctInfos.get(0);
            return new McbLightRmtDev(distinct);
        }
        return null;
    }

    public static McbLightRmtDev getRmtDev(int[] handles, int remote_id) {
        List<McbGwDev> gws = new ArrayList<>();
        // A null handle array gives null. Handles that are not mcb gateways are skipped, and if
        // none remain the search finds nothing and also gives null.
        if (handles == null) {
            return null;
        }
        for (int hd : handles) {
            McbGwDev gw = getGwDev(hd);
            if (gw != null) {
                gws.add(gw);
            }
        }
        return getRmtDev(gws, remote_id);
    }


    boolean mergeRmtDev(@NonNull McbLightRmtDev b) {
        // Delegates to the info merge; McbLightRmtBranch.addDev relies on this return value to
        // decide whether to add a new entry.
        return mRmtInfo.mergeDevInfo(b.mRmtInfo);
    }

    public static String getStoreRmtName(int hd) {
        // Looks up the saved name using hd as the remote id, so it finds names saved for a remote
        // whose id equals hd. It returns an empty string when none is stored.
        return sSharePre.take(getRmtKey(hd, hd), "");
    }

    public static class LightRmtInfoGenerator implements McbIInfoGenerator {
        @Override
        public List<DevInfoInterface> getDevInfoInterfaces(McbGwInfo gw_info) {
            // Produces one registration info per non-null lamp remote in the gateway. A null
            // gateway info or remote list gives an empty list.
            List<DevInfoInterface> temp = new ArrayList<>();
            if (gw_info != null && gw_info.mGwInfo != null && gw_info.mGwInfo.mLampRemote != null) {
                for (ClibLampRemote remote : gw_info.mGwInfo.mLampRemote) {
                    if (remote != null) {
                        ClibMcbRmtInfo info =
                                new ClibMcbRmtInfo(gw_info.getHandle(), gw_info.isOnline(), remote);
                        temp.add(info);
                    }
                }
            }
            return temp;
        }
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.mlgt_colorful_rmt_ic;
    }

    @Override
    public String branchId() {
        return BRANCH_MCB_LIGHT_RMT_ID;
    }

    /**
     * From here down, the remote reports itself as a virtual device without upgrade support,
     * settings, digest, common info or attributes. Callers must handle the null returns.
     */
    @Override
    public boolean canMcbSlaveUpgrade() {
        return false;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return null;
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
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attrId, int param) {
        return 0;
    }

    @Override
    public boolean isVirtualDev() {
        return true;
    }

    @Override
    public int getUpgradeProgress() {
        return 0;
    }

    @Override
    public int upgrade() {
        return 0;
    }
}
