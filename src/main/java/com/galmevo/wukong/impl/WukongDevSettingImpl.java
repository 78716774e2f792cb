/*
 * Builds the settings page for a Wukong device as a flat list of row data, grouped under three
 * titles: smart control, device functions and parameter adjustment. initData must run first: it
 * caches the device and its smart info, and every builder reads those fields. Each build method
 * returns null when the device lacks the feature, so provideItemData adds only non-null rows. Row
 * listeners check for admin permission before calling native controls. Expand-state flags and a
 * temporary LED color index live in fields, so they survive the list being rebuilt after
 * refreshPageUi or a fragment result.
 */
package com.galmevo.wukong.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongAdjust;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.data.ClibWukongLed;
import com.galmevo.wukong.data.ClibWukongSmart;
import com.galmevo.wukong.dev.WukongDev;
import com.galmevo.wukong.impl.ledcolor.WukgLedColorDialog;
import com.galmevo.wukong.ui.WukongElecManagerFragment;
import com.galmevo.wukong.ui.WukongParamAdjustFragment;
import com.galmevo.wukong.ui.WukongSwitchPanFragment;
import com.galmevo.wukong.ui.match.WukongEditInfoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 悟空的设备设置界面.
 */
public class WukongDevSettingImpl extends DefaultDevSettingImpl {
    /**
     * Intent extra key that onFragmentResult reads to get a chosen LED color index.
     */
    public static final String KEY_LED_COLOR_INDEX = "select_color_index";

    /**
     * Request code that onFragmentResult matches before it reads the LED color extra.
     */
    private static final int REQUEST_CODE_LED_COLOR = 0xFFFF;

    /**
     * Loaded together by isSupportLedColor on first need; getLedColorIndex and buildLedColorItem
     * expect mLedColorItems to be non-null by the time they run.
     */
    private int[] mLedColorValues = null;
    private String[] mLedColorItems = null;

    /**
     * Negative means unset, and getLedColorIndex then falls back to the device's LED info.
     * provideItemData clears it after the color row is built, so a stored value affects only one
     * rebuild.
     */
    private int mCurSelectLedColorIndex = -1; // 临时保存 LED 灯颜色索引
    /**
     * Kept across rebuilds so the child-lock group keeps its open or closed state when the page
     * refreshes.
     */
    private boolean mChildLockExpand = false; // 子锁控制是否展开
    private boolean mLedModeExpand = false; // LED 灯开关模式是否展开

    /**
     * Both are set only by initData when the base device is a WukongDev; the builders dereference
     * mWukongDev without checking it.
     */
    private WukongDev mWukongDev = null;
    private ClibWukongSmart mWukongSmart = null;

    /**
     * Returns false, and leaves both fields untouched, when the base device is missing or is not a
     * WukongDev. Callers should build no items in that case.
     */
    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        super.initData(baseFragment);
        if (mBaseDev != null && mBaseDev instanceof WukongDev) {
            mWukongDev = (WukongDev) mBaseDev;
            mWukongSmart = mWukongDev.getSmartInfo();
            return true;
        }
        return false;
    }

    /**
     * Order of the returned list is the on-screen order. Children of expandable rows are inserted
     * right after their parent, so the list stays flat.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void param) {
        List<BaseHolderData> dataList = new ArrayList<>();

        // --- 智能控制区域 ---
        final String faqUrl = mWukongDev.getFaqUrl();
        // With no FAQ URL, the header has no link text and no listener. Otherwise clicking the
        // header opens the FAQ page at its "#qtip" anchor.
        BaseHolderData smartHeader;
        if (SysUtils.Text.isEmpty(faqUrl)) {
            smartHeader = buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_control)
                    , null, null);
        } else {
            smartHeader = buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_control)
                    , ThemeManager.getString(R.string.wukg_click_learn_more)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CmpgWebViewFragment.showThisPage(getContext(),
                                    ThemeManager.getString(R.string.bsvw_comm_faq), faqUrl + "#qtip");
                        }
                    });
        }
        dataList.add(smartHeader);
        // 智能舒适控制
        SimpleCheckData smartTemp = buildSmartTempItem();
        if (smartTemp != null) {
            dataList.add(smartTemp);
        }
        // 智能睡眠
        SimpleCheckData smartSleep = buildSmartSleepItem();
        if (smartSleep != null) {
            dataList.add(smartSleep);
        }
        // 温度曲线
        SimpleCheckData tempCurve = buildTempCurveItem();
        if (tempCurve != null) {
            dataList.add(tempCurve);
        }

        // --- 设备功能设置 ---
        dataList.add(buildTitleItem(
                ThemeManager.getString(R.string.bsvw_dev_setting_device_control),
                null, null));

        // 非窗机悟空才添加定时
        if(!mWukongDev.isWindowWuKong()) {
            // The timer row is left out for window Wukong units, like most other device rows here.
            dataList.add(buildCommTimerItem(CommTimerListFragment.class.getName()));
        }
        // 推送设置
        SimpleCheckData msgConfig = buildMsgConfigItem();
        if (msgConfig != null) {
            dataList.add(msgConfig);
        }
        // 子锁控制
        SimpleExpandData childLock = buildChildLockItem();
        if (childLock != null) {
            dataList.add(childLock);
            // The children are added whether or not the group is expanded; takeAllChildItems hands
            // them over for the flat list.
            dataList.addAll(childLock.takeAllChildItems());
        }
        // LED 开关模式
        SimpleExpandData ledMode = buildLedItem();
        if (ledMode !=null) {
            dataList.add(ledMode);
            dataList.addAll(ledMode.takeAllChildItems());
        }
        // LED 灯颜色调节
        SimpleNextData ledColor = buildLedColorItem();
        if (ledColor != null) {
            // The color row has already read this index while it was built, so clearing it now
            // means later rebuilds use the device's own LED colors again.
            mCurSelectLedColorIndex = -1;
            dataList.add(ledColor);
        }
        // WiFi 远程重启
        dataList.add(buildWiFiRemoteReboot());
        // 创建桌面快捷方式
        dataList.add(buildCommDesktopShortcut());

        // --- 参数调整 ---
        dataList.add(buildTitleItem(
                ThemeManager.getString(R.string.bsvw_dev_setting_adjust_params),
                null, null));
        // 用电管理
        SimpleNextData elecManager = buildElecManagerItem();
        if (elecManager != null) {
            dataList.add(elecManager);
        }
        // 参数调整
        SimpleNextData paramAdjust = buildParamAdjustItem();
        if (paramAdjust != null) {
            dataList.add(paramAdjust);
        }
        // 匹配类型
        SimpleNextData matchType = buildMatchTypeItem();
        if (matchType != null) {
            dataList.add(matchType);
        }
        // 切换面板
        SimpleNextData switchPan = buildSwitchPanItem();
        if (switchPan != null) {
            dataList.add(switchPan);
        }

        // 设备信息
        dataList.addAll(buildCommDevInfoItems(mWukongDev));

        // Device info rows from the base class always close the list.
        return dataList;
    }

    /**
     * Builds a smart power-on check row from mWukongSmart, or null when no smart info was loaded.
     */
    private SimpleCheckData buildSmartPowerOnItem() {
        if (mWukongSmart != null) {
            return buildCheckItem(ThemeManager.getString(R.string.wukg_smart_power_on),
                    null,
                    mWukongSmart.isSmartOnEnable(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without admin permission, the click returns before any native call
                            // is made.
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                return;
                            }
                            // A clicked view that is not a CheckBox sends false.
                            boolean checked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                            int rtn = WukongDev.jniCtrlSmartPowerOn(mHandle, checked);
                            Log.Tools.i("control wukong smart power on," +
                                    "result :" + KitRs.clibRsMap(rtn));
                        }
                    });
        }
        return null;
    }

    /**
     * Delegates to the shared air-conditioner module; window units get no row.
     */
    private SimpleCheckData buildSmartTempItem() {
        if (!mWukongDev.isWindowWuKong()) {
            return CommAirconModule.buildSmartTempItem(mBaseFragment, mHandle, mWukongDev);
        }
        return null;
    }

    /**
     * The row needs both a non-window unit and a non-null message config; otherwise null.
     */
    private SimpleCheckData buildMsgConfigItem() {
        if(!mWukongDev.isWindowWuKong()) {
            ClibMsgConfig msgConfig = mWukongDev.getMsgConfig();
            if (msgConfig != null) {
                return buildCheckItem(ThemeManager.getString(R.string.wukg_smart_notice),
                        null,
                        msgConfig.isOnOff(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                    return;
                                }
                                boolean checked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                                // Reads the config again at click time, so the object changed and
                                // sent to the device is the current one, not the one captured when
                                // the row was built.
                                ClibMsgConfig msgConfig1 = mWukongDev.getMsgConfig();
                                if (msgConfig1 != null) {
                                    msgConfig1.setDefaultOnOff(checked);
                                    int rtn = WukongDev.jniMsgConfig(mHandle,
                                            JniUtil.toJniClassName(ClibMsgConfig.class.getName()), msgConfig1);
                                    Log.Tools.i("control msg config result : " + KitRs.clibRsMap(rtn));
                                }
                            }
                        });
            }
        }
        return null;
    }

    private SimpleCheckData buildTempCurveItem() {
        if (!mWukongDev.isWindowWuKong()) {
            return CommAirconModule.buildTempCurveItem(mBaseFragment, mHandle, mWukongDev);
        }
        return null;
    }

    /**
     * Smart sleep needs a non-window unit and loaded smart info.
     */
    private SimpleCheckData buildSmartSleepItem() {
        if (!mWukongDev.isWindowWuKong() && mWukongSmart != null) {
            return buildCheckItem(ThemeManager.getString(R.string.wukg_smart_sleep),
                    null,
                    mWukongSmart.isSmartSleepEnable(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                return;
                            }
                            boolean checked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                            int rtn = WukongDev.jniCtrlSmartSleep(mHandle, checked);
                            Log.Tools.i("control wukong smart sleep,result : " + KitRs.clibRsMap(rtn));
                        }
                    });
        }
        return null;
    }

    /**
     * The listener copies the group's expand flag into mChildLockExpand and refreshes the page, so
     * the next rebuild keeps that state.
     */
    private SimpleExpandData buildChildLockItem() {
        if (!mWukongDev.isWindowWuKong()) {
            return CommAirconModule.buildChildLockItem(this,
                    mChildLockExpand,
                    new IItemClickListener<BaseHolderData>() {
                        @Override
                        public void onItemClick(View view, BaseHolderData baseHolderData) {
                            if (mBaseFragment != null && baseHolderData instanceof SimpleExpandData) {
                                mChildLockExpand = ((SimpleExpandData) baseHolderData).isExpand;
                                mBaseFragment.refreshPageUi();
                            }
                        }
                    },
                    mWukongDev);
        }
        return null;
    }

    /**
     * Builds a three-choice LED mode group (off 0, on 1, smart 2). The child whose value matches
     * the device's current mode is marked selected.
     */
    private SimpleExpandData buildLedItem() {
        if (!mWukongDev.isWindowWuKong()) {
            final ClibWukongLed wukongLed = mWukongDev.getLedInfo();
            if (wukongLed != null) {
                final byte mode = wukongLed.getMode();
                SimpleExpChildData[] expChilds = {
                        buildExpChildItem(ThemeManager.getString(R.string.cmac_led_mode_off),
                                ThemeManager.getString(R.string.cmac_led_mode_off_desc),
                                mode == 0),
                        buildExpChildItem(ThemeManager.getString(R.string.cmac_led_mode_on),
                                ThemeManager.getString(R.string.cmac_led_mode_on_desc),
                                mode == 1),
                        buildExpChildItem(ThemeManager.getString(R.string.cmac_led_mode_smart),
                                ThemeManager.getString(R.string.cmac_led_mode_smart_desc),
                                mode == 2)
                };
                SimpleExpandData ledMode = buildExpandItem(ThemeManager.getString(R.string.cmac_led_mode_ctl),
                        mLedModeExpand,
                        new IItemClickListener<BaseHolderData>() {
                            @Override
                            public void onItemClick(View view, BaseHolderData baseHolderData) {
                                if (mBaseFragment != null && baseHolderData instanceof SimpleExpandData) {
                                    mLedModeExpand = ((SimpleExpandData) baseHolderData).isExpand;
                                    mBaseFragment.refreshPageUi();
                                }
                            }
                        },
                        new IItemClickListener<SimpleExpChildData>() {
                            @Override
                            public void onItemClick(View view, SimpleExpChildData expChild) {
                                // Each child click needs admin permission before it sends a mode.
                                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                    return;
                                }
                                // Maps the clicked child back to a mode by comparing its title
                                // with the same localized strings used to build it. Example: the
                                // title for "on" gives 1.
                                int ledMode;
                                if (SysUtils.Text.equals(ThemeManager.getString(R.string.cmac_led_mode_off), expChild.title)) {
                                    ledMode = 0;
                                } else if (SysUtils.Text.equals(ThemeManager.getString(R.string.cmac_led_mode_on), expChild.title)) {
                                    ledMode = 1;
                                } else if (SysUtils.Text.equals(ThemeManager.getString(R.string.cmac_led_mode_smart), expChild.title)) {
                                    ledMode = 2;
                                } else {
                                    // Any title that matches none of the three is sent as mode 2.
                                    ledMode = 2;
                                }
                                // The native result is mapped with KitRs.clibRsMap first, so 0
                                // here means success in the mapped codes.
                                int rtn = KitRs.clibRsMap(WukongDev.jniCtrlLedPower(mHandle, (byte) ledMode));
                                // The cached LED info is updated and the row redrawn only on
                                // success, so a failed command leaves the shown selection as it
                                // was.
                                if(rtn == 0) {
                                    wukongLed.setMode((byte) ledMode);
                                    refreshThisDataUi();
                                }
                                Log.Tools.i("control wukong led state, result : " + rtn);
                            }
                        },
                        expChilds);
                // Set on the group before it is returned to the list.
                ledMode.clickAutoCollapse = true;
                return ledMode;
            }
        }
        return null;
    }

    /**
     * Needs electric support and a non-window unit; the click opens the electricity management
     * page for this handle.
     */
    private SimpleNextData buildElecManagerItem() {
        if (!mWukongDev.isSupportElectric() || mWukongDev.isWindowWuKong()) {
            return null;
        }
        return buildNextItem(
                ThemeManager.getString(R.string.wukg_elec_manager),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WukongElecManagerFragment.showThisPage(
                                mBaseFragment,
                                ThemeManager.getString(R.string.wukg_elec_manager),
                                mHandle);
                    }
                });
    }

    /**
     * Shown only when the IR info reports that the IR mode can be switched.
     */
    private SimpleNextData buildSwitchPanItem() {
        if (supportSwitchPan()) {
            return buildNextItem(ThemeManager.getString(R.string.wukg_switch_pan),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WukongSwitchPanFragment.showThisPage(mBaseFragment, mHandle);

                        }
                    });
        }
        return null;
    }

    /**
     * Null IR info counts as no support.
     */
    private boolean supportSwitchPan() {
        ClibWukongIr wukongIr = mWukongDev.getIRInfo();
        return wukongIr != null && wukongIr.isCanSwitchIrMode();
    }

    /**
     * Opening the match-type editor needs admin permission. It uses the device's own handle and
     * passes true to the editor.
     */
    private SimpleNextData buildMatchTypeItem() {
        if (!mWukongDev.isWindowWuKong()) {
            return buildNextItem(ThemeManager.getString(R.string.wukg_match_type), null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                return;
                            }
                            WukongEditInfoFragment.showThisPage(view.getContext(),
                                    mWukongDev.getHandle(), true);
                        }
                    });
        }
        return null;
    }

    /**
     * Shown only when supportParamsAdjust finds at least one adjustable value.
     */
    private SimpleNextData buildParamAdjustItem() {
        if (supportParamsAdjust()) {
            return buildNextItem(ThemeManager.getString(R.string.cmac_params_adjust),
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WukongParamAdjustFragment.showThisPage(mBaseFragment, mHandle);
                        }
                    });
        }
        return null;
    }

    /**
     * True when a non-window unit's adjust info supports either stat adjust or room temperature
     * adjust; false when the adjust info is null.
     */
    private boolean supportParamsAdjust() {
        if (mWukongDev.isWindowWuKong()) return false;
        ClibWukongAdjust adjust = mWukongDev.getAdjustInfo();
        if (adjust != null) {
            return adjust.isSupportStatAdjust()
                    || adjust.isSupportRoomTempAdjust();
        }
        return false;
    }

    private SimpleNextData buildLedColorItem() {
        // isSupportLedColor runs first and loads mLedColorItems, which the summary lookup through
        // getLedColorIndex then indexes.
        if (isSupportLedColor()) {
            return buildNextItem(
                    ThemeManager.getString(R.string.cmac_led_color_ctl),
                    mLedColorItems[getLedColorIndex()],
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                return;
                            }
                            // The dialog opens on the index shown now, either the stored temporary
                            // index or the one taken from the device.
                            int index = getLedColorIndex();
                            final WukgLedColorDialog colorDialog = new WukgLedColorDialog();
                            colorDialog.setSelectedIdx(index);
                            colorDialog.setNegativeMsg(R.string.common_cancel);
                            colorDialog.setPositiveMsg(R.string.bsvw_comm_ok,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int selectedIdx = colorDialog.getSelectedIdx();
                                            // Sends the chosen index to the device and logs the
                                            // raw result. The row's summary does not change here;
                                            // it changes only when the list is rebuilt.
                                            int ret = WukongDev.jniWukongSetLedColor(mHandle, selectedIdx);
                                            Log.Fragment.d("set wukong led idx=%d, ret=%d",
                                                    selectedIdx, ret);
                                            colorDialog.dismiss();
                                        }
                                    });
                            colorDialog.show(mBaseFragment);
                        }
                    });
        }
        return null;
    }

    /**
     * Picks the color index for display. A stored index within mLedColorItems wins. Otherwise, the
     * device's on and off colors are used only when they are equal and in range. Example: with 8
     * items, on=3 and off=3 gives 3, while on=3 and off=5 gives 0.
     */
    private int getLedColorIndex() {
        // Bounds check so an index from an older result cannot point past the current items array.
        if (mCurSelectLedColorIndex >= 0 && mCurSelectLedColorIndex < mLedColorItems.length) {
            return mCurSelectLedColorIndex;
        }
        ClibWukongLed wukongLed = mWukongDev.getLedInfo();
        int ledColorIdx = 0;
        if (wukongLed != null) {
            byte onColor  = wukongLed.getOnColor();
            byte offColor = wukongLed.getOffColor();
            // Different on and off colors cannot be shown as one choice, so the index stays at 0.
            if (onColor == offColor) {
                if (onColor>= 0 && onColor < mLedColorItems.length) {
                    ledColorIdx = onColor;
                } else if (offColor >= 0 && offColor < mLedColorItems.length) {
                    ledColorIdx = offColor;
                }
            }
        }
        // 0 is also the result when no LED info is loaded.
        return ledColorIdx;
    }

    /**
     * Needs a non-window unit whose LED info supports color control and whose on or off color (a
     * byte) falls within mLedColorValues. Negative bytes fail the range check.
     */
    private boolean isSupportLedColor() {
        if (!mWukongDev.isWindowWuKong()) {
            ClibWukongLed wukongLed = mWukongDev.getLedInfo();
            if (wukongLed != null && wukongLed.isSupportColorCtrl()) {
                // Loads the color names and values once; later calls reuse the cached arrays.
                if (mLedColorItems == null || mLedColorValues == null) {
                    mLedColorItems = ThemeManager.getStringArray(R.array.wukg_led_color_items);
                    mLedColorValues = ThemeManager.getIntArray(R.array.wukg_led_color_values);
                }
                if (wukongLed.getOnColor() >= 0
                        && wukongLed.getOnColor() < mLedColorValues.length) {
                    return true;
                }
                if (wukongLed.getOffColor() >= 0
                        && wukongLed.getOffColor() < mLedColorValues.length) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The base class handles the result first. After that, only a successful result with data can
     * change the LED color index.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_LED_COLOR:
                // A missing extra gives -1, which getLedColorIndex treats as unset.
                mCurSelectLedColorIndex = data.getIntExtra(KEY_LED_COLOR_INDEX, -1);
                break;
            default:
                break;
        }
    }
}
