/*
 * Builds linkage UI data listing the IR keys of the device behind the first handle, and maps a
 * stored key id back to its name. Both paths call getCmacIrKeys. That method clones the device
 * info, copies its key array into the caller's list, and returns the IR id when the normal state
 * marks it valid, or 0 otherwise. Only keys whose isValid() is true are listed or matched. Handles
 * after the first are ignored.
 */
package com.galmevo.irrt.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.LnkgKeyInfo;
import com.galmevo.decouple.lnkg.data.LnkgKeyItem;
import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class LnkgIrtKeyGenerator implements LnkgUiDataGenerator {
    @Override
    public LnkgUiDataBase generatUiData(List<Long> handles, Object... extras) {
        LnkgKeyInfo keyInfo = new LnkgKeyInfo();
        List<ClibCmacIrKey> infoList = new LinkedList<>();
        // The returned IR id becomes the key info's id, and the list is filled as a side effect of
        // the same call.
        keyInfo.setIrId(getCmacIrKeys(handles, infoList));

        if (!SysUtils.Arrays.isEmpty(infoList)) {
            for (ClibCmacIrKey irKey : infoList) {
                if (irKey.isValid()) {
                    keyInfo.addKeyItems(new LnkgKeyItem(irKey.getId(), irKey.getKeyName()));
                }
            }
        }

        return keyInfo;
    }

    @Override
    public String parseUiValue(List<Long> handles, Integer... values) {
        // Keeps the low 16 bits of the first value as the key id; e.g. 0x00010005 becomes 5, and
        // 0xFFFF becomes -1 as a short. values must hold at least one element.
        short keyId = (short) ((int) values[0] & 0xFFFF);
        List<ClibCmacIrKey> infoList = new LinkedList<>();
        getCmacIrKeys(handles, infoList);
        String keyName = null;
        if (!SysUtils.Arrays.isEmpty(infoList)) {
            // There is no break, so when several valid keys share the id, the name of the last one
            // is kept.
            for (ClibCmacIrKey irKey : infoList) {
                if (irKey.isValid() && irKey.getId() == keyId) {
                    keyName = irKey.getKeyName();
                }
            }
        }

        // When no key matches, keyName is still null at this point.
        return SysUtils.Text.stringNotNull(keyName);
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment frg, Bundle bundle, int index) {
        // No click handling is done; it always returns false.
        return false;
    }

    protected short getCmacIrKeys(List<Long> handles, @NonNull List<ClibCmacIrKey> infoList) {
        // Stays 0 when handles is empty, the cloned info is not McbIrrtInfo, or the normal state
        // is missing or not flagged valid.
        short irtId = 0;
        if (!SysUtils.Arrays.isEmpty(handles)) {
            DevInfoInterface info = ShareData.sDataManager.cloneInfoInterface(handles.get(0));
            if (info instanceof McbIrrtInfo) {
                McbIrrtInfo irrtInfo = (McbIrrtInfo) info;
                if (!SysUtils.Arrays.isEmpty(irrtInfo.mIrKeys)) {
                    // Keys are appended, so the caller's list should start empty to avoid
                    // duplicates.
                    infoList.addAll(Arrays.asList(irrtInfo.mIrKeys));
                }

                if (irrtInfo.mNormalStat != null && irrtInfo.mNormalStat.mIrValid) {
                    irtId = irrtInfo.mNormalStat.mIrId;
                }
            }
        }

        return irtId;
    }
}
