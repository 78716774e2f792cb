/*
 * Supplies the shared sorting rules, row data and tap handling for device lists. A lazily created
 * singleton builds five comparators once and its getters hand out those same objects.
 * createNormalDevData turns one BaseDev into a DevListData row: swipe menu, icon, title, two
 * descriptions and an upgrade marker. onClickItem routes a tapped row by device kind and state,
 * through a fixed chain of checks where the first match wins. onClickDevUpgrade and
 * handleSwipeItem handle the upgrade and swipe-menu taps, showing toasts through AlertToast with
 * text from ThemeManager.
 */
package com.galmevo.community.ui.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.helper.LowPowerHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.ui.CmtyDevTypeFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Comparator;

/**
 * <p>设备列表辅助类</p>
 */
public final class DevListHelper {
    /** 单例 */
    private static volatile DevListHelper sHelper;
    /** 子设备列表的Comparator */
    private Comparator<Slave> mSlaveComparator;
    /** 普通设备列表的Comparator */
    private Comparator<BaseDev> mDevComparator;
    /** 普通设备列表按名称的Comparator */
    private Comparator<BaseDev> mDevNameComparator;
    /** 普通设备列表按设备等级的Comparator */
    private Comparator<BaseDev> mDevNewComparator;
    /** wifi设备列表的Comparator */
    private Comparator<WifiDev> mWiFiComparator;

    /**
     * The comparators keep no state, so one instance of each can be shared by every list. Their
     * last tie-breaker is always SysUtils.Text.compareTo on names.
     */
    private DevListHelper() {
        mSlaveComparator = new Comparator<Slave>() {
            @Override
            public int compare(Slave o1, Slave o2) {
                // A Slave that is not also a BaseDev counts as having invalid data. The rows come
                // out as valid-data rows by name, then the rest with online before offline, each
                // group by name. A valid offline slave still sorts before an invalid online one,
                // because validity is checked first.
                boolean aDataValid = o1 instanceof BaseDev ? ((BaseDev) o1).checkDataValid() : false;
                boolean bDataValid = o2 instanceof BaseDev ? ((BaseDev) o2).checkDataValid() : false;

                if (aDataValid && bDataValid) {
                    return SysUtils.Text.compareTo(UiUtils.Dev.getSlaveShowName(o1), UiUtils.Dev.getSlaveShowName(o2));
                } else if (aDataValid || bDataValid) {
                    return aDataValid ? -1 : 1;
                }

                boolean aOnline = o1.isOnline();
                boolean bOnline = o2.isOnline();
                // This condition is true exactly when both devices share the same online state, so
                // the name decides.
                if ((aOnline && bOnline) || (!aOnline && !bOnline)) {
                    return SysUtils.Text.compareTo(UiUtils.Dev.getSlaveShowName(o1), UiUtils.Dev.getSlaveShowName(o2));
                } else {
                    return aOnline ? -1 : 1;
                }
            }
        };

        mDevComparator = new Comparator<BaseDev>() {
            @Override
            public int compare(BaseDev o1, BaseDev o2) {
                boolean aIsBranch = o1 instanceof BranchDev;
                boolean bIsBranch = o2 instanceof BranchDev;
                if (aIsBranch && bIsBranch) {
                    // Branch devices come first, larger getDevSize earlier: sizes 5 (o1) and 2
                    // (o2) give 2 - 5 = -3, so the one with 5 leads. Equal sizes return 0.
                    return ((BranchDev) o2).getDevSize() - ((BranchDev) o1).getDevSize();
                } else if (aIsBranch || bIsBranch) {
                    return aIsBranch ? -1 : 1;
                }

                // For non-branch devices online ones come first, then ties are broken by show
                // name.
                boolean aOnline = o1.isOnline();
                boolean bOnline = o2.isOnline();
                if ((aOnline && bOnline) || (!aOnline && !bOnline)) {
                    return SysUtils.Text.compareTo(UiUtils.Dev.getDevShowName(o1), UiUtils.Dev.getDevShowName(o2));
                } else {
                    // 在线优先
                    return aOnline ? -1 : 1;
                }
            }
        };

        // Uses the same online-then-name rule as mDevComparator but puts branch devices in no
        // separate group.
        mDevNameComparator = new Comparator<BaseDev>() {
            @Override
            public int compare(BaseDev o1, BaseDev o2) {
                boolean aOnline = o1.isOnline();
                boolean bOnline = o2.isOnline();
                if ((aOnline && bOnline) || (!aOnline && !bOnline)) {
                    return SysUtils.Text.compareTo(UiUtils.Dev.getDevShowName(o1), UiUtils.Dev.getDevShowName(o2));
                } else {
                    // 在线优先
                    return aOnline ? -1 : 1;
                }
            }
        };

        mDevNewComparator = new Comparator<BaseDev>() {
            @Override
            public int compare(BaseDev o1, BaseDev o2) {
                boolean aIsBranch = o1 instanceof BranchDev;
                boolean bIsBranch = o2 instanceof BranchDev;
                if (aIsBranch && bIsBranch) {
                    // Branches first, ordered by ascending getDevRank ordinal: ordinals 1 and 3
                    // give 1 - 3 = -2, so rank 1 leads. Equal ranks compare getDevName here,
                    // unlike getDevShowName for non-branch devices.
                    int aNum = o1.getDevRank().ordinal();
                    int bNum = o2.getDevRank().ordinal();
                    if (aNum == bNum) {
                        // 字符降序
                        return -SysUtils.Text.compareTo(UiUtils.Dev.getDevName(o1), UiUtils.Dev.getDevName(o2));
                    }
                    // 升序
                    return aNum - bNum;
                } else if (aIsBranch || bIsBranch) {
                    return aIsBranch ? -1 : 1;
                }

                // Non-branch devices: online before offline, then ascending rank ordinal, then
                // reversed show name.
                boolean aOnline = o1.isOnline();
                boolean bOnline = o2.isOnline();
                if ((aOnline && bOnline) || (!aOnline && !bOnline)) {
                    int aNum = o1.getDevRank().ordinal();
                    int bNum = o2.getDevRank().ordinal();
                    if (aNum == bNum) {
                        // 字符降序
                        return -SysUtils.Text.compareTo(UiUtils.Dev.getDevShowName(o1), UiUtils.Dev.getDevShowName(o2));
                    }
                    // 升序
                    return aNum - bNum;
                } else {
                    // 在线优先
                    return aOnline ? -1 : 1;
                }
            }
        };

        mWiFiComparator = new Comparator<WifiDev>() {
            @Override
            public int compare(WifiDev o1, WifiDev o2) {
                boolean aOnline = o1.isOnline();
                boolean bOnline = o2.isOnline();
                if ((aOnline && bOnline) || (!aOnline && !bOnline)) {
                    // Within the same online state, Master devices come before other Wi-Fi
                    // devices, and the show name decides among equals.
                    boolean aIsMaster = o1 instanceof Master;
                    boolean bIsMaster = o2 instanceof Master;
                    if ((aIsMaster && bIsMaster) || (!aIsMaster && !bIsMaster)) {
                        return SysUtils.Text.compareTo(UiUtils.Dev.getDevShowName(o1), UiUtils.Dev.getDevShowName(o2));
                    }
                    // 网关靠前
                    return aIsMaster ? -1 : 1;
                } else {
                    // 在线优先
                    return aOnline ? -1 : 1;
                }
            }
        };
    }

    /**
     * 获取DevListHelper的实例
     *
     * @return DevListHelper的实例
     */
    public static DevListHelper getHelper() {
        if (sHelper == null) {
            synchronized (DevListHelper.class) {
                if (sHelper == null) {
                    sHelper = new DevListHelper();
                }
            }
        }

        return sHelper;
    }

    /**
     * 获取子设备列表的Comparator
     *
     * @return 子设备列表的Comparator
     */
    public Comparator<Slave> getSlaveComparator() {
        return mSlaveComparator;
    }

    /**
     * 获取普通设备列表的Comparator
     *
     * @return 普通设备列表的Comparator
     */
    public Comparator<BaseDev> getDevComparator() {
        return mDevComparator;
    }

    /**
     * 获取普通设备列表按名称的Comparator
     *
     * @return 普通设备列表按名称的Comparator
     */
    public Comparator<BaseDev> getDevNameComparator() {
        return mDevNameComparator;
    }

    /**
     * 获取普通设备列表按设备等级的Comparator
     *
     * @return 普通设备列表按设备等级的Comparator
     */
    public Comparator<BaseDev> getDevNewComparator() {
        return mDevNewComparator;
    }

    /**
     * 获取wifi设备列表的Comparator
     *
     * @return wifi设备列表的Comparator
     */
    public Comparator<WifiDev> getWiFiComparator() {
        return mWiFiComparator;
    }

    /**
     * 创建普通设备数据
     *
     * @param context 上下文
     * @param extraObj 外部数据，一般是BaseDev或Slave对象
     * @param listener 左滑条目点击事件
     * @return 返回创建的的数据
     */
    @NonNull
    public DevListData createNormalDevData(Context context, @NonNull BaseDev extraObj,
                                           OnSwipeMenuItemClickListener listener) {
        DevListData data = new DevListData();

        // 创建左滑item
        EnhBitSet swipeActions = extraObj.getSwipeActions();
        // When the set has bit 17 and the Wi-Fi device reports a low firmware version, every other
        // bit is dropped so the swipe menu offers that single action.
        if (swipeActions != null && swipeActions.get(17)
                && extraObj instanceof WifiDev && ((WifiDev) extraObj).isDevVersionLow()) {
            // 固件版本较低，只保留该左滑操作
            swipeActions.clear();
            swipeActions.set(17);
        }
        data.setSwipeMenuItem((SwipeItemHelper.getInstance()
                .createSwipeMenuByBitSet(swipeActions, listener)));
        data.extraObj = extraObj;

        // 设置item属性
        data.icon = extraObj.getIconRid();
        data.iconColor = extraObj.getIconColorRid();
        data.title = UiUtils.Dev.getDevShowName(extraObj);
        // If the show name is empty, the title falls back to the name resource of the device type.
        if (SysUtils.Text.isEmpty(data.title)) {
            data.title = ThemeManager.getString(extraObj.getNameRid());
        }
        data.desc = extraObj.getMajorDesc(context);
        data.richDesc = extraObj.getMinorDesc(context);
        // The arrow appears only when data is valid, which matches onClickItem opening the control
        // page only in that case.
        data.showArrow = extraObj.checkDataValid();
        if (extraObj instanceof BranchDev) {
            BranchDev branchDev = (BranchDev) extraObj;
            branchDev.getPrimeDev();
            // 可升级时显示升级图标
            data.rightIcon = extraObj.canUpgrade() ? R.drawable.bsvw_comm_upgrade : 0;
        } else {
            // 可升级时显示“点击升级”
            data.rightDesc = extraObj.canUpgrade()
                    ? ThemeManager.getString(com.galmevo.base.R.string.bsvw_comm_click_upgrade) : null;

            if (extraObj instanceof Master) {
                // 主机有子设备可升级时显示升级图标
                data.rightIcon = extraObj.canMcbSlaveUpgrade() ? R.drawable.bsvw_comm_upgrade : 0;
            }
        }
        // Each row that is built also runs the low-power check for its device.
        LowPowerHelper.getHelper().checkLowPowerAlarm(extraObj);
        return data;
    }


    /**
     * 单击普通设备列表条目事件
     *
     * @param fragment 当前的Fragment
     * @param dev 被点击的设备
     * @param isCloudMode true时主机不跳转到子设备列表页面
     */
    public void onClickItem(@NonNull BaseFragment fragment, @NonNull BaseDev dev, boolean isCloudMode) {
        // Passes isBind false and no listener, so a valid device opens through gotoControlPage.
        onClickItem(fragment, dev, isCloudMode, false, null);
    }

    /**
     * 单击普通设备列表条目事件
     *
     * @param fragment 当前的Fragment
     * @param dev 被点击的设备
     * @param isCloudMode true时主机不跳转到子设备列表页面
     * @param isBind true时调用showControlPage，false时调用gotoControlPage
     * @param listener 子设备绑定成功的监听器
     */
    public void onClickItem(@NonNull BaseFragment fragment, @NonNull BaseDev dev, boolean isCloudMode,
                            boolean isBind, final View.OnClickListener listener) {
        // The checks below run in a fixed order and the first match returns. With isCloudMode
        // true, a Master skips its own branch and falls through to the later checks like any other
        // device.
        if (dev instanceof BranchDev) {
            BranchDev branchDev = (BranchDev) dev;
            // 分支设备跳到分支设备列表页面
            CmtyDevTypeFragment.showThisPage(fragment, ThemeManager.getString(branchDev.getNameRid()),
                    branchDev.branchId(), 0L);
            return;
        }
        if (!isCloudMode && dev instanceof Master) {
            // 主机跳到其对应的子设备界面
            CmtyDevTypeFragment.showThisPage(fragment, UiUtils.Dev.getDevShowName(dev),
                    dev.branchId(), dev.getSn());
            return;
        }
        if (dev instanceof ProbeDev) {
            // 探测设备直接进入控制界面
            ProbeDev probeDev = (ProbeDev) dev;
            probeDev.gotoControlPage(fragment, true);
            return;
        }

        final Slave slave = dev instanceof Slave ? (Slave) dev : null;
        if (slave != null && slave.isUnBound()) {
            // 子设备未绑定主机，显示绑定对话框
            DialogFactory.showBindSlaveDialog(fragment, dev, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permission is checked on every tap in the bind dialog. Without ADMIN the tap
                    // does nothing and shows no message.
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        // 权限不足
                        return;
                    }

                    // The tapped view's tag must hold the chosen master handle as an Integer; any
                    // other tag is ignored.
                    if (v.getTag() instanceof Integer) {
                        int masterHandle = (Integer) v.getTag();
                        // 绑定子设备
                        if (slave.bound2Master(masterHandle)) {
                            AlertToast.showAlert(fragment, ThemeManager.getString(R.string.bsvw_comm_binding));
                            if (listener != null) {
                                listener.onClick(v);
                            }
                        }
                    }
                }
            });
            return;
        }
        if (slave != null && slave.isBinding()) {
            // 子设备正在绑定
            AlertToast.showAlert(fragment, ThemeManager.getString(R.string.bsvw_comm_binding));
            return;
        }

        // This case needs a last error of -18 together with isSupportLnkg false; either alone
        // falls through to the display check.
        if (dev instanceof WifiDev && ((WifiDev) dev).getLastError() == -18 && !dev.isSupportLnkg()) {
            // 需要用户重新输入密码
            final long devSn = dev.getSn();
            DialogFactory.showModifyPwdDialog(fragment, "", ThemeManager.getString(R.string.bsvw_comm_password), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog hands the entered text back as the view's tag. An empty password
                    // shows a toast and returns without calling addDev.
                    String pwd = (String) v.getTag();
                    if (SysUtils.Text.isEmpty(pwd)) {
                        AlertToast.showAlert(fragment, ThemeManager.getString(R.string.bsvw_pwd_not_empty));
                        return;
                    }

                    // 添加设备尝试重连
                    UiShareData.sApiFactory.addDev(devSn, pwd);
                }
            });
            return;
        }

        // The native display state is passed through KitRs.clibRsMap, and any nonzero mapped value
        // shows the device's major description as a tip instead of opening it.
        if (KitRs.clibRsMap(Clib.jniCheckDevDisplayStat(dev.getHandle())) != 0) {
            // 设备未就绪，显示提示信息
            showDevTips(fragment, dev.getMajorDesc(fragment.getContext()).toString());
            return;
        }

        // 数据有效时进入控制页面
        if (dev.checkDataValid()) {
            // isBind picks showControlPage over gotoControlPage; the returned flag is only logged.
            boolean result = isBind ? dev.showControlPage(fragment, true) : dev.gotoControlPage(fragment, true);
            Log.Tools.i("control dev go to control page, result = %s", result);
        } else {
            showDevTips(fragment, ThemeManager.getString(R.string.bsvw_comm_obtain_data));
        }
    }

    private void showDevTips(BaseFragment fragment, String tips) {
        // If the tip equals the connecting string, it is swapped for the longer connecting tips
        // text; any other tip is shown as given. tips must not be null, since equals is called on
        // it.
        AlertToast.showAlert(fragment, tips.equals(ThemeManager.getString(R.string.bsvw_comm_connecting))
                ? ThemeManager.getString(R.string.bsvw_comm_connecting_tips) : tips);
    }

    /**
     * 点击设备的升级事件
     *
     * @param fragment 当前的Fragment
     * @param dev 被点击的设备
     */
    public void onClickDevUpgrade(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
        // 按钮声音
        CommSoundHelper.getInstance().playSound(1);
        // The button sound plays before this check, so it plays even when the upgrade is blocked.
        // The check uses this device's handle.
        if (ShareData.sUpgradeManager.isUpgradingMcbSlave(dev.getHandle())) {
            // 正在升级扩展，当前不允许升级其他子设备
            AlertToast.showAlert(fragment, ThemeManager.getString(R.string.bsvw_upgrade_upgrading_mcb_slave));
            return;
        }
        dev.onClickUpgrade();
    }

    /**
     * 滑动item响应
     *
     * @param fragment 当前的Fragment
     * @param dev 左滑中的设备
     * @param menuIndex 当前选中的左滑操作index
     */
    public void handleSwipeItem(@NonNull BaseFragment fragment, @NonNull BaseDev dev, int menuIndex) {
        // The swipe helper gets both the handle and the device together with the menu index, and
        // its result is logged.
        int result = SwipeItemHelper.getInstance().handleClickSwipeMenu(fragment, dev.getHandle(), dev, menuIndex);
        Log.Fragment.d("click the swipe_menu : " + dev + ",menuIndex = " + menuIndex + ",result = " + result);
        // 无权限操作该设备
        if (result == -32 || result == -31) {
            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
        }
    }
}
