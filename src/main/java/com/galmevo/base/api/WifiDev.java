/*
 * Abstract base for Wi-Fi devices: most getters read the ClibWifiDevInfo that subclasses supply
 * through getCommWifiInfo, and each falls back to a fixed default when that info is null. Login
 * state comes from the wrapped DevInfoInterface instead. The status methods combine the phone's
 * network state, online and login state, authorization, upgrade progress, alarms, the display
 * state and the last error into one string or color resource id for the UI. doSwipeAction with
 * opcode 17 builds the swipe edit menu. That menu's delete item calls doSwipeAction again with
 * opcode 20, which confirms and deletes through the shared data managers.
 */
package com.galmevo.base.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.impl.DefaultWiFiDetailInfoImpl;
import com.galmevo.base.cmpg.CmpgChangePwdFragment;
import com.galmevo.base.cmpg.CmpgModifyNameFragment;
import com.galmevo.base.cmpg.CmpgSmartConfigNextFragment;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象的WiFi设备对象，WiFi部分的一些通用属性和操作在这里实现，其余部分由子类实现.
 *
 */
public abstract class WifiDev extends BaseDev {
    public WifiDev(DevInfoInterface devInfoInterface) {
        super(devInfoInterface);
    }

    /**
     * 本次连接后，设备是否已经登录成功.
     * @return true 已登录; false 未登录.
     */
    public boolean isLogin() {
        // Login state is only known when the wrapped info is a WifiDevInfo. Any other
        // implementation reports not logged in, which makes checkDataValid false and sends both
        // status methods to their offline branch.
        if (mDevInfoInterface instanceof WifiDevInfo) {
            return ((WifiDevInfo) mDevInfoInterface).isLogin();
        }
        return false;
    }

    @Override
    public String getNickName() {
        ClibWifiDevInfo wifiInfo = getCommWifiInfo();
        if (wifiInfo != null) {
            String nickName = wifiInfo.getNickName();
            // The local database is consulted only when the device reports an empty name. Without
            // Wi-Fi info the method returns null and never looks at the database.
            if (SysUtils.Text.isEmpty(nickName)) {
                // 设备备注名为空，从本地数据库尝试获取一下
                nickName = ShareData.sLocalDBManager.getNickName(getSn());
            }
            return nickName;
        }
        return null;
    }

    public int getHomeId() {
        ClibWifiDevInfo wifiInfo = getCommWifiInfo();
        if (wifiInfo != null) {
            return wifiInfo.getHomeId();
        }
        // -1 is the home id reported when no Wi-Fi info is available.
        return -1;
    }

    @Override
    public boolean hasNickName() {
        ClibWifiDevInfo mainWifiDevInfo = getCommWifiInfo();
        if (mainWifiDevInfo != null) {
            String nickName = mainWifiDevInfo.getNickName();
            if (SysUtils.Text.isEmpty(nickName)) {
                // 设备备注名为空
                return false;
            } else {
                // A nickname that equals the serial number's text does not count as a nickname.
                // For example, with serial 12345 and nickname "12345" the result is false.
                return !nickName.equals(String.valueOf(getSn()));
            }
        }
        // The parent's answer is used only when no Wi-Fi info is available.
        return super.hasNickName();
    }

    @Override
    public int modifyDevName(String newName) {
        // The native return code is translated by clibRsMap and returned unchanged. The local
        // nickname is not updated here, so getNickName reflects the change only once the device
        // info changes.
        return KitRs.clibRsMap(Clib.jniModifyNickname(getHandle(), newName));
    }

    @Override
    public boolean checkDataValid() {
        // Data counts as valid only while the device is both logged in and online. Either state
        // alone is not enough.
        return isLogin() && isOnline() ;
    }

    /**
     * The upgrade check comes first, so an upgrading device gets the upgrade color even while
     * online. Only a display state of 1 gives the main color; every other state defers to the
     * parent.
     */
    @Override
    public int getIconColorRid() {
        /* 判断是否在升级中 */
        if (ShareData.sUpgradeManager.isWifiDevUpgrading(getHandle())) {
            return R.color.comm_upgrade_color;
        }
        /* 在线 */
        if (getDisplayStat() == 1) {
            return R.color.comm_main;
        }
        return super.getIconColorRid();
    }

    /**
     * 解析通用设备状态描述.
     * @param commStatus 通用状态，R.string...
     */
    protected String parseCommDevStatusText(@StringRes int commStatus) {
        // Only the upgrade-progress string receives an argument, the current progress for this
        // handle. All other ids are fetched without format arguments, so they must not contain
        // placeholders.
        if (commStatus == R.string.bsvw_comm_upgrade_process) {
            return ThemeManager.getString(commStatus,
                    ShareData.sUpgradeManager.getUpgradeProgress(getHandle()));
        }
        return ThemeManager.getString(commStatus);
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        int resId;
        int devStatusRes = getShortDevStatusRes(false);
        // 0 means "nothing to report". For example, an authorized, online device with an active
        // alarm yields 0 in string mode here, so its short text reads as online.
        if (devStatusRes == 0) {
            // 未找到问题时，返回 “在线”
            resId = R.string.bsvw_comm_online;
        } else {
            resId = devStatusRes;
        }

        return ThemeManager.getString(resId);
    }

    /**
     * 获取短信息（场景中的状态，T5灯灯组状态）
     * @param getColorId true,获取颜色Id; false,获取对应字符串Id，0 表示不提示。
     */
    protected int getShortDevStatusRes(boolean getColorId) {
        // offlineColorId is assigned only in color mode, and only the color-mode branches read it.
        // In string mode it stays 0 and is never used.
        int offlineColorId = 0;
        int commDescId;
        // Color mode starts from the theme's device text color and keeps it unless a branch
        // overrides it. String mode starts from 0, the no-notice value.
        if (getColorId) {
            commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_text_device, R.color.comm_black_85);
        } else {
            commDescId = 0;
        }
        NetUtil.NetState netState = SysUtils.Net.getNetState();
        // A disabled phone network is checked before any device state and overrides it. In color
        // mode this branch keeps the default text color.
        if (netState == NetUtil.NetState.DISABLE) {
            // 网络故障
            if (!getColorId) {
                commDescId = R.string.bsvw_comm_net_err;
            }
        } else if (isOnline() && isLogin()) {
            // 认证失败
            if (!isAuthorized()) {
                if (!getColorId) {
                    // This branch is reached only when the device is online and logged in but not
                    // authorized.
                    commDescId = R.string.bsvw_comm_not_auth;
                }
            } else if ((this instanceof AlarmDev) && ((AlarmDev) this).hasAlarm() != 0) {
                // 设备报警时显示红色
                if (getColorId) {
                    // An alarm turns only the color red; the short text deliberately shows nothing
                    // for it.
                    commDescId = R.color.comm_red;
                } else {
                    commDescId = 0;
                }
            }

        } else {
            // 掉线的时候，颜色使用浅灰色
            if (getColorId) {
                offlineColorId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_bg_offline_icon, R.color.comm_black_70);
            }

            // 掉线
            byte displayStat = getDisplayStat();
            // When no Wi-Fi info exists, getDisplayStat returns 5. That value skips the 1, 3 and 4
            // branches and falls into the error-code branch.
            if (displayStat == 1) {
                // 本该在线，由于各种原因，当前处于离线状态
                if (!getColorId) {
                    // In color mode this keeps the normal text color rather than the offline
                    // color, even though the device is offline.
                    commDescId = R.string.bsvw_comm_online;
                }
            } else if(displayStat == 3){
                if(getColorId){
                    commDescId = offlineColorId;
                } else {
                    commDescId = R.string.bsvw_comm_net_err;
                }
            } else if (displayStat == 4) {
                // 无错误信息，表示正在连接中
                if (getColorId) {
                    commDescId = offlineColorId;
                } else {
                    commDescId = R.string.bsvw_comm_connecting;
                }
            } else {
                // 根据错误码显示状态
                int lastError = getLastError();
                // getLastError returns -4 when there is no Wi-Fi info, so a device without info
                // still goes through getDevStatusRid. Codes with no mapping fall back to the
                // connecting text.
                if (lastError != 0) {
                    int resId = UiUtils.Dev.getDevStatusRid(lastError);
                    if (resId != 0) {
                        if (getColorId) {
                            commDescId = offlineColorId;
                        } else {
                            commDescId = resId;
                        }
                    } else {
                        //未找到对应的错误信息
                        if (getColorId) {
                            commDescId = offlineColorId;
                        } else {
                            commDescId = R.string.bsvw_comm_connecting;
                        }
                    }
                } else if (!isLogin()) {
                    // 没有登录
                    if (getColorId) {
                        // Every offline case below uses the same offline color. The cases differ
                        // only in which text they pick.
                        commDescId = offlineColorId;
                    } else {
                        commDescId = R.string.bsvw_comm_logining;
                    }
                } else if (!isOnline()) {
                    // 未检测到设备，设备不在线.
                    if (getColorId) {
                        commDescId = offlineColorId;
                    } else {
                        commDescId = R.string.bsvw_comm_connecting;
                    }
                } else {
                    if (getColorId) {
                        commDescId = offlineColorId;
                    } else {
                        commDescId = R.string.bsvw_comm_logining;
                    }
                }
            }
        }
        return commDescId;
    }

    /**
     * 获取通用设备状态字符串Id.
     * @param getColorId 是否获取颜色Id，true 获取颜色Id, false 获取状态String的id.
     * @return
     */
    protected int getCommDevStatusRes(boolean getColorId) {
        // This method follows the same decision tree as getShortDevStatusRes with three
        // differences. An authorized device shows upgrade progress and alarm descriptions. Colors
        // come from the theme title and description colors. String mode leaves 0 only for an
        // online device with nothing to report.
        int commDescId = 0;
        NetUtil.NetState netState = SysUtils.Net.getNetState();
        if (netState == NetUtil.NetState.DISABLE) {
            // 网络故障
            if (getColorId) {
                // With the phone network disabled, color mode gives the description color instead
                // of keeping a default.
                commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_desc, R.color.comm_black_60);
            } else {
                commDescId = R.string.bsvw_comm_net_err;
            }
        } else if (isOnline() && isLogin()) {
            // 认证失败
            if (!isAuthorized()) {
                if (getColorId) {
                    commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_title, R.color.comm_black_85);
                } else {
                    commDescId = R.string.bsvw_comm_not_auth;
                }
            } else if (ShareData.sUpgradeManager.isWifiDevUpgrading(getHandle())) {
                // 正在升级中， 显示当前升级进度.
                if (getColorId) {
                    commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_title, R.color.comm_black_85);
                } else {
                    // This id pairs with parseCommDevStatusText, which fills in the progress
                    // number when the text is built.
                    commDescId = R.string.bsvw_comm_upgrade_process;
                }
            } else if (this instanceof AlarmDev) {
                // hasAlarm returns an alarm id, with 0 meaning no alarm. A non-zero id is turned
                // into its own description through getAlarmDescRid.
                int alarmId = ((AlarmDev) this).hasAlarm();
                // 设备有故障
                if (alarmId != 0) {
                    if (getColorId) {
                        // 获取颜色Id，有故障显示红色
                        commDescId = R.color.comm_red;
                    } else {
                        commDescId = UiUtils.Dev.getAlarmDescRid(alarmId);
                    }
                } else {
                    // 设备无故障，使用主题标题颜色
                    if (getColorId) {
                        commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_title, R.color.comm_black_85);
                    }
                }
            } else {
                // For a device that is not an AlarmDev, online, authorized and not upgrading,
                // string mode returns 0 and color mode returns the title color.
                if (getColorId) {
                    commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_title, R.color.comm_black_85);
                }
            }
        } else {
            // 掉线
            byte displayStat = getDisplayStat();
            // The offline branches mirror the short version. Every color case here uses the theme
            // description color.
            if (displayStat == 1) {
                // 本该在线，由于各种原因，当前处于离线状态
                if (getColorId) {
                    commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_title, R.color.comm_black_85);
                } else {
                    commDescId = R.string.bsvw_comm_online;
                }
            } else if (displayStat == 3) {
                // 网络故障
                if (getColorId) {
                    commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_desc, R.color.comm_black_60);
                } else {
                    commDescId = R.string.bsvw_comm_net_err;
                }
            } else if (displayStat == 4) {
                // 无错误信息，表示正在连接中
                if (getColorId) {
                    commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_desc, R.color.comm_black_60);
                } else {
                    commDescId = R.string.bsvw_comm_connecting;
                }
            } else {
                // 根据错误码显示状态
                int lastError = getLastError();
                if (lastError != 0) {
                    // A non-zero error that getDevStatusRid cannot map is shown as connecting, not
                    // as a failure.
                    int resId = UiUtils.Dev.getDevStatusRid(lastError);
                    if (resId != 0) {
                        if (getColorId) {
                            commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_desc, R.color.comm_black_60);
                        } else {
                            commDescId = resId;
                        }
                    } else {
                        //未找到对应的错误信息
                        if (getColorId) {
                            commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_desc, R.color.comm_black_60);
                        } else {
                            commDescId = R.string.bsvw_comm_connecting;
                        }
                    }
                } else if (!isLogin()) {
                    // 没有登录
                    if (getColorId) {
                        // The logging-in text is chosen when there is no error code and the device
                        // is not logged in.
                        commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_desc, R.color.comm_black_60);
                    } else {
                        commDescId = R.string.bsvw_comm_logining;
                    }
                } else if (!isOnline()) {
                    // 未检测到设备，设备不在线.
                    if (getColorId) {
                        commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_desc, R.color.comm_black_60);
                    } else {
                        commDescId = R.string.bsvw_comm_connecting;
                    }
                } else {
                    if (getColorId) {
                        commDescId = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_desc, R.color.comm_black_60);
                    } else {
                        commDescId = R.string.bsvw_comm_logining;
                    }
                }
            }
        }
        return commDescId;
    }

    /**
     * 返回设备是否通过局域网连接.
     * @return
     */
    public boolean isLanConnect() {
        ClibWifiDevInfo wifiInfo = getCommWifiInfo();
        if (wifiInfo != null) {
            // Without Wi-Fi info the device is treated as not connected over the LAN.
            return wifiInfo.isLanConnect();
        }
        return false;
    }

    public byte getDisplayStat() {
        ClibWifiDevInfo wifiInfo = getCommWifiInfo();
        if (wifiInfo != null) {
            return wifiInfo.getDisplayStat();
        }
        // 5 is the fallback value when no Wi-Fi info exists. The status methods send it to their
        // error-code branch.
        return 5;
    }

    public int getLastError() {
        ClibWifiDevInfo wifiInfo = getCommWifiInfo();
        if (wifiInfo != null) {
            int lastError = wifiInfo.getLastError();
            // The raw native error is passed through clibErrorMap before callers see it. -4 below
            // is the value returned when no info exists.
            return KitRs.clibErrorMap(lastError);
        }
        return -4;
    }

    public String getVendorId() {
        ClibWifiDevInfo wifiInfo = getCommWifiInfo();
        if (wifiInfo != null) {
            // An empty string, not null, is returned when no Wi-Fi info exists.
            return wifiInfo.getVerdorId();
        }
        return "";
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        // A new detail object is built on every call from the current Wi-Fi info, which may be
        // null.
        return new DefaultWiFiDetailInfoImpl(this, getCommWifiInfo());
    }

    /**
     * 删除wifi设备，成功后清理该设备的扩展数据，失败时提示.
     */
    private void delWiFiDev() {
        // A return value of 0 from delWifiDev means success. Extension data is cleaned up only in
        // that case; any failure shows a generic toast and leaves the extension data untouched.
        if (ShareData.sDataManager.delWifiDev(getHandle()) == 0) {
            ShareData.sExtDataManager.cleanUpDev(WifiDev.this);
        } else {
            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

    @Override
    public int doSwipeAction(@NonNull final BaseFragment host, int opcode) {
        // Opcodes 17 and 20 are handled and return 0. Any other opcode does nothing and returns
        // -2.
        switch (opcode) {
            case 17:
            {
                // 左滑菜单【设备操作】
                SwipeItemHelper.getInstance().showCommSwipeEditDialog(host, getHandle(), new OnDefaultSwipeEditListener() {
                    @Override
                    public List<SwipeEditItem> getEditItems(int figure) {
                        List<SwipeEditItem> editItems = new ArrayList<>();
                        // Rename, password and upgrade items are added only for a logged-in,
                        // online device. The delete item is always added, so an offline device
                        // offers delete alone.
                        if (isLogin() && isOnline()) {
                            // 修改名称
                            editItems.add(buildModifyName(figure).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                @Override
                                public void onItemClick(@NonNull final BaseFragment context, @NonNull final BaseDev dev) {
                                    // A virtual device is renamed in a dialog that passes the
                                    // entered text through the view's tag. An empty name is
                                    // rejected before the admin permission check, and the result
                                    // of modifyDevName is ignored.
                                    if (dev.isVirtualDev()) {
                                        DialogFactory.showModifyNameDialog(context, "", ThemeManager.getString(R.string.bsvw_name_desc), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String newName = (String) v.getTag();
                                                if (SysUtils.Text.isEmpty(newName)) {
                                                    AlertToast.showAlert(context, ThemeManager.getString(R.string.bsvw_name_not_empty));
                                                    return;
                                                }
                                                // 检查权限
                                                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                                    return;
                                                }
                                                dev.modifyDevName(newName);
                                            }
                                        });
                                    } else {
                                        // A non-virtual device is renamed on a separate page,
                                        // identified by its handle.
                                        CmpgModifyNameFragment.showThisPage(context, dev.getHandle());
                                    }
                                }
                            }));
                            // 修改密码
                            if ((!isSupportLnkg())) {
                                // The change-password item is offered only when isSupportLnkg is
                                // false.
                                editItems.add(buildModifyPwd(figure).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(@NonNull BaseFragment context, @NonNull BaseDev dev) {
                                        CmpgChangePwdFragment.showThisPage(context, dev.getHandle());
                                    }
                                }));
                            }

                            // The upgrade item requires three conditions: a theme manager exists,
                            // the new UI is enabled, and the upgrade manager allows upgrading for
                            // this figure.
                            if (UiShareData.sThemeManager != null && UiShareData.sThemeManager.isShowNewUI()
                                    && ShareData.sUpgradeManager.canUpgrade(figure)) {
                                // 点击升级
                                editItems.add(buildClickUpgrade().setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(@NonNull BaseFragment context, @NonNull BaseDev dev) {
                                        // The sound plays before the slave check, so it also plays
                                        // when the upgrade is refused.
                                        CommSoundHelper.getInstance().playSound(1);
                                        // 正在升级总表的子表时不允许升级
                                        if (ShareData.sUpgradeManager.isUpgradingMcbSlave(dev.getHandle())) {
                                            AlertToast.showAlert(context, ThemeManager.
                                                    getString(R.string.bsvw_upgrade_upgrading_mcb_slave));
                                        } else {
                                            // Upgrading starts only when the upgrade manager
                                            // reports no upgrade of a slave table for this handle.
                                            dev.onClickUpgrade();
                                        }
                                    }
                                }));
                            }
                        }
                        // 删除设备
                        editItems.add(buildDelDevice(figure).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseFragment context, @NonNull BaseDev dev) {
                                // Admin permission is checked before deletion. The delete request
                                // re-enters doSwipeAction with opcode 20 on the clicked device,
                                // not necessarily this one.
                                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                    return;
                                }
                                dev.doSwipeAction(context, 20);
                            }
                        }));
                        return editItems;
                    }
                });
                break;
            }
            case 20:
                // Only an app with the linkage feature asks for confirmation. Otherwise the device
                // is deleted immediately, without any dialog.
                if (ShareData.sAppConfigHelper.isLnkgApp()) {
                    // For example, a device with serial 12345 gets the title text "<delete device>
                    // 12345".
                    String title = ThemeManager.getString(R.string.bsvw_del_device) + " " + getSn();
                    String desc;
                    if (isSupportLnkg()) {
                        // 获取设备的名字
                        int superRid = getNameRid();
                        // A name resource of 0 leaves the device name blank in the linkage
                        // deletion tip.
                        String deviceName = superRid != 0 ? ThemeManager.getString(superRid) : "";
                        desc = ThemeManager.getString(R.string.bsvw_del_lnkg_device_tip, deviceName);
                    } else {
                        desc = ThemeManager.getString(R.string.bsvw_del_normal_device_tip);
                    }
                    // 弹框确认后删除
                    DialogFactory.showSimpleTipsDialog(host, title, desc, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion runs only after the user confirms the dialog.
                            delWiFiDev();
                        }
                    });
                } else {
                    // app无联动宝
                    delWiFiDev();
                }
                break;
            default:
                return -2;
        }
        return 0;
    }

    public void gotoSmartConfigNextPage(@NonNull Context context) {
        // The next page receives only this device's handle.
        CmpgSmartConfigNextFragment.showThisPage(context, getHandle());
    }

    /**
     * Subclasses supply the shared Wi-Fi info, and every getter in this class treats null as "no
     * info available".
     */
    protected abstract ClibWifiDevInfo getCommWifiInfo();

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean isCheckUpgrade){
        // The version check runs only when isCheckUpgrade is true. A device with a low version is
        // blocked with a toast and returns false without reaching the parent.
        if (isCheckUpgrade) {
            if (isDevVersionLow()) {
                AlertToast.showAlert(fragment.getContext(),
                        ThemeManager.getString(R.string.bsvw_version_dev_low_tip));
                return false;
            }
        }
        return super.gotoControlPage(fragment, isCheckUpgrade);
    }

    /**
     * 设备版本号是否过低,比app端支持的版本还低
     */
    public boolean isDevVersionLow(){
        ClibWifiDevInfo wifiInfo = getCommWifiInfo();
        // The low-version flag is trusted only when its validity flag is also set. Missing info or
        // an unset validity flag means the version is not low.
        return wifiInfo != null && wifiInfo.mVersionLowIsValid && wifiInfo.mVersionLow;
    }
}
