/*
 * Forwards device dictionary reads and writes to the CmntyDictDataManager singleton. While the
 * shared data manager reports a nonzero community id, dictionary queries are made per community.
 * checkCmntyDataManager finds that data manager lazily and caches ShareData.sDataManager once it
 * is a CmntyDataManager, so earlier calls fall back to the superclass. updateDevInfo and
 * updateForFirstTime, called from CmntyDevDataManager, query each DictInterface sub-info, the
 * latter with the forced flag set.
 */
package com.galmevo.community;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.community.event.CmntyDataManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevExtDataManager;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.protocol.dict.DictValueParser;

import java.util.List;

/**
 * 社区设备扩展数据管理器
 */
public class CmntyDevExtDataManager extends DevExtDataManager {

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static CmntyDevExtDataManager mInstance;

    private CmntyDataManager mCmntyDataManager = null;

    public static CmntyDevExtDataManager getInstance() {
        if (mInstance == null) {
            mInstance = new CmntyDevExtDataManager();
        }
        return mInstance;
    }

    protected CmntyDevExtDataManager() {
        // May leave the field null if the global data manager is not yet a community one; each
        // later check retries.
        checkCmntyDataManager();
    }

    /**
     * Once cached the reference is never re-read, so a later change of ShareData.sDataManager is
     * not seen.
     */
    private boolean checkCmntyDataManager() {
        if (mCmntyDataManager == null) {
            if (ShareData.sDataManager instanceof CmntyDataManager) {
                mCmntyDataManager = (CmntyDataManager) ShareData.sDataManager;
            }
        }

        return mCmntyDataManager != null;
    }

    /**
     * A null sub-info list queries nothing, and sub-infos that do not implement DictInterface are
     * skipped.
     */
    void updateDevInfo(int cmntyId, final DevInfoInterface devInfo) {
        List<DevInfoInterface> infoInterfaces = devInfo.getInfoInterfaces();
        if (infoInterfaces != null) {
            for (DevInfoInterface aInfo : infoInterfaces) {
                if (aInfo instanceof DictInterface) {
                    CmntyDictDataManager.getInstance().queryDict(cmntyId, (DictInterface) aInfo);
                }
            }
        }
    }

    void updateForFirstTime(int cmntyId, final DevInfoInterface devInfo) {
        List<DevInfoInterface> infoInterfaces = devInfo.getInfoInterfaces();
        if (infoInterfaces != null) {
            for (DevInfoInterface aInfo : infoInterfaces) {
                if (aInfo instanceof DictInterface) {
                    CmntyDictDataManager.getInstance().queryDict(cmntyId, (DictInterface) aInfo, true);
                }
            }
        }
    }

    @Override
    public String getDictValue(String dictKey) {
        return CmntyDictDataManager.getInstance().getDictValue(dictKey);
    }

    @Override
    public String getDictValue(String dictKey, int dictVer) {
        return CmntyDictDataManager.getInstance().getDictValue(dictKey, dictVer);
    }

    @Override
    public String getDictValue(DictValueParser parser, String dictKey, Object... pars) {
        return CmntyDictDataManager.getInstance().getDictValue(parser, dictKey, pars);
    }

    @Override
    public int setDictValue(String dictKey, String value, int dictVer) {
        return CmntyDictDataManager.getInstance().setDictValue(dictKey, value, dictVer);
    }

    @Override
    public int setDictValue(String dictKey, int cmd, String value, int dictVer) {
        return CmntyDictDataManager.getInstance().setDictValue(dictKey, cmd, value, dictVer);
    }

    @Override
    public int setDictValue(String dictKey, int cmd, String value) {
        return CmntyDictDataManager.getInstance().setDictValue(dictKey, cmd, value);
    }
    @Override
    public int setDictValue(String dictKey, String value) {
        return CmntyDictDataManager.getInstance().setDictValue(dictKey, value);
    }
    @Override
    public void delDictValue(int dictVer, String dictKey) {
        CmntyDictDataManager.getInstance().delDictValue(dictVer, dictKey);
    }

    @Override
    public int queryDevDict(@NonNull DevInfoInterface devInfo) {
        // A community id of 0, or no community data manager yet, sends the query to the
        // superclass.
        if (checkCmntyDataManager()) {
            int cmntyId = mCmntyDataManager.getCmntyId();
            if (cmntyId != 0) {
                // 处于社区中, 按社区id查询字典
                updateDevInfo(cmntyId, devInfo);
                return 0;
            }
        }
        return super.queryDevDict(devInfo);
    }

    @Override
    public int forceQueryDict(@Nullable DictInterface dictInterface) {
        // A null dictInterface goes straight to the superclass without touching the community
        // manager.
        if (dictInterface != null && checkCmntyDataManager()) {
            int cmntyId = mCmntyDataManager.getCmntyId();
            if (cmntyId != 0) {
                // 处于社区中, 按社区id强制查询字典
                return CmntyDictDataManager.getInstance().queryDict(cmntyId, dictInterface, true);
            }
        }
        return super.forceQueryDict(dictInterface);
    }

    @Override
    public void saveDictToLocal() {
        CmntyDictDataManager.getInstance().saveToLocal();
    }

    @Override
    public boolean cleanUpDev(@NonNull DevInterface devInfo) {
        // The superclass result is returned whether or not the community dictionary entry for the
        // device's serial is also deleted.
        boolean cleanRs = super.cleanUpDev(devInfo);
        if (checkCmntyDataManager()) {
            int cmntyId = mCmntyDataManager.getCmntyId();
            if (cmntyId != 0) {
                // 处于社区中, 删除该设备的社区字典数据
                delDictValue(cmntyId, DictUtils.getDefaultKey(devInfo.getSn()));
            }
        }

        return cleanRs;
    }

}
