/*
 * Builds the settings list for a Wuneng device and turns taps on its rows into device commands.
 * initData has to succeed first, since it casts the inherited device into mWunengDev and every
 * builder reads that field. provideItemData adds rows in display order and skips each optional row
 * whose builder returns null because the device lacks that feature. Listeners hand a command code
 * and value to mCmdHandler.onHappened, and doCmdAction maps those same codes to WunengDev control
 * calls. The three expand flags are fields, so every rebuilt list reopens each group the way the
 * user left it.
 */
package com.galmevo.wuneng.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.cmpg.CmpgChoseEquipFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.ui.CommPeakValleyFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.WunengDev;
import com.galmevo.wuneng.dev.WunengS8Dev;
import com.galmevo.wuneng.ui.WunengAlarmLimitFragment;
import com.galmevo.wuneng.ui.WunengLcdMaskFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 悟能设备设置实现.
 */
public class WunengDevSettingImpl extends DefaultDevSettingImpl {
    /** 推送告警命令 */
    private static final int CMD_PUSH_WARN           = 0x01;
    /** 控制灯开关命令 */
    private static final int CMD_LED_CTRL            = 0x02;
    /** 直插头控制灯开关命令 */
    private static final int CMD_LED2_CTRL           = 0x03;
    /** 通电恢复动作命令 */
    private static final int CMD_POWER_RECOVER       = 0x04;

    /**
     * Set only by a successful initData. It stays null for other device types, so the builders and
     * doCmdAction depend on initData having returned true.
     */
    private WunengDev mWunengDev = null;

    /** 通电恢复动作这一项是否展开 */
    private boolean mPowerRecoverExpand = false;
    /** Led灯模式展开状态*/
    private boolean mLedStateExpand = false;
    /** 中继继电器状态*/
    private boolean mRelayStateExpand = false;

    /**
     * Runs the parent setup before checking mBaseDev. It returns false when the device is not a
     * WunengDev and leaves mWunengDev null; the result reflects only this type check.
     */
    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        if (!(mBaseDev instanceof WunengDev)) {
            return false;
        }
        mWunengDev = (WunengDev) mBaseDev;
        return true;
    }

    /**
     * The order of adds is the on-screen order: device-control rows under the first title,
     * adjustable parameters under the second, then device info. Each expandable group is followed
     * at once by the children taken from it with takeAllChildItems, so they sit directly beneath
     * their header.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> datas = new ArrayList<>();

        datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // 设备类型
        SimpleNextData nextData = buildNextItem(ThemeManager.getString(R.string.bsvw_equip_type), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the equipment-type chooser for this device's handle.
                        CmpgChoseEquipFragment.showThisPage(mBaseFragment, mHandle);
                    }
                });
        if (nextData != null) {
            datas.add(nextData);
        }
        // LCD显示
        nextData = buildShowLCDItem();
        if (nextData != null) {
            datas.add(nextData);
        }
        // 告警限值
        nextData = buildAlarmLimitItem();
        if (nextData != null) {
            datas.add(nextData);
        }
        /* 灯控制-                收起 */
        SimpleExpandData expandData = buildLedPowerItem();
        if (expandData != null) {
            datas.add(expandData);
            datas.addAll(expandData.takeAllChildItems());
        }
        /* 继电器控制-             收起 */
        expandData = buildLedRelayItem();
        if (expandData != null) {
            datas.add(expandData);
            datas.addAll(expandData.takeAllChildItems());
        }
        SimpleCheckData checkData = buildMsgConfigItem();
        if (checkData != null) {
            datas.add(checkData);
        }
        /* 手机APP-远程重启 */
        datas.add(buildWiFiRemoteReboot());
        datas.add(buildCommDesktopShortcut());

        datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_adjust_params), null, null));
        nextData = buildPowerManagerItem();
        if (nextData != null) {
            datas.add(nextData);
        }
        /* 断电恢复设置-            收起 */
        expandData = buildPowerRecover();
        if (expandData != null) {
            datas.add(expandData);
            datas.addAll(expandData.takeAllChildItems());
        }
        /* 设备信息 */
        datas.addAll(buildCommDevInfoItems(mWunengDev));
        return datas;
    }

    /**
     * 执行指令操作函数.
     *
     * @param cmd  指令码
     * @param data 卡片返回的需要记录的数据
     * @return 指令是否操作成功
     */
    @Override
    public boolean doCmdAction(int cmd, Object data) {
        // ret stays 0 unless a device call sets it, and the method reports success only when the
        // final ret is 0. CMD_PUSH_WARN returns false without any device call when no message
        // config is cached, and unknown codes fall through to the parent's handler.
        int ret = 0;
        switch (cmd) {
            case CMD_PUSH_WARN:
                // The fetched config gets the new default switch and is sent whole through
                // ctrlMsgConfig, so its other settings go to the device as they were read.
                ClibMsgConfig curConfig = mWunengDev.getMsgConfig();
                if (curConfig != null) {
                    // data must be a Boolean here; buildMsgConfigItem's listener passes the
                    // CheckBox's checked state.
                    boolean isOpen = (boolean) data;
                    curConfig.setDefaultOnOff(isOpen);
                    ret = mWunengDev.ctrlMsgConfig(curConfig);
                    Log.Tools.i("control msg config result : " + ret);
                } else {
                    return false;
                }
                break;

            case CMD_LED_CTRL:
                // data must be a boxed Byte, or the cast throws; the LED child listener supplies
                // 0, 1 or 2.
                byte ledPowerOff = (byte) data;
                ret = mWunengDev.ctrlLedPower(ledPowerOff);
                Log.Tools.i("Ctrl led power result : " + ret);
                break;
            case CMD_LED2_CTRL:
                // The same Byte rule applies to the relay LED, whose listener sends only 1 or 2.
                byte led2PowerOff = (byte) data;
                ret = mWunengDev.ctrlLed2Power(led2PowerOff);
                Log.Tools.i("Ctrl led2 relay power result : " + ret);
                break;
            case CMD_POWER_RECOVER:
                // The power-recover child listener sends type 1 or 2 as a Byte.
                ret = mWunengDev.ctrlRebootAction((Byte) data);
                Log.Tools.i("control wuneng power recover,result : " + ret);
                break;
            default:
                return super.doCmdAction(cmd, data);
        }
        return ret == 0;
    }

    /**
     * Header tap for the power-recover group: copies the row's isExpand into mPowerRecoverExpand
     * and refreshes the page, so the rebuilt list keeps the group open or closed. Taps are ignored
     * when no fragment is attached or the row is not an expand item.
     */
    private IItemClickListener<BaseHolderData> mPowerRecoverClick = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if (mBaseFragment == null || !(data instanceof  SimpleExpandData)) {
                return;
            }
            mPowerRecoverExpand = ((SimpleExpandData) data).isExpand;
            mBaseFragment.refreshPageUi();
        }
    };

    /**
     * Without ADMIN permission this only asks for an immediate refresh and sends nothing.
     * Otherwise it reports CMD_POWER_RECOVER, stores the same type on the device object, which
     * buildPowerRecover reads to pick the checked child, and refreshes this row.
     */
    private IItemClickListener<SimpleExpChildData> mPowerRecoverChildClick = new IItemClickListener<SimpleExpChildData>() {
        @Override
        public void onItemClick(View view, SimpleExpChildData data) {
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                mCmdHandler.doRefreshNow();
                return;
            }
            byte type;
            // Children are told apart by their localized titles, so these strings must match the
            // ones used in buildPowerRecover. wung_power_keep gives 1, and any other title,
            // including wung_power_keep_desc, gives 2.
            if (ThemeManager.getString(R.string.wung_power_keep).equals(data.title)) {
                type = 1;
            } else if (ThemeManager.getString(R.string.wung_power_keep_desc).equals(data.title)){
                type = 2;
            } else {
                type = 2;
            }
            mCmdHandler.onHappened(CMD_POWER_RECOVER, type);
            mWunengDev.setRebootActionType(type);
            refreshThisDataUi();
        }
    };

    /**
     * Returns null, dropping the group, when the device lacks reboot-action support. The stored
     * type picks the checked child: 0x01 checks the first, 0x02 checks the second, and any other
     * value leaves both unchecked.
     */
    private SimpleExpandData buildPowerRecover() {
        if (mWunengDev.isSupportRebootAction()) {
            byte mode = mWunengDev.getRebootActionType();
            SimpleExpChildData childPowerKeep = buildExpChildItem(ThemeManager.getString(R.string.wung_power_keep),
                    "", mode == (byte) 0x01);
            SimpleExpChildData childPowerStop = buildExpChildItem(ThemeManager.getString(R.string.wung_power_keep_desc),
                    "", mode == (byte) 0x02);
            SimpleExpChildData[] children = {childPowerKeep, childPowerStop};

            SimpleExpandData expandData = buildExpandItem(
                    ThemeManager.getString(R.string.wung_recover_power),
                    mPowerRecoverExpand,
                    mPowerRecoverClick,
                    mPowerRecoverChildClick,
                    children
            );
            expandData.clickAutoCollapse = true;
            return expandData;
        }
        return null;
    }

    /**
     * Returns null unless all four conditions hold: the device supports electric data, its
     * ElectricInfo exists, that ElectricInfo reports support, and the app's current language is
     * Chinese.
     */
    protected SimpleNextData buildPowerManagerItem() {
        ElectricInfo electricInfo = mWunengDev.getElectricInterface();
        if (!mWunengDev.isSupportElectric() || electricInfo == null || !electricInfo.isSupport()
                || !ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            return null;
        }
        SimpleNextData nextData = buildNextItem(ThemeManager.getString(R.string.wung_power_manager), null,
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The peak-valley page opens with the row's own title and this device's handle.
                CommPeakValleyFragment.showThisPage(mBaseFragment, ThemeManager.getString(R.string.wung_power_manager),
                        mHandle, true);
            }
        });
        return nextData;
    }

    /**
     * Returns null when message configuration is unsupported. The box starts checked from the
     * cached config's isOnOff, or unchecked when no config is cached. A click from a user without
     * ADMIN permission only asks for an immediate refresh. Otherwise the new checked state goes
     * out as CMD_PUSH_WARN, using false if the view is not a CheckBox.
     */
    protected SimpleCheckData buildMsgConfigItem() {
        if (!mWunengDev.isSupportMsgConfig()) return null;
        ClibMsgConfig curMsgConfig = mWunengDev.getMsgConfig();
        boolean isOpen = curMsgConfig == null ? false : curMsgConfig.isOnOff();
        SimpleCheckData checkItem = buildCheckItem(ThemeManager.getString(R.string.wung_smart_notice),
                null, isOpen, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            mCmdHandler.doRefreshNow();
                            return;
                        }
                        // APP端按键状态改变，通知设备修改消息推送开关
                        boolean check = v instanceof CheckBox ? ((CheckBox) v).isChecked() : false;
                        mCmdHandler.onHappened(CMD_PUSH_WARN, check);
                    }
                });
        return checkItem;
    }

    /**
     * Header tap for the LED group. It records isExpand in mLedStateExpand before the page refresh
     * and uses the same guards as the power-recover header.
     */
    private IItemClickListener<BaseHolderData> mLedPowerStateClick = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if (mBaseFragment == null || !(data instanceof  SimpleExpandData)) {
                return;
            }
            mLedStateExpand = ((SimpleExpandData) data).isExpand;
            mBaseFragment.refreshPageUi();
        }
    };

    /**
     * Needs ADMIN, like the other child rows. Titles map to modes: smart gives 2, on gives 1, off
     * gives 0, and an unmatched title keeps the starting 0. The mode is reported as CMD_LED_CTRL
     * and stored on the device, so the rebuilt row checks the tapped child.
     */
    private IItemClickListener<SimpleExpChildData> mLedPowerStateChildClick = new IItemClickListener<SimpleExpChildData>() {
        @Override
        public void onItemClick(View view, SimpleExpChildData data) {
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                mCmdHandler.doRefreshNow();
                return;
            }
            byte mode = 0;
            if (ThemeManager.getString(R.string.wung_led_smart).equals(data.title)) {
                mode = 2;
            } else if (ThemeManager.getString(R.string.wung_led_on).equals(data.title)) {
                mode = 1;
            } else if (ThemeManager.getString(R.string.wung_led_off).equals(data.title)) {
                mode = 0;
            }
            mCmdHandler.onHappened(CMD_LED_CTRL, mode);
            mWunengDev.setLedOnOff(mode);
            refreshThisDataUi();
        }
    };

    /**
     * Returns null when LED control is unsupported. The stored mode checks smart at 2, on at 1 and
     * off at 0. Only a WunengS8Dev gets the smart child and the display-control title. Other
     * devices get just on and off under the LED-control title, so a stored 2 on them leaves
     * neither child checked.
     */
    private SimpleExpandData buildLedPowerItem() {
        if (!mWunengDev.isSupportLedCtrl()) return null;
        byte mode = mWunengDev.getLedOnOff();
        SimpleExpChildData childAuto = buildExpChildItem(ThemeManager.getString(R.string.wung_led_smart),
                ThemeManager.getString(R.string.wung_led_smart_desc), mode == 2);
        SimpleExpChildData childOn = buildExpChildItem(ThemeManager.getString(R.string.wung_led_on),
                ThemeManager.getString(R.string.wung_led_on_desc), mode == 1);
        SimpleExpChildData childOff = buildExpChildItem(ThemeManager.getString(R.string.wung_led_off),
                ThemeManager.getString(R.string.wung_led_off_desc), mode == 0);

        //非S8设备没有智能模式，则在这里不显示
        SimpleExpandData expandData;
        if (mWunengDev instanceof WunengS8Dev) {
            expandData = buildExpandItem(ThemeManager.getString(R.string.wung_param_display_control),
                    mLedStateExpand, mLedPowerStateClick, mLedPowerStateChildClick,
                    new SimpleExpChildData[]{childAuto, childOn, childOff});
        } else {
            expandData = buildExpandItem(ThemeManager.getString(R.string.wung_led_control),
                    mLedStateExpand, mLedPowerStateClick, mLedPowerStateChildClick,
                    new SimpleExpChildData[]{childOn, childOff});
        }
        expandData.clickAutoCollapse = true;
        return expandData;
    }

    /**
     * The second LED row offers only smart (2) and on (1), so a stored 0 leaves both unchecked; it
     * returns null when the device lacks this control. Its header and child listeners are inline,
     * and the header stores isExpand in mRelayStateExpand.
     */
    private SimpleExpandData buildLedRelayItem() {
        if (!mWunengDev.isSupportLed2Ctrl()) return null;
        byte mode = mWunengDev.getLed2OnOff();
        SimpleExpChildData childAuto = buildExpChildItem(ThemeManager.getString(R.string.wung_led_smart),
                ThemeManager.getString(R.string.wung_led_smart_desc), mode == 2);
        SimpleExpChildData childOn = buildExpChildItem(ThemeManager.getString(R.string.wung_led_on),
                ThemeManager.getString(R.string.wung_led_on_desc), mode == 1);

        SimpleExpandData expandData = buildExpandItem(ThemeManager.getString(R.string.wung_relay_control),
                mRelayStateExpand,
                new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View view, BaseHolderData data) {
                        if (mBaseFragment == null || !(data instanceof SimpleExpandData )) {
                            return;
                        }
                        mRelayStateExpand = ((SimpleExpandData) data).isExpand;
                        mBaseFragment.refreshPageUi();
                    }
                },
                new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData data) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            mCmdHandler.doRefreshNow();
                            return;
                        }
                        // Because mode starts at 2, any unmatched title sends smart mode.
                        byte mode = 2;
                        if (ThemeManager.getString(R.string.wung_led_smart).equals(data.title)) {
                            mode = 2;
                        } else if (ThemeManager.getString(R.string.wung_led_on).equals(data.title)) {
                            mode = 1;
                        }
                        mCmdHandler.onHappened(CMD_LED2_CTRL, mode);
                        mWunengDev.setLed2OnOff(mode);
                        refreshThisDataUi();
                    }
                },
                new SimpleExpChildData[]{childAuto, childOn});
        expandData.clickAutoCollapse = true;
        return expandData;
    }

    /**
     * Only a WunengS8Dev that reports LCD display support gets this row; tapping it opens the LCD
     * mask page for this device's handle.
     */
    private SimpleNextData buildShowLCDItem() {
        if (!(mWunengDev instanceof WunengS8Dev)) return null;
        if (!((WunengS8Dev) mWunengDev).supportShowLCD()) return null;
        SimpleNextData nextData = buildNextItem(ThemeManager.getString(R.string.wung_item_lcd_title), null,
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WunengLcdMaskFragment.showThisPage(mBaseFragment, mHandle);
            }
        });
        return nextData;
    }

    /**
     * Tapping opens the alarm limit page for this device's handle.
     */
    private SimpleNextData buildAlarmLimitItem() {
        //仅S8设备支持告警限值时，显示限值设置
        if (!(mWunengDev instanceof WunengS8Dev)) return null;
        if (!((WunengS8Dev) mWunengDev).supportAlarmLimit()) return null;
        SimpleNextData nextData = buildNextItem(ThemeManager.getString(R.string.wung_alarm_limit_title), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WunengAlarmLimitFragment.showThisPage(mBaseFragment, mHandle);
                    }
                });
        return nextData;
    }
}
