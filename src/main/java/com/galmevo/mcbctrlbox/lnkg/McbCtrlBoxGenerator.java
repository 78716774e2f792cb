/*
 * Builds linkage UI data for a multi-line control box and turns stored linkage values back into
 * readable text. Both generatUiData and parseUiValue look up the device from the first handle
 * only, through cloneInfoInterface, and read its switch type from mStat.mSwitchInit. In the
 * values, vals[0] is that type and vals[1] the action. Types 1 and 2 map to open all, close all or
 * stop, and type 4 is decoded by getDHXDecs as a per-line bit mask. Clicks on linkage items are
 * never handled here.
 */
package com.galmevo.mcbctrlbox.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.LnkgMulCtrlBoxInfo;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.McbCtrlBoxInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class McbCtrlBoxGenerator implements LnkgUiDataGenerator {
    @Override
    public LnkgUiDataBase generatUiData(List<Long> handles, Object... params) {
        // Stays null when handles is empty, when the device is not a McbCtrlBoxInfo, or when it
        // has no stat yet.
        LnkgMulCtrlBoxInfo uiData = null;
        if(!SysUtils.Arrays.isEmpty(handles)) {
            DevInfoInterface infoInterface = ShareData.sDataManager.cloneInfoInterface(handles.get(0));
            if(infoInterface instanceof McbCtrlBoxInfo && ((McbCtrlBoxInfo) infoInterface).mStat != null) {
                uiData = new LnkgMulCtrlBoxInfo(((McbCtrlBoxInfo) infoInterface).mStat.mSwitchInit);

                // Fixed at 3 lines, the same count that parseUiValue passes to getDHXDecs for type
                // 4.
                uiData.maxLineCnt = 3;
            }
        }
        return uiData;
    }

    @Override
    public String parseUiValue(List<Long> handles, Integer... vals) {
        // Empty text is the result for missing handles, missing values, a type mismatch or an
        // unknown type or action.
        String desc = "";
        if(SysUtils.Arrays.isEmpty(handles) || SysUtils.Arrays.isEmpty(vals)) {
            return desc;
        }
        // 设备当前类型与记录的类型不一致时不解析
        DevInfoInterface infoInterface = ShareData.sDataManager.cloneInfoInterface(handles.get(0));
        // If the device is gone or has no stat, the type check is skipped and the values are still
        // described.
        if(infoInterface instanceof McbCtrlBoxInfo
                && ((McbCtrlBoxInfo) infoInterface).mStat != null) {
            byte curType = ((McbCtrlBoxInfo) infoInterface).mStat.mSwitchInit;
            if(curType != vals[0].byteValue()) {
                Log.Tools.e("find mul control box dev [%d] switchInit = %d, type = %d is not equal.", handles.get(0), curType, vals[0]);
                return desc;
            }
        }

        // Any type other than 1, 2 or 4 leaves desc empty, as does an action of type 1 or 2 other
        // than 1, 2 or 4.
        switch (vals[0].byteValue()) {
            case 1:
            case 2:
                if(vals[1].intValue() == 1) {
                    desc = ThemeManager.getString(R.string.bsvw_swipe_menu_open_all);
                } else if(vals[1].intValue() == 2) {
                    desc = ThemeManager.getString(R.string.bsvw_swipe_menu_close_all);
                } else if(vals[1].intValue() == 4) {
                    desc = ThemeManager.getString(R.string.bsvw_comm_stop);
                }
                break;

            case 4:
                desc = getDHXDecs(3, vals[1]);
                break;
        }
        return desc;
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle bundle, int val) {
        return false;
    }

    private String getDHXDecs(int maxCnt, int val) {
        int unCtrlCnt = 0;
        int closeCnt = 0;
        int openCnt = 0;
        StringBuilder openStrBuild = new StringBuilder();
        StringBuilder closeStrBuild = new StringBuilder();

        for (int i = 0; i < maxCnt; ++i) {
            if((val & (1 << 16 << i)) != 0) { // 该路不控制
                unCtrlCnt++;
                continue;
            }

            if((val & (1 << i)) > 0) {
                openCnt++;
                if(openStrBuild.length() > 0) {
                    openStrBuild.append("、");
                }
                openStrBuild.append(i + 1);
            } else {
                closeCnt++;
                if(closeStrBuild.length() > 0) {
                    closeStrBuild.append("、");
                }
                closeStrBuild.append(i + 1);
            }
        }


        String result;
        // Order matters: all uncontrolled wins, then all closed, then all open. A mix such as one
        // uncontrolled line and two closed lines gives closeCnt 2 < 3, so it falls through to the
        // numbered list.
        if(unCtrlCnt >= maxCnt) {
            result = ThemeManager.getString(R.string.cbox_un_ctrl);
        } else if(closeCnt >= maxCnt) {
            result = ThemeManager.getString(R.string.bsvw_swipe_menu_close_all);
        } else if(openCnt >= maxCnt) {
            result = ThemeManager.getString(R.string.bsvw_swipe_menu_open_all);
        } else {
            StringBuilder resultBuilder = new StringBuilder();
            // Outside Chinese, a space separates the line numbers from the open or close word that
            // follows.
            if(!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                openStrBuild.append(" ");
                closeStrBuild.append(" ");
            }
            if(openCnt > 0) {
                resultBuilder.append(openStrBuild);
                resultBuilder.append(ThemeManager.getString(R.string.bsvw_swipe_menu_open));
            }
            // The closed group always comes after the open group, separated by one space when both
            // are present.
            if(closeCnt > 0) {
                if (resultBuilder.length() > 0) {
                    resultBuilder.append(" ");
                }
                resultBuilder.append(closeStrBuild);
                resultBuilder.append(ThemeManager.getString(R.string.bsvw_swipe_menu_close));
            }

            result = resultBuilder.toString();
        }
        return result;
    }

}
