/*
 * Routes native community events to the shared CmntyDataManager: blockEvent decides whether an
 * event is dropped by classifying its handle, and procEvent maps trigger ids to refresh calls and
 * logs non-zero results. Both read the manager from ShareData.sDataManager, which blockEvent
 * requires to be a CmntyDataManager.
 */
package com.galmevo.community.event;

import com.galmevo.base.helper.GlobalEventHelper;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.bs_logic.BusinessUtil;

public class ClibCmntyDataHook extends ClibEventHook {
    public ClibCmntyDataHook(String hookName) {
        super(hookName);
    }

    @Override
    public boolean procEvent(int tiggerId, int handle, int error) {
        CmntyDataManager cmntyDataMgr = (CmntyDataManager) ShareData.sDataManager;
        int re = 0;
        switch (tiggerId) {
            case 2101:
            case 2121:
            case 2123:
            case 2129:
            case 2139:
            case 2237:
                // Full refresh ignores handle, unlike the branches below that target one community
                // or device list.
                re = cmntyDataMgr.update();
                break;

            case 2102:
            case 2117:
            case 2204:
            case 2206:
                re = cmntyDataMgr.updateCmnty(handle);
                break;

            case 2105:
            case 2236:
                re = cmntyDataMgr.updateCmntyDevList(handle);
                break;

            case 2113:
                re = cmntyDataMgr.updateShareCode(handle);
                break;

            case 2118:
                // Forwarded with the error code rather than refreshing data, so re stays 0.
                GlobalEventHelper.getInstance().onHookEventReceived("cmty.tag.family.recycle", handle, error);
                break;
            case 2189:
                // Pushes the current UI language to the native layer; KitRs.clibRsMap turns its
                // result into the code checked against 0.
                re = KitRs.clibRsMap(CmntyUserInfo.jniSetLanguage(CmntyUserInfo.LanguageMap(ShareData.sLanguageManager.getCurLanguage())));
                break;
            case 2198:
            case 2199:
            case 2200:
            case 2201:
                re = cmntyDataMgr.updateUserInfo();
                break;
        }

        if (re != 0) {
            Log.Clib.e("proc event fail, ret = " + re + " event = " + tiggerId
                    + " handle = " + handle
                    + " error = " + error);
        }

        return true;
    }


    @Override
    public boolean blockEvent(int tiggerId, int handle, int error) {
        // Checked before the cast at 87, so a mismatched manager fails fast with an exception.
        if (!(ShareData.sDataManager instanceof CmntyDataManager)) {
            throw new RuntimeException("receive linkage event, but app is not support linakge");
        }

        // 小区handle下始终不拦截的事件
        int ignoreTriggers[] = {
                2117,
                2111,
                2107,
                2139,
                2193,
        };

        CmntyDataManager cmntyDataMgr = (CmntyDataManager) ShareData.sDataManager;
        BusinessUtil.HANDLE_TYPE handle_type = BsLogicUtils.Business.getHandleType(handle);
        // True drops the event; types reaching default keep it blocked.
        boolean block = true;
        switch (handle_type) {
            case TYPE_COMMUNITY: // 小区handle
                // 当前小区相关
                if (handle == 0 || cmntyDataMgr.getCurCmntyHandle() == handle) {
                    block = false;
                }

                // 指定事件需要接受
                for (int trigger : ignoreTriggers) {
                    if (tiggerId == trigger) {
                        block = false;
                    }
                }

                break;

            case TYPE_WIFI_DEV:
            case TYPE_MACBEE_SLAVE:
                // Device events pass for devices of the current community or the shortcut device.
                if (cmntyDataMgr.isCurCmntyDev(handle) || handle == cmntyDataMgr.getShortcutDevHandle()) {
                    block = false;
                }
                break;

            case TYPE_UNSPECTED:
                block = false;
                break;

            default:
                break;
        }
        return block;
    }
}
