/*
 * Builds the settings list for a curtain device and runs the setting commands that its items
 * trigger. Each time provideItemData runs, it rebuilds the item list from the cached mCurtain
 * model and the expansion flags. Click listeners first check admin permission, then update
 * mCurtain right away and pass a command code and a Byte argument to mCmdHandler.onHappened.
 * doCmdAction switches on those same codes. Every command handler shows a toast with the result
 * and starts a 10-second wait. While that wait runs, initData keeps the locally edited model and
 * does not reload it from the device. When the wait ends, a forced refresh is requested, and
 * releaseAll cancels any pending wait.
 */
package com.galmevo.curtain.impl;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.dev.McbCurtainBatterySlave;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.curtain.dev.WifiCurtainDev;
import com.galmevo.curtain.ui.CurtainBindDevFragment;
import com.galmevo.curtain.ui.CurtainSetTripLimitFragment;
import com.galmevo.curtain.ui.rmt.CurtainRmtListFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗帘设备设置数据组装类
 *
 */
public class CurtainDevSettingImpl extends DefaultDevSettingImpl {

    /**
     * The single message type mDelayHandler handles; the command handlers remove it before posting
     * it again, so only one is pending at a time.
     */
    private final static int MSG_DELAY_REFRESH  = 0x01; //延时强制刷新消息
    /**
     * Delay in milliseconds before the forced refresh. Each new command restarts the full 10000
     * ms.
     */
    private final static int DEF_REFRESH_DELAY  = 10000; //延时强制刷新消息默认时间

    /**
     * The codes 0x00 to 0x04 are both passed to mCmdHandler.onHappened by the listeners and
     * matched in doCmdAction. Other codes fall through to the parent class.
     */
    private final static int CMD_SET_DIR        = 0x00;     //正反向设置命令
    private final static int CMD_SET_OPEN_TYPE  = 0x01;     //打开类型设置命令
    private final static int CMD_SET_MOVE_TYPE  = 0x02;     //运行模式设置命令
    private final static int CMD_SET_RELAY_SPEED= 0x03;     //继电器速度设置命令
    private final static int CMD_SET_HAND_PULL  = 0x04;     //手拉设置命令

    /** 窗帘设备实例 */
    private CurtainDev  mCurtainDev;
    /** 窗帘对象 */
    private ClibCurtain mCurtain;

    /**
     * Expansion state of the open type, run mode and relay speed groups. It is kept in fields
     * because every rebuild creates new item objects.
     */
    private boolean     expandGroup;
    private boolean     expandGroupType;
    private boolean     expandGroupSpeed;

    /** 是否处于延时强制刷新的等待状态 */
    private boolean     isDelaying;
    /**
     * 控制设备之后延时结束等待状态并强制刷新
     */
    private Handler     mDelayHandler = new Handler(){
        // Ends the wait state before asking for a refresh, so the next initData reloads curtain
        // data from the device instead of keeping the local copy.
        @Override
        public void handleMessage(Message msg) {
            isDelaying = false;
            mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
            mCmdHandler.doRefreshNow();
        }
    };

    /**
     * Returns false when the base device is not a CurtainDev. Otherwise it returns true only when
     * a curtain model is available.
     */
    @Override
    public boolean initData(@NonNull BaseFragment page) {
        super.initData(page);
        if (!(mBaseDev instanceof CurtainDev)) {
            return false;
        }
        // 延时等待期间保留本地缓存的窗帘数据
        if (!isDelaying) {
            // This runs only outside the wait window. During the wait, both the device reference
            // and the optimistic mCurtain edits made by the click listeners are kept.
            mCurtainDev = (CurtainDev) mBaseDev;
            ClibCurtain tmp = mCurtainDev.getCurtainData();
            // If the device reports no curtain data, the previous model is kept. initData fails
            // only when no model has ever been loaded.
            mCurtain = tmp == null ? mCurtain : tmp;
        }
        return mCurtain != null;
    }

    @Override
    public boolean releaseAll() {
        // Clears the wait flag and the pending message, so no refresh fires after release.
        isDelaying = false;
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
        return super.releaseAll();
    }

    /**
     * Returns the handler's success flag for the five curtain codes and the parent's result for
     * all other codes.
     */
    @Override
    public boolean doCmdAction(int cmd, Object arg) {
        boolean result = true;
        switch (cmd) {
            case CMD_SET_DIR:
                result = doDirSet(arg);
                break;
            case CMD_SET_OPEN_TYPE:
                result = doOpenTypeSet(arg);
                break;
            case CMD_SET_MOVE_TYPE:
                result = doMoveTypeSet(arg);
                break;
            case CMD_SET_RELAY_SPEED:
                result = doSpeedSet(arg);
                break;
            case CMD_SET_HAND_PULL:
                result = doHandPullSet(arg);
                break;
            default:
                result = super.doCmdAction(cmd, arg);
                break;
        }
        return result;
    }

    private boolean doOpenTypeSet(Object arg) {
        // Each handler restarts the refresh timer before sending. The local model stays
        // authoritative for the next 10 s even if the command fails.
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
        mDelayHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, DEF_REFRESH_DELAY);
        isDelaying = true;

        // 确定打开类型
        byte curtainType = (Byte) arg;
        // arg must be a Byte, as the listeners supply; any other type throws ClassCastException. A
        // return of 0 from curtainTypeSet counts as success.
        boolean isSuccess = mCurtainDev.curtainTypeSet(mCurtain.mIndex, curtainType) == 0;

        // 同时设置绑定的设备
        BaseDev childDev = CurtainDevUtils.findBindDev(mHandle, mCurtain.mMagic, mCurtain.mType);
        // The bound curtain is looked up from this curtain's magic and type. If it exists and has
        // data, its cached type is set first, and then the same type is sent to it.
        if (childDev != null) {
            CurtainDev childCurtain = (CurtainDev) childDev;
            ClibCurtain childCurtainData = childCurtain.getCurtainData();
            if (childCurtainData != null) {
                childCurtainData.setType(curtainType);
                // 更新成功需要状态一致
                isSuccess = isSuccess && childCurtain.curtainTypeSet(childCurtainData.mIndex, curtainType) == 0;
            }
        }

        // Only this command uses type-specific success and failure texts; the others use the
        // shared control texts.
        int tipResId = isSuccess ? R.string.crtn_change_type_success : R.string.crtn_change_type_fail;
        AlertToast.showAlert(getContext(), ThemeManager.getString(tipResId));
        return isSuccess;
    }

    private boolean doDirSet(Object arg) {
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
        mDelayHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, DEF_REFRESH_DELAY);
        isDelaying = true;

        byte value = (Byte) arg;
        // The direction byte goes straight to the device: 1 for reversed, 0 for normal, as built
        // in buildDirReverseItem.
        boolean isSuccess = mCurtainDev.curtainDirSet(value) == 0;
        int tipResId = isSuccess ? R.string.bsvw_comm_ctrl_success_tips : R.string.bsvw_comm_fail;
        AlertToast.showAlert(getContext(), ThemeManager.getString(tipResId));
        return isSuccess;
    }

    private boolean doMoveTypeSet(Object arg) {
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
        mDelayHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, DEF_REFRESH_DELAY);
        isDelaying = true;

        byte value = (Byte) arg;
        // Sent through the static native call using the device handle. KitRs.clibRsMap maps the
        // raw result, and 0 means success. The value is 0 or 1, as built in buildMoveTypeItem.
        boolean isSuccess = KitRs.clibRsMap(McbCurtainSlave.jniMcbCtrlMoveType(mHandle, value)) == 0;
        int tipResId = isSuccess ? R.string.bsvw_comm_ctrl_success_tips : R.string.bsvw_comm_fail;
        AlertToast.showAlert(getContext(), ThemeManager.getString(tipResId));
        return isSuccess;
    }

    private boolean doSpeedSet(Object arg) {
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
        mDelayHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, DEF_REFRESH_DELAY);
        isDelaying = true;

        byte value = (Byte) arg;
        // Same path as the run mode command, with a speed of 1, 2 or 3 from buildRelaySpeedItem.
        boolean isSuccess = KitRs.clibRsMap(McbCurtainSlave.jniMcbCtrlSpeed(mHandle, value)) == 0;
        int tipResId = isSuccess ? R.string.bsvw_comm_ctrl_success_tips : R.string.bsvw_comm_fail;
        AlertToast.showAlert(getContext(), ThemeManager.getString(tipResId));
        return isSuccess;
    }

    private boolean doHandPullSet(Object arg) {
        mDelayHandler.removeMessages(MSG_DELAY_REFRESH);
        mDelayHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, DEF_REFRESH_DELAY);
        isDelaying = true;

        byte value = (Byte) arg;
        // Same path, with 2 for hand pull on and 1 for off, as built in buildHandPullItem.
        boolean isSuccess = KitRs.clibRsMap(McbCurtainSlave.jniMcbCtrlHandPull(mHandle, value)) == 0;
        int tipResId = isSuccess ? R.string.bsvw_comm_ctrl_success_tips : R.string.bsvw_comm_fail;
        AlertToast.showAlert(getContext(), ThemeManager.getString(tipResId));
        return isSuccess;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        // Item order sets the screen order: title, remote, bind, trip limit, open type, direction,
        // reboot, shortcut, battery-only items, then common info. Builders that return null simply
        // leave their row out.
        List<BaseHolderData> itemList = new ArrayList<>();

        BaseHolderData data;
        // 设备控制
        itemList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // 窗帘遥控器
        if ((data = buildCurtainRmtItem()) != null) {
            itemList.add(data);
        }
        // 绑定窗帘
        itemList.add(buildBindCurtainItem());
        // 行程限制
        if ((data = buildTripLimitItem()) != null) {
            itemList.add(data);
        }

        // 打开类型
        SimpleExpandData expandData;
        if ((expandData = buildOpenTypeItem()) != null) {
            // An expand row is added with its children flattened right after it. clickAutoCollapse
            // is set on the row, and the child listeners also clear the saved expansion flag.
            expandData.clickAutoCollapse = true;
            itemList.add(expandData);
            itemList.addAll(expandData.takeAllChildItems());
        }
        // 方向反转
        if ((data = buildDirReverseItem()) != null) {
            itemList.add(data);
        }

        // 远程重启
        if (mBaseDev instanceof WifiCurtainDev) {
            // Remote reboot is offered only for the Wi-Fi curtain class.
            itemList.add(buildWiFiRemoteReboot());
        }

        // 创建快捷方式
        itemList.add(buildCommDesktopShortcut());

        // 电池版
        if (mCurtainDev instanceof McbCurtainBatterySlave) {
            // 运行模式
            if ((expandData = buildMoveTypeItem()) != null) {
                // The run mode, relay speed and hand pull items are added only when the device is
                // a McbCurtainBatterySlave.
                expandData.clickAutoCollapse = true;
                itemList.add(expandData);
                itemList.addAll(expandData.takeAllChildItems());
            }
            // 继电器速度
            if ((expandData = buildRelaySpeedItem()) != null) {
                expandData.clickAutoCollapse = true;
                itemList.add(expandData);
                itemList.addAll(expandData.takeAllChildItems());
            }
            // 手拉开关
            itemList.add(buildHandPullItem());
        }

        // 通用设备信息项
        itemList.addAll(buildCommDevInfoItems(mBaseDev));
        // Common device info rows always come last.
        return itemList;
    }

    /**
     * 构造窗帘遥控器菜单项
     */
    private BaseHolderData buildCurtainRmtItem() {
        // 不支持遥控器直接返回
        if (mCurtainDev.getCurtainMaxSupportRmt() == -1) {
            // A maximum remote count of -1 marks a curtain with no remote support, so no row is
            // shown.
            return null;
        }
        return buildNextItem(ThemeManager.getString(R.string.crtn_rmt_config), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurtainRmtListFragment.showThisPage(getContext(), mHandle);
            }
        });
    }

    /**
     * 绑定窗帘菜单项
     */
    private BaseHolderData buildBindCurtainItem() {
        return buildNextItem(ThemeManager.getString(R.string.crtn_bind), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page opens from mBaseFragment, while the remote list above opens from the
                // context.
                CurtainBindDevFragment.showThisPage(mBaseFragment, mHandle);
            }
        });
    }

    /** 行程限制菜单项 */
    private BaseHolderData buildTripLimitItem() {
        // 异常情况,不显示此项
        if (mCurtain == null) {
            return null;
        }

        // 只有部分型号的窗帘才支持行程限制
        if (mCurtain.isSupportTripLimit()) {
            // The row appears only when the curtain model reports trip limit support; otherwise
            // null keeps it off the list.
            return buildNextItem(ThemeManager.getString(R.string.crtn_dev_setting_trip_limit), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CurtainSetTripLimitFragment.showThisPage(mBaseFragment, mHandle);
                }
            });
        } else {
            return null;
        }
    }

    /** 构建打开类型列表项 */
    private SimpleExpandData buildOpenTypeItem() {
        // 异常情况,不显示此项
        if (mCurtain == null) {
            return null;
        }
        // 打开方式
        SimpleExpChildData updownChild = buildExpChildItem(ThemeManager.getString(R.string.crtn_type_updown), null,
                mCurtain.isUpDownType());
        SimpleExpChildData leftrightChild = buildExpChildItem(ThemeManager.getString(R.string.crtn_type_leftright), null,
                mCurtain.isLeftRightType());
        // The two children are checked from the model, so after a local setType the rebuilt list
        // shows the new choice at once.
        SimpleExpandData data = buildExpandItem(ThemeManager.getString(R.string.crtn_open_type), expandGroup,
                new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View view, BaseHolderData itemData) {
                        if (mBaseFragment == null || !(itemData instanceof SimpleExpandData)) {
                            return;
                        }
                        // The group listener only saves the new expansion state and redraws the
                        // page, so the state survives the rebuild.
                        expandGroup = ((SimpleExpandData) itemData).isExpand;
                        mBaseFragment.refreshPageUi();
                    }
                },
                new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData itemData) {
                        // 检查权限
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        // The group is collapsed before the refresh, so the rebuilt row shows
                        // closed.
                        expandGroup = false;
                        // The choice is found by comparing the tapped title with the themed
                        // up-down string: a match gives type 1, and any other title, meaning
                        // left-right, gives 0.
                        byte curtainType = (byte) (SysUtils.Text.equals(ThemeManager.getString(R.string.crtn_type_updown), itemData.title) ? 1 : 0);
                        // The model is updated before the command is sent, so the row redraws with
                        // the choice at once, and initData keeps this value during the wait.
                        mCurtain.setType(curtainType);
                        mCmdHandler.onHappened(CMD_SET_OPEN_TYPE, curtainType);
                        refreshThisDataUi();
                    }
                },
                updownChild, leftrightChild);
        return data;
    }

    /** 正反向设置 */
    private BaseHolderData buildDirReverseItem() {
        if (mCurtain == null) {
            return null;
        }
        return buildCheckItem(ThemeManager.getString(R.string.crtn_dir_reverse), null,
                mCurtain.isDirReverse(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 检查权限
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        // The value is 1 only when the clicked view is a CheckBox that is now
                        // checked; any other view sends 0. The model is not changed here, so the
                        // row shows the CheckBox state until the forced refresh.
                        byte isReverse = (byte) ((view instanceof CheckBox) && ((CheckBox) view).isChecked()
                                ? 1
                                : 0);
                        mCmdHandler.onHappened(CMD_SET_DIR, isReverse);
                    }
                });
    }

    /** 窗帘运行模式 */
    private SimpleExpandData buildMoveTypeItem() {
        if (mCurtain == null) {
            return null;
        }
        // 运行模式
        SimpleExpChildData lnkgChild = buildExpChildItem(ThemeManager.getString(R.string.crtn_move_type_lnkg), null,
                mCurtain.isLnkgMoveType());
        SimpleExpChildData dotChild = buildExpChildItem(ThemeManager.getString(R.string.crtn_move_type_dot), null,
                mCurtain.isDotMoveType());
        SimpleExpandData data = buildExpandItem(ThemeManager.getString(R.string.crtn_move_type), expandGroupType,
                new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View view, BaseHolderData itemData) {
                        if (mBaseFragment == null || !(itemData instanceof SimpleExpandData)) {
                            return;
                        }
                        expandGroupType = ((SimpleExpandData) itemData).isExpand;
                        mBaseFragment.refreshPageUi();
                    }
                },
                new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData itemData) {
                        // 检查权限
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        expandGroupType = false;
                        // The default is 1 (dot), which is used if the title matches neither
                        // string. The linked mode maps to 0.
                        byte curtainMoveType = 1;

                        if (SysUtils.Text.equals(ThemeManager.getString(R.string.crtn_move_type_lnkg), itemData.title)){
                            curtainMoveType = 0;
                        } else if (SysUtils.Text.equals(ThemeManager.getString(R.string.crtn_move_type_dot), itemData.title)){
                            curtainMoveType = 1;
                        }
                        // The model is changed first so the rebuilt list checks the new mode, as
                        // with the open type.
                        mCurtain.setMoveType(curtainMoveType);
                        mCmdHandler.onHappened(CMD_SET_MOVE_TYPE, curtainMoveType);
                        refreshThisDataUi();
                    }
                },
                lnkgChild, dotChild);
        return data;
    }

    /** 继电器速度,无效时也显示 */
    private SimpleExpandData buildRelaySpeedItem() {
        // 异常情况,不显示此项
        if (mCurtain == null) {
            return null;
        }

        // 继电器速度
        SimpleExpChildData lowChild = buildExpChildItem(ThemeManager.getString(R.string.crtn_relay_speed_low), null,
                mCurtain.getSpeed() == 1);
        // Speeds 1, 2 and 3 check the low, mid and high rows. A speed of 0 checks none of them.
        SimpleExpChildData midChild = buildExpChildItem(ThemeManager.getString(R.string.crtn_relay_speed_mid), null,
                mCurtain.getSpeed() == 2);
        SimpleExpChildData highChild = buildExpChildItem(ThemeManager.getString(R.string.crtn_relay_speed_high), null,
                mCurtain.getSpeed() == 3);
        SimpleExpandData data = buildExpandItem(ThemeManager.getString(R.string.crtn_relay_speed), expandGroupSpeed,
                new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View view, BaseHolderData itemData) {
                        if (mBaseFragment == null || !(itemData instanceof SimpleExpandData)) {
                            return;
                        }
                        expandGroupSpeed = ((SimpleExpandData) itemData).isExpand;
                        mBaseFragment.refreshPageUi();
                    }
                },
                new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData itemData) {
                        // 检查权限
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        expandGroupSpeed = false;
                        // The default is 1 (low) if the tapped title matches none of the three
                        // strings.
                        byte speed = 1;
                        if (SysUtils.Text.equals(ThemeManager.getString(R.string.crtn_relay_speed_low), itemData.title)) {
                            speed = 1;
                        } else if (SysUtils.Text.equals(ThemeManager.getString(R.string.crtn_relay_speed_mid), itemData.title)){
                            speed = 2;
                        } else if (SysUtils.Text.equals(ThemeManager.getString(R.string.crtn_relay_speed_high), itemData.title)) {
                            speed = 3;
                        }
                        // The speed is stored in the model first, so the row shows it during the
                        // wait window.
                        mCurtain.setSpeed(speed);
                        mCmdHandler.onHappened(CMD_SET_RELAY_SPEED, speed);
                        refreshThisDataUi();
                    }
                },
                lowChild, midChild, highChild);
        // 如果速度无效,则显示无效
        if (mCurtain.getSpeed() == 0) {
            // The group is still returned when the speed is 0 (no row checked), with the invalid
            // text as its right-side description.
            data.rightDesc = ThemeManager.getString(R.string.crtn_relay_speed_invalid);
        }
        return data;
    }

    /** 手拉设置 */
    private BaseHolderData buildHandPullItem() {
        if (mCurtain == null) {
            return null;
        }
        return buildCheckItem(ThemeManager.getString(R.string.crtn_hand_pull), null,
                mCurtain.isHandPull(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 检查权限
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        // Like the direction item, this sends the new CheckBox state and does not
                        // update the model.
                        boolean checked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        // The command uses 2 for on and 1 for off, not 1 and 0.
                        byte pull = (byte) (checked ? 2 : 1);
                        mCmdHandler.onHappened(CMD_SET_HAND_PULL, pull);
                    }
                });
    }
}
