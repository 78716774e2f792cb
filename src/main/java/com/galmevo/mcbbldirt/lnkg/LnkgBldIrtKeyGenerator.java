/*
 * Turns a stored linkage value, a remoter id and a key id on an infrared host device, into display
 * text of the form "remoter name-key name", and opens the remoter list page when the linkage item
 * is clicked. parseUiValue reads the host's current info by its sn. It uses getCmacIrKeys to find
 * the matching remoter and a key name from BldHelper. For a remoter of category -1 it prefers the
 * key name stored in that device's own key array.
 */
package com.galmevo.mcbbldirt.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.data.RemoterKey;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterListFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 联动页面，红外遥控器二级联动项的数据生成类。用于展示红外遥控器中具体按键。
 */
public class LnkgBldIrtKeyGenerator implements LnkgUiDataGenerator {
    @Override
    public LnkgUiDataBase generatUiData(List<Long> deventitys, Object... args) {
        return null;
    }

    /**
     * 将遥控器id和按键id转化为显示名称
     * @param deventitys 设备的sn句柄。在本功能中只取第一项。用于获取按键的名字
     * @param args 携带遥控器id和按键id
     * @return 返回遥控器名字-按键的名字的格式数据
     */
    @Override
    public String parseUiValue(List<Long> deventitys, Integer... args) {
        // Missing ids or an empty handle list give an empty string instead of a name.
        if (args == null || args.length < 2 || SysUtils.Arrays.isEmpty(deventitys)) {
            return "";
        }
        String contain = "";
        //参数依次是遥控器id和按键id
        byte remoter_id = (byte) (args[0] & 0xFFFF);
        byte key_id = (byte) (args[1] & 0xFFFF);
        long r_id_sn = deventitys.get(0);
        //需要转换按键id为别名
        DevInfoInterface remoteInfo = ShareData.sDataManager.cloneInfoInterface(r_id_sn);
        RemoterKey remoterKey = getCmacIrKeys(remoteInfo, remoter_id, key_id);
        if (remoterKey != null) {
            // For a remoter in category -1 the name comes from the matching key in the device's
            // own key array, not from the helper's result.
            if (remoterKey.category_id == -1 && remoteInfo instanceof McbBldIrtInfo) {
                ClibBldIrtDev[] tempDevs = ((McbBldIrtInfo) remoteInfo).mDevs;
                if (!SysUtils.Arrays.isEmpty(tempDevs)) {
                    out:
                    for (ClibBldIrtDev temp : tempDevs) {
                        if (temp != null && temp.mValid && temp.mDevId == remoter_id && temp.mCategoryId == -1) {
                            for (ClibCmacIrKey key : temp.mKeys) {
                                if (key.mValid && key.mId == key_id) {
                                    contain = remoterKey.remoter_name + "-" + key.mKeyName;
                                    break out;
                                }
                            }
                            // Stops after the first remoter with this id even when none of its
                            // keys matched, leaving contain empty so the fallback below applies.
                            break out;
                        }
                    }
                }
            }
            // Falls back to the helper's key name; a remoter named "Hall" whose key resolves to
            // "Power" gives "Hall-Power".
            if(SysUtils.Text.isEmpty(contain)){
                contain = remoterKey.remoter_name + "-" + remoterKey.name;
            }
        }
        return contain;
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment context, Bundle ext, int idx) {
        long sn = ext.getLong("dev_sn");
        DevInfoInterface remoteInfo = ShareData.sDataManager.cloneInfoInterface(sn);
        // A handle of 0 is passed on when no device info is found for the sn.
        int handle = 0;
        if (remoteInfo != null) {
            handle = remoteInfo.getHandle();
        }
        String startType = ext.getString("k.ui_type.config"); //传入声明要获取的类型
        // The idx argument is replaced by the index carried in ext, or -1 when ext has none.
        idx = ext.getInt("k.ui_index.config", -1);
        BldIrtRemoterListFragment.showThisPage(context, startType, idx, handle, ext.getInt("request_code"));
        return true;
    }

    /**
     * 获取按键button的名字
     * @param remoteInfo 遥控器宿主信息
     * @param remoterId 遥控器id
     * @param keyId 按键id
     */
    private @Nullable RemoterKey getCmacIrKeys(DevInfoInterface remoteInfo, byte remoterId, byte keyId) {
        if (remoteInfo instanceof McbBldIrtInfo) {
            ClibBldIrtDev[] tempDevs = ((McbBldIrtInfo) remoteInfo).mDevs;
            if (!SysUtils.Arrays.isEmpty(tempDevs)) {
                for (ClibBldIrtDev temp : tempDevs) {
                    // Returns for the first valid remoter whose id matches. It returns null when
                    // the info is not of this host type, holds no remoters or none matches.
                    if (temp.mValid && temp.mDevId == remoterId) {
                        RemoterKey remoterKey = BldHelper.getRemoterKey(ShareData.sAppContext,temp.mCategoryId, keyId);
                        remoterKey.remoter_name = temp.getName();
                        remoterKey.remoter_id = remoterId;
                        return remoterKey;
                    }
                }
            }
        }
        return null;
    }
}
