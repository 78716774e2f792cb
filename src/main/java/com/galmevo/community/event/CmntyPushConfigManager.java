/*
 * Removes stored push registrations (PushConfig rows) that no longer match the communities or
 * devices the app currently knows. checkInvalidCmtyId compares the current community list with the
 * community ids stored in the database and clears whole communities that have gone.
 * delAllRegisterByCmtyId clears every row of one community. checkInvalidDev builds the community's
 * current serial-number list and clears rows whose serial is not in it. Every method reads through
 * mDbStoreHelper and removes through clearRegisters, both from PushConfigManager.
 */
package com.galmevo.community.event;

import com.ixnezo.xutils.sqlite.Selector;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.data.ClibCmnty;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.push.PushConfig;
import com.galmevo.push.PushConfigManager;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 小区的注册管理
 */
public class CmntyPushConfigManager extends PushConfigManager {

    /**
     * 判断小区Id是否失效，解绑
     * */
    public void checkInvalidCmtyId() {

        // When the factory is not a CmntyApiFactory, or it has no link interface, nothing is
        // checked or removed.
        if(UiShareData.sApiFactory instanceof CmntyApiFactory){
            CmntyUserInterface lnkgInterface =  ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if(lnkgInterface == null){
                return ;
            }
            List<Integer> cmtyIds = new ArrayList<>();

            List<CmntyUiInfo> uiInfos = lnkgInterface.getCmntyList();
            if(!SysUtils.Arrays.isEmpty(uiInfos)){
               for (CmntyUiInfo uiInfo : uiInfos){
                   cmtyIds.add(uiInfo.getId());
               }
            }
            Log.Tools.d("Push      checkInvalidCmtyId       cmtyIds : " + cmtyIds.size());
            // Sorting by community id keeps rows of one community adjacent, so the lastCmtyId
            // check visits each id once. Example: rows with ids 7, 7, 9 check 7 and then 9.
            Selector selector = Selector.from(PushConfig.class).orderBy("c_cmty_id");
            List<PushConfig> cmtyIdConfigs = mDbStoreHelper.findAll(selector);
            if(!SysUtils.Arrays.isEmpty(cmtyIdConfigs)){
                // Starting at 0 means rows whose community id is 0 are never checked.
                int lastCmtyId = 0;
                for (PushConfig config : cmtyIdConfigs){
                    if(lastCmtyId != config.mCmtyId){
                        lastCmtyId = config.mCmtyId;

                        // 小区列表不为空时，清除已不存在的小区的注册
                        if(!SysUtils.Arrays.isEmpty(cmtyIds)){
                            if(!cmtyIds.contains(lastCmtyId)){
                                delAllRegisterByCmtyId(lastCmtyId);
                            }
                        }
                    }

                }
            }
        }


    }

    /**
     * Fetches all rows for the community, ordered by server address, and hands them to
     * clearRegisters.
     */
    public void delAllRegisterByCmtyId(int cmtyId) {
        Log.Tools.d("Push      delAllRegisterByCmtyId       cmtyId : " + cmtyId);
        Selector selector = Selector.from(PushConfig.class).expr("c_cmty_id" ,
                "=" , cmtyId).orderBy("c_server_ip");
        List<PushConfig> configs = mDbStoreHelper.findAll(selector);
        clearRegisters(configs);
    }

    /**
     * 清空小区下已不存在的设备的注册
     * */
    public void checkInvalidDev(int cmntyHandle ,  int cmtyId) {

        List<BaseDev> devs = ((CmntyApiFactory)UiShareData.sApiFactory).getDevsByCmntyHandle(cmntyHandle);

        List<Long> snList = new ArrayList<>();
        if(!SysUtils.Arrays.isEmpty(devs)){
            // Only WifiDev entries contribute serials; null entries are skipped.
            for (BaseDev dev : devs) {
                if(dev == null){
                    continue;
                }
                if(dev instanceof WifiDev){
                    snList.add(dev.getSn());
                }
            }
        }else {
            // With no devices from the factory, the serials come from a ClibCmnty filled by the
            // native call for this handle, and only when its mapped result is 0.
            ClibCmnty clibCmnty = new ClibCmnty();
            if(KitRs.clibRsMap(CmntyUserInfo.jniUpdateCmntyInfo(JniUtil.toJniClassName(ClibCmnty.class.getName()),
                    clibCmnty, cmntyHandle)) == 0){
                ClibDevDigest[] digests = clibCmnty.getWifiDevDigests();
                if(!SysUtils.Arrays.isEmpty(digests)){
                    for (ClibDevDigest digest : digests) {
                        if(digest == null){
                            continue;
                        }

                        snList.add(digest.getSn());
                    }
                }
            }
        }
        // If both sources gave nothing, snList is empty and every row of this community is treated
        // as invalid below.
        Log.Tools.d("Push      checkInvalidDev   cmtyId : " + cmtyId + " , snList:"+snList .size()  );
        Selector selector = Selector.from(PushConfig.class).expr("c_cmty_id" ,
                "=" , cmtyId).orderBy("c_server_ip");
        List<PushConfig> configs = mDbStoreHelper.findAll(selector);

        if(!SysUtils.Arrays.isEmpty(configs)){
            List<PushConfig> invalidConfigs = new ArrayList<>();
            // Example: snList holds serials 100 and 200, and the rows have 100 and 300; only the
            // row with 300 is cleared.
            for (PushConfig config : configs){
                     if(!snList.contains(config.mSn)){
                         invalidConfigs.add(config);
                     }
            }

            // clearRegisters is skipped when nothing is stale.
            if(!SysUtils.Arrays.isEmpty(invalidConfigs)){
                clearRegisters(invalidConfigs);
            }

        }

    }
}
