/*
 * Builds a circuit-count summary for a list of device ids and turns a packed integer state into
 * readable on/off text for the linkage UI. generatUiData clones each device's info from the shared
 * data manager, counts switch panels by kind and keeps the largest line count. parseUiValue
 * rebuilds that summary and passes its first value to getMutexDhxDesc, which picks one of three
 * decoders. In the packed value, the low bits carry on/off or fan speed, and bits 16 and up mark
 * parts that are not controlled.
 */
package com.galmevo.switchpanel.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.CircuitCount;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsFanLampInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsSmartSocketInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class CircuitCountGenerator implements LnkgUiDataGenerator {

    @Override
    public LnkgUiDataBase generatUiData(List<Long> list, Object... objects) {
        // maxLine is a byte because getLineNum returns one; it tracks the widest panel so the
        // description covers every line any device has.
        byte maxLine = 0;
        int swtichCount = 0;
        int fanlampCount = 0;
        int singleSwitchCount = 0;
        int lhxCount = 0;
        for (long item : list) {
            // Ids whose info is not a SwitchPanelInfo are skipped and add to no count.
            DevInfoInterface info = ShareData.sDataManager.cloneInfoInterface(item);
            if (info instanceof SwitchPanelInfo) {
                SwitchPanelInfo devInfo = (SwitchPanelInfo) info;
                ++swtichCount;
                // A panel with no mSwitchPanel is still counted as a switch but adds nothing to
                // maxLine.
                if (devInfo.mSwitchPanel != null && devInfo.mSwitchPanel.getLineNum() > maxLine) {
                    maxLine = devInfo.mSwitchPanel.getLineNum();
                }

                if (devInfo.isLhxDevice()) {
                    ++lhxCount;
                }

                // Fan lamp and smart socket are exclusive here; a device of neither kind counts
                // only as a switch.
                if (devInfo instanceof SwpnYsFanLampInfo) {
                    ++fanlampCount;
                } else if (devInfo instanceof SwpnYsSmartSocketInfo) {
                    ++singleSwitchCount;
                }
            }
        }

        CircuitCount ui = new CircuitCount(maxLine, swtichCount);
        ui.fanLampCount(fanlampCount).singleSwitchCount(singleSwitchCount).LHXCount(lhxCount);
        // Equal counts mean every switch panel is a fan lamp; this also holds with no panels at
        // all (0 == 0), so an empty list still gets mutexStyle 1.
        if (fanlampCount == swtichCount) {
            ui.mutexStyle(1);
        }
        return ui;
    }

    @Override
    public String parseUiValue(List<Long> list, Integer... inval) {
        // The device list is read again on each call, so the text reflects the device info current
        // at that moment.
        LnkgUiDataBase uiData = generatUiData(list);
        // Only the first value of inval is used; with none given, the all-closed text is returned.
        if (uiData instanceof CircuitCount && !SysUtils.Arrays.isEmpty(inval)) {
            CircuitCount ui = (CircuitCount) uiData;
            return getMutexDhxDesc(ui, inval[0]);
        } else {
            return ThemeManager.getString(R.string.swpn_dhx_all_close);
        }
    }

    public String getMutexDhxDesc(CircuitCount ui, int inVal) {
        StringBuilder result = new StringBuilder();
        // No switch panels means nothing to describe, so the all-closed text is used.
        if (ui == null || ui.getSwitchCount() == 0) {
            result.append(ThemeManager.getString(R.string.swpn_dhx_all_close));
        } else {
            if (ui.isAllFanLamp()) {
                result.append(getFanLampDesc(inVal, "、"));
            } else if (ui.isAllSingleSwitch()) {
                result.append(getSwitchDesc(inVal));
            } else {
                result.append(getDHXDecs(ui.getMaxLine(), inVal));
            }
        }
        return result.toString();
    }

    //根据总路数和值获取电灯描述
    private String getDHXDecs(int maxLine, int value) {
        // For line i (0-based), a set bit 16+i means the line is not controlled; otherwise bit i
        // gives open (1) or closed (0), and the line is listed by its 1-based number joined with
        // "、".
        StringBuilder tClosedList = new StringBuilder();
        StringBuilder tOpenedList = new StringBuilder();
        int unCtrlCount = 0;
        int tClosedCount = 0;
        int ToppenedCount = 0;
        for (int i = 0; i < maxLine; i++) {
            if (((1 << 16) << i & value) == 0) {
                if (((1 << i) & value) > 0) {
                    ++ToppenedCount;
                    if (tOpenedList.length() > 0) {
                        tOpenedList.append("、");
                    }
                    tOpenedList.append(String.valueOf(i + 1));
                } else {
                    ++tClosedCount;
                    if (tClosedList.length() > 0) {
                        tClosedList.append("、");
                    }
                    tClosedList.append(String.valueOf(i + 1));
                }
            } else {
                ++unCtrlCount;
            }
        }

        if (unCtrlCount >= maxLine) {
            return ThemeManager.getString(R.string.swpn_ys_fanlamp_un_ctrl);
        } else if (tClosedCount >= maxLine) {
            return ThemeManager.getString(R.string.swpn_dhx_all_close);
        } else if (ToppenedCount >= maxLine) {
            return ThemeManager.getString(R.string.swpn_dhx_all_open);
        } else {
            // Outside Chinese, a space separates each number list from the word that follows it.
            if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                tOpenedList.append(" ");
                tClosedList.append(" ");
            }
            StringBuilder desc = new StringBuilder();
            if (ToppenedCount > 0) {
                desc.append(tOpenedList);
                desc.append(ThemeManager.getString(R.string.swpn_dhx_open));
            }
            if (tClosedCount > 0) {
                // A space joins the open and closed parts only when both are present; uncontrolled
                // lines appear in neither part.
                if (desc.length() > 0) {
                    desc.append(" ");
                }
                desc.append(tClosedList);
                desc.append(ThemeManager.getString(R.string.swpn_dhx_close));
            }
            return desc.toString();
        }
    }

    //获取普通单开关描述
    private String getSwitchDesc(int inVal) {
        // A set bit 16 wins over bit 0: the result is the uncontrolled text whatever the on bit
        // says.
        boolean isControl = ((0x1 << 16) & inVal) == 0;
        boolean lampIsOn = (inVal & 0x1) == 0x1;
        return !isControl
                ? ThemeManager.getString(R.string.swpn_ys_fanlamp_un_ctrl)
                : (lampIsOn
                ? ThemeManager.getString(R.string.swpn_ys_smart_socket_state_on)
                : ThemeManager.getString(R.string.swpn_ys_smart_socket_state_off));
    }

    //获取风扇灯描述
    private String getFanLampDesc(int inVal, String spacing) {
        StringBuilder desc = new StringBuilder();
        // The lamp part appears only when bit 16 is clear; bit 0 then gives on or off.
        if ((0x1 << 16 & inVal) == 0) {
            if (0x1 == (inVal & 0x1)) {
                desc.append(ThemeManager.getString(R.string.swpn_ys_fanlamp_lamp_on));
            } else {
                desc.append(ThemeManager.getString(R.string.swpn_ys_fanlamp_lamp_off));
            }
        }

        // Wind text is added if any of bits 17 to 19 is clear; when bit 16 and all three of these
        // bits are set, the result is an empty string.
        if (((0x1 << 17 & inVal) == 0
                || (0x1 << 18 & inVal) == 0
                || (0x1 << 19 & inVal) == 0)) {
            if (!TextUtils.isEmpty(desc.toString())) {
                desc.append(spacing);
            }
            // Speed bits are checked in the order low, mid, high, so the lowest set bit wins; for
            // example, inVal 0x4 gives the lamp-off text, the spacing, then wind mid.
            if (0x1 == (inVal >> 1 & 0x1)) {
                desc.append(ThemeManager.getString(R.string.swpn_ys_fanlamp_wind_low));
            } else if (0x1 == (inVal >> 2 & 0x1)) {
                desc.append(ThemeManager.getString(R.string.swpn_ys_fanlamp_wind_mid));
            } else if (0x1 == (inVal >> 3 & 0x1)) {
                desc.append(ThemeManager.getString(R.string.swpn_ys_fanlamp_wind_high));
            } else {
                desc.append(ThemeManager.getString(R.string.swpn_ys_fanlamp_wind_off));
            }
        }

        return desc.toString();
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle saveData, int uiDataId) {
        return false;
    }
}
