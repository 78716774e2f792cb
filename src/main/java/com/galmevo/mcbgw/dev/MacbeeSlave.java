/*
 * Base class for sub-devices attached to a McbGwDev gateway. Most state questions (nickname, bind,
 * belong, ability, upgrade type) are answered from the ClibMcbCommInfo that subclasses supply
 * through getCommMcbInfo. Online status combines the device's own flag with the master's display
 * state. That status is then mapped to a string or colour resource through a fixed priority chain.
 * Swipe actions open bind, rename or unbind dialogs, and binding and unbinding both require ADMIN
 * permission. Naming, control pass-through and deletion reach the firmware through native calls
 * keyed by this handle or the master handle.
 */
package com.galmevo.mcbgw.dev;

import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.cmpg.CmpgModifyNameFragment;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.helper.NickNameHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.impl.DefaultMcbSlaveDetailInfoImpl;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MacbeeSlave extends BaseDev implements Slave {
    public static final String sUnBindBranchId = "branch.MacbeeUnbindSlave";

    public MacbeeSlave(DevInfoInterface infoIf) {
        super(infoIf);
    }

    /**
     * WuKit接口所需，设备对应的固件接口
     */
    public static native int jniModifySlaveName(int hndl, String s);
    /**
     * Reached only through ctrlSimpleSlave, which passes its cmd byte as slaveType and maps the
     * raw return code with KitRs.clibRsMap.
     */
    private static native int jniCtrlSimpleSlave(int masterHndl, byte slaveType, long[] uData);
    public static native int jniMacbeeSlaveCommCtrl(int hndl, byte ctrlType, byte userId,byte onlineNotify, byte timeZone);
    public static native int jniMacbSetShortcutPower(int hndl,boolean isShortEnabled, boolean isGuideEnabled, int nrSeconds);

    /**
     * When this returns null, the state queries below fall back to false, 0 or null rather than
     * throwing.
     */
    public abstract ClibMcbCommInfo getCommMcbInfo();

    /**
     * Used to look up the gateway, check its online state, delete this slave, pass control
     * commands through and judge upgrades.
     */
    @Override
    public abstract int getMasterHandle();

    /**
     * 获取 Slave 设备在网关界面所显示的图标
     */
    @DrawableRes
    public abstract int getIconRidInGwPage();

    @NonNull
    public abstract McbSlaveType getSlaveType();

    //*********************** 基本信息start ********************//

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Slaves expose no setting interface, so callers receive null here.
        return null;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        // A fresh detail wrapper bound to this slave is built on every call.
        return new DefaultMcbSlaveDetailInfoImpl(this);
    }
    
    @Override
    public boolean checkDataValid() {
        // Data counts as valid exactly when isOnline holds, which also requires the master to be
        // online; canMcbSlaveUpgrade relies on this.
        return isOnline();
    }

    /**
     * Declared final so no subclass can turn this back on; slave upgrades are judged separately by
     * canMcbSlaveUpgrade.
     */
    @Override
    public final boolean canUpgrade() {
        // 子设备无法单独更新
        return false;
    }

    /**
     * 获取所属的网关设备，不是网关时返回null
     */
    public McbGwDev getMaster() {
        // The result is null both when nothing is registered under the master handle and when the
        // registered device is not a McbGwDev.
        BaseDev dev = UiShareData.sApiFactory.getDev(getMasterHandle());
        if (dev instanceof McbGwDev) {
            return (McbGwDev) dev;
        }
        return null;
    }

    @CallSuper
    @Override
    public void queryStateInfo() {
        // Base state is queried first, then the common statistics for this handle; the CallSuper
        // annotation requires overrides to keep both steps.
        super.queryStateInfo();
        Clib.jniQueryCommStatInfo(getHandle());
    }

    @Override
    public int modifyDevName(String name) {
        // Returns the native code as is, unlike ctrlSimpleSlave, which maps its result.
        return jniModifySlaveName(getHandle(), name);
    }

    @Override
    public String getNickName() {
        // The name in the comm info wins; the local database entry for the serial is used only
        // when that name is empty. With no comm info the result is null, and the local database is
        // not consulted.
        ClibMcbCommInfo commInfo = getCommMcbInfo();
        if (commInfo != null) {
            String nickName = commInfo.mNickName;
            if (SysUtils.Text.isEmpty(nickName)) {
                nickName = ShareData.sLocalDBManager.getNickName(getSn());
            }
            return nickName;
        }
        return null;
    }

    @Override
    public boolean hasNickName() {
        // A name equal to the decimal serial does not count; for example, serial 12345 with name
        // "12345" gives false. Without comm info the base class decides.
        ClibMcbCommInfo commInfo = getCommMcbInfo();
        if (commInfo != null) {
            final String nickName = commInfo.mNickName;
            if (SysUtils.Text.isEmpty(nickName)) {
                return false;
            }
            return !nickName.equals(String.valueOf(getSn()));
        }
        return super.hasNickName();
    }

    @Override
    public boolean isOnline() {
        // Both conditions must hold: the device's own base online flag, and a master display state
        // of exactly 1 or 2. Any other master state makes this slave read as offline.
        if (!super.isOnline()) {
            return false;
        }

        // 需要判断主设备是否在线
        int masterState = ShareData.sDataManager.getWifiDevDisplayState(getMasterHandle());
        return masterState == 1 || masterState == 2;
    }

    /**
     * 是否有未绑定主设备的状态
     */
    @Override
    public boolean isUnBound() {
        // Reads the unbind flag from comm info, and is false when there is none.
        ClibMcbCommInfo commInfo = getCommMcbInfo();
        if (commInfo != null) {
            return commInfo.isUnbindStat();
        }
        return false;
    }

    @Override
    public boolean bound2Master(int masterHandle) {
        // An already-bound slave is refused. Without ADMIN permission the method reports success
        // but sends no join request, so the bind dialog still shows its "binding" toast.
        if (!isUnBound()) {
            return false;
        }
        // 检查权限, 没有权限直接返回成功
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return true;
        }

        // The join is requested by serial on the chosen master, and the raw result is compared
        // with 0 without mapping. On success the nickname helper is notified and the locally
        // cached data for this device is cleaned up.
        int result = McbGwDev.joinSlave(masterHandle, getSn());
        if (result == 0) {
            NickNameHelper.getHelper().smartConfigDev();
            ShareData.sExtDataManager.cleanUpDev(this);
            return true;
        }
        return false;
    }

    /**
     * Reached only from the confirm button of showUnbindDialog. It returns false when the device
     * is already unbound; otherwise it asks the current master to delete a one-element array
     * holding this handle.
     */
    private boolean unBoundMaster() {
        if (isUnBound()) {
            return false;
        }

        int result = McbGwDev.jniDeleteSlave(getMasterHandle(), new int[] {
                getHandle()
        });

        // The native code is mapped first, and only a mapped 0 counts as success and triggers
        // cleanup of the local cached data.
        if (KitRs.clibRsMap(result) == 0) {
            ShareData.sExtDataManager.cleanUpDev(this);
            return true;
        }

        return false;
    }

    public boolean isBelongGw() {
        // Reads the belong flag from comm info, and is false when there is none.
        ClibMcbCommInfo commInfo = getCommMcbInfo();
        if (commInfo != null) {
            return commInfo.isBelongStat();
        }
        return false;
    }

    /**
     * 是否在绑定中的状态
     */
    @Override
    public boolean isBinding() {
        ClibMcbCommInfo commInfo = getCommMcbInfo();
        if (commInfo != null) {
            return commInfo.isBindingStat();
        }
        return false;
    }

    /**
     * The ability byte is checked against comm info; every ability reads as unsupported when comm
     * info is missing.
     */
    public boolean isSupportAbility(byte ability) {
        ClibMcbCommInfo commInfo = getCommMcbInfo();
        if (commInfo != null) {
            return commInfo.isAbilityEnable(ability);
        }
        return false;
    }

    /**
     * 获取子设备的升级类型
     */
    public int getUpgradeType() {
        // Defaults to 0 without comm info; the value is passed to the upgrade manager by
        // canMcbSlaveUpgrade.
        ClibMcbCommInfo commInfo = getCommMcbInfo();
        if (commInfo != null) {
            return commInfo.mUpgradeType;
        }
        return 0;
    }

    @NonNull
    @Override
    @CallSuper
    public CharSequence getShortDesc() {
        // A resource of 0 means the chain found nothing to report (online, authorized, no alarm),
        // so the generic online string is shown.
        int commDevStatus = getShortDevStatusRes(false);
        if (commDevStatus == 0){
            return ThemeManager.getString(com.galmevo.base.R.string.bsvw_comm_online);
        }else {
            return ThemeManager.getString(commDevStatus);
        }
    }

    /**
     * Checks run in priority order: network off, unbound, binding, offline, unauthorized, then
     * alarm. The first match wins, so an unbound device that is also offline shows the unbind
     * text. With wantColor true it returns a theme colour id with a fixed fallback; with false it
     * returns a string id, or 0 when there is nothing to report.
     */
    protected int getShortDevStatusRes(boolean wantColor){
        int idRes = 0;
        // 无网络
        if (NetUtil.NetState.DISABLE == SysUtils.Net.getNetState()){
            idRes = wantColor?
                    UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_bg_offline_icon,
                            R.color.comm_black_70):R.string.bsvw_comm_net_err;
        }
        // 未绑定
        else if (isUnBound()){
            idRes = wantColor?
                    UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_bg_offline_icon,
                            R.color.comm_black_70):R.string.bsvw_comm_unbind;
        }
        // 绑定中
        else if (isBinding()){
            idRes = wantColor?
                    UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_bg_offline_icon,
                            R.color.comm_black_70):R.string.bsvw_comm_binding;
        }
        // 未上线
        else if (!isOnline()){
            idRes = wantColor?
                    UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_bg_offline_icon,
                            R.color.comm_black_70):R.string.bsvw_comm_connecting;
        }
        // 上线未授权
        else if (!isAuthorized()){
            idRes = wantColor?
                    UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_text_device,
                            R.color.comm_black_85):R.string.bsvw_comm_not_auth;
        }else {
            // 是否支持告警
            if (this instanceof AlarmDev){
                // A non-zero alarm code is shown as red or as its description text; 0 means no
                // alarm.
                int alarmCur = ((AlarmDev)this).hasAlarm();
                // 当前处在告警状态
                if (alarmCur != 0){
                    idRes = wantColor?R.color.comm_red:UiUtils.Dev.getAlarmDescRid(alarmCur);
                }
                // 无告警
                else {
                    // With no alarm the string result stays 0, so callers show their own default
                    // text.
                    idRes = wantColor?
                            UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_text_device,
                                    R.color.comm_black_85):idRes;
                }
            }else {
                idRes = wantColor?
                        UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_text_device,
                                R.color.comm_black_85):idRes;
            }
        }
        return idRes;
    }

    /**
     * Follows the same priority order as getShortDevStatusRes, but colours come from the desc and
     * title theme attributes, with black_60 and black_85 fallbacks.
     */
    protected int getCommDevStatusRes(boolean wantColor){
        int idRes = 0;

        if (NetUtil.NetState.DISABLE == SysUtils.Net.getNetState()){
            // 无网络
            idRes = wantColor?UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_desc,
                    R.color.comm_black_60):R.string.bsvw_comm_net_err;
        } else if (isUnBound()){
            // 未绑定
            idRes = wantColor?UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_desc,
                    R.color.comm_black_60):R.string.bsvw_comm_unbind;
        } else if (isBinding()){
            // 绑定中
            idRes = wantColor?UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_desc,
                    R.color.comm_black_60):R.string.bsvw_comm_binding;
        } else if (!isOnline()){
            // 未上线
            idRes = wantColor?UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_desc,
                    R.color.comm_black_60):R.string.bsvw_comm_connecting;
        } else if (!isAuthorized()){
            // 上线未授权
            idRes = wantColor?UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_title,
                    R.color.comm_black_85):R.string.bsvw_comm_not_auth;
        } else {
            // 是否支持告警
            if (this instanceof AlarmDev){
                int alarmCur = ((AlarmDev)this).hasAlarm();
                // 当前处在告警状态
                if (alarmCur != 0){
                    idRes = wantColor?R.color.comm_red:UiUtils.Dev.getAlarmDescRid(alarmCur);
                }
                // 无告警
                else {
                    idRes = wantColor?
                            UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_title,
                                    R.color.comm_black_85):idRes;
                }
            }else {
                idRes = wantColor?UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_theme_title,
                        R.color.comm_black_85):idRes;
            }
        }
        return idRes;
    }

    @CallSuper
    @Override
    public int doSwipeAction(@NonNull final BaseFragment fragment, int actionBit) {
        // Returns 0 when the action is handled (17 opens the edit menu, 5 opens unbind) and -2 for
        // any other bit; McbGroupDev treats 0 as success.
        switch (actionBit) {
            // 滑动编辑菜单
            case 17:
            {
                // Menu items are built inside getEditItems, so they reflect the device state at
                // the moment the dialog asks for them.
                SwipeItemHelper.getInstance().showCommSwipeEditDialog(fragment, getHandle(), new OnDefaultSwipeEditListener() {
                    @Override
                    public List<SwipeEditItem> getEditItems(int actionBit) {
                        List<SwipeEditItem> items = new ArrayList<>();

                        // An unbound device gets only the bind item. Otherwise rename needs the
                        // device online and unbind needs it not binding, so an offline device that
                        // is still binding gets an empty list.
                        if (isUnBound()) {
                            // 设备未被绑定/归属（附带绑定/归属）
                            items.add(buildBindSlave(actionBit).
                                    setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                                            // 检查权限
                                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                                return;
                                            }

                                            DialogFactory.showBindSlaveDialog(fragment, dev, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The tag on the clicked view holds the chosen
                                                    // gateway handle as an Integer, which is unboxed
                                                    // here.
                                                    int gHandle = (int) v.getTag();
                                                    if (dev instanceof Slave && ((Slave) dev).bound2Master(gHandle)) {
                                                        AlertToast.showAlert(fragment,
                                                                ThemeManager.getString(R.string.bsvw_comm_binding));
                                                    }
                                                }
                                            });
                                        }
                                    }));
                        } else {
                            if (isOnline()) {
                                // 设备在线，且已归属
                                items.add(buildModifyName(actionBit).
                                        setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(@NonNull BaseFragment fragment, @NonNull final BaseDev dev) {
                                                // 虚拟设备使用Dialog修改
                                                if (dev.isVirtualDev()) {
                                                    DialogFactory.showModifyNameDialog(fragment, "", "",
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // 检查权限
                                                                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                                                        return;
                                                                    }

                                                                    String name = (String) v.getTag();
                                                                    if (SysUtils.Text.isEmpty(name)) {
                                                                        AlertToast.showAlert(fragment,
                                                                                ThemeManager.getString(R.string.bsvw_name_not_empty));
                                                                        return;
                                                                    }
                                                                    // The return code of the rename is not checked, so
                                                                    // no failure toast is shown here.
                                                                    dev.modifyDevName(name);
                                                                }
                                                            });
                                                } else {
                                                    // 非虚拟设备通过统一的页面去修改
                                                    CmpgModifyNameFragment.showThisPage(fragment, dev.getHandle());
                                                }
                                            }
                                        }));
                            }

                            if (!isBinding()) {
                                // 设备非绑定中，显示解绑滑动按钮
                                items.add(buildUnBindSlave(actionBit).setOnClickListener(
                                        new SwipeEditItem.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                                                // The listener receives a BaseDev, so the cast is
                                                // guarded before calling showUnbindDialog.
                                                if (dev instanceof MacbeeSlave) {
                                                    showUnbindDialog(fragment, (MacbeeSlave) dev);
                                                }
                                            }
                                        }));
                            }
                        }
                        return items;
                    }
                });
                return 0;
            }

            // 解绑
            case 5: {
                showUnbindDialog(fragment, this);
                return 0;
            }

            default: {
                break;
            }
        }

        // -2 signals an unhandled action bit.
        return -2;
    }

    protected void showUnbindDialog(@NonNull BaseFragment fragment,
                                    final MacbeeSlave dev) {
        // 检查权限
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        // The tip text is formatted with the device's display name.
        String tipFormat = ThemeManager.getString(R.string.bsvw_comm_unbind_tips,
                UiUtils.Dev.getDevShowName(dev));
        DialogFactory.showSimpleTipsDialog(fragment,
                ThemeManager.getString(R.string.bsvw_unbind_slave),
                tipFormat,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calling the private unBoundMaster on another instance is allowed because
                        // the call is inside MacbeeSlave.
                        if (!dev.unBoundMaster()) {
                            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                        }
                    }
                });
    }
    //*********************** 基本信息end **********************//

    /**
     * 透传设备控制
     */
    public int ctrlSimpleSlave(byte cmd, long[] params) {
        // Pass-through commands are sent through the master handle and not this slave's handle,
        // and the raw result is mapped with KitRs.clibRsMap.
        return KitRs.clibRsMap(jniCtrlSimpleSlave(getMasterHandle(), cmd, params));
    }

    @Override
    public boolean canMcbSlaveUpgrade() {
        // Both checks must pass: the data must be valid, meaning this slave and its master are
        // online, and the upgrade manager must approve this master handle and upgrade type.
        return checkDataValid() && ShareData.sUpgradeManager.canMcbSlaveUpgrade(getMasterHandle(), getUpgradeType());
    }
}
