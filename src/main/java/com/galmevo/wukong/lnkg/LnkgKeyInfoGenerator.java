/*
 * Supplies the linkage UI with a device's remote keys and turns a stored key id back into a name.
 * The ui type given at construction chooses the source: 14 reads learnt IR keys from WukongInfo,
 * 15 and 16 read fixed keys of the matched set-top box or TV remote from WukongEnhInfo, and 17
 * reads the set-top box's user keys. generatUiData lists the keys for selection, and parseUiValue
 * finds the text for one id. Both read only the first device handle through
 * ShareData.sDataManager.cloneInfoInterface, and any other ui type gives an empty result.
 */
package com.galmevo.wukong.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.LnkgKeyInfo;
import com.galmevo.decouple.lnkg.data.LnkgKeyItem;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibPairRcFixedKey;
import com.galmevo.wukong.data.ClibPairRcItem;
import com.galmevo.wukong.data.ClibPairRcUserKey;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.data.ClibWukongIrKey;
import com.galmevo.wukong.data.ClibWukongPairRc;
import com.galmevo.wukong.data.WukongEnhInfo;
import com.galmevo.wukong.data.WukongInfo;

import java.util.List;

public class LnkgKeyInfoGenerator implements LnkgUiDataGenerator {

    /**
     * Selects the key source for both generatUiData and parseUiValue; only 14 to 17 produce
     * anything.
     */
    private int mUiType = 0;

    public LnkgKeyInfoGenerator(int uiType) {
        mUiType = uiType;
    }

    @Override
    public LnkgUiDataBase generatUiData(List<Long> handles, Object... values) {
        // Returned even when empty, which happens when handles is empty, the device has the wrong
        // info type, or no matched remote exists.
        LnkgKeyInfo lnkgKeyInfo = new LnkgKeyInfo();
        if (!SysUtils.Arrays.isEmpty(handles)) {
            // Only the first handle is consulted; any further handles are ignored.
            DevInfoInterface devInfoInterface = ShareData.sDataManager.cloneInfoInterface(handles.get(0));
            LnkgKeyItem keyItem;
            switch (mUiType) {
                //----------------------查询红外接口 (不BAT参数) 开始-------------------------//
                case 14:
                    // 获取悟空红外, 以供当前悟空数据填充
                    if (devInfoInterface instanceof WukongInfo) {
                        ClibWukongIr wukongIr = ((WukongInfo) devInfoInterface).getIr();
                        if (wukongIr != null) {
                            if (!SysUtils.Arrays.isEmpty(wukongIr.getLearnKeys())) {
                                ClibWukongIrKey[] keys = wukongIr.getLearnKeys();
                                for (ClibWukongIrKey key : keys) {
                                    // Only keys marked as learnt are offered, each with its id
                                    // narrowed to short and its device-supplied name.
                                    if (key.isLearntKey()) {
                                        keyItem = new LnkgKeyItem((short) key.getId(), key.getName());
                                        lnkgKeyInfo.addKeyItems(keyItem);
                                    }
                                }
                            }
                        }
                    }
                    break;
                //----------------------查询红外接口 (不BAT参数) 结束-------------------------//
                //----------------------查询增强遥控接口 (不BAT参数) 开始-------------------------//
                case 15:
                    // 获取悟空增强的机顶盒遥控(bat 非红外), 以供当前悟空数据填充
                    if (devInfoInterface instanceof WukongEnhInfo) {
                        ClibWukongPairRc wukongPairRc = ((WukongEnhInfo) devInfoInterface).getPairRc();
                        if (wukongPairRc != null && wukongPairRc.getStbItem() != null) {
                            ClibPairRcItem pairRcItem = wukongPairRc.getStbItem();
                            // An unmatched remote contributes neither an IR id nor keys.
                            if (pairRcItem.isMatched()) {
                                // The matched IR id is recorded on the result, while each key item
                                // carries only its numeric id.
                                lnkgKeyInfo.setIrId(pairRcItem.getMatchedIrId());
                                if (!SysUtils.Arrays.isEmpty(pairRcItem.getFixedKeys())) {
                                    ClibPairRcFixedKey[] keys = pairRcItem.getFixedKeys();
                                    for (ClibPairRcFixedKey key : keys) {
                                        if (key.isHasCode()) {
                                            // Fixed keys are added without a name; their text
                                            // comes later from parseStbKeyDesc.
                                            keyItem = new LnkgKeyItem((short) key.getKeyId());
                                            lnkgKeyInfo.addKeyItems(keyItem);
                                        }
                                    }
                                }
                            }
                       }
                    }
                    break;
                //----------------------查询增强遥控接口 (不BAT参数) 结束-------------------------//
                //----------------------查询增强遥控接口 (不BAT参数) 开始-------------------------//
                case 16:
                    // 获取悟空增强遥控(bat 非红外), 以供当前悟空数据填充
                    if (devInfoInterface instanceof WukongEnhInfo) {
                        ClibWukongPairRc wukongPairRc = ((WukongEnhInfo) devInfoInterface).getPairRc();
                        // Same steps as the set-top box case, but it reads the TV item, so key
                        // names later come from parseTvKeyDesc.
                        if (wukongPairRc != null  && wukongPairRc.getTvItem() != null) {
                            ClibPairRcItem pairRcItem = wukongPairRc.getTvItem();
                            if (pairRcItem.isMatched()) {
                                lnkgKeyInfo.setIrId(pairRcItem.getMatchedIrId());
                                if (!SysUtils.Arrays.isEmpty(pairRcItem.getFixedKeys())) {
                                    ClibPairRcFixedKey[] keys = pairRcItem.getFixedKeys();
                                    for (ClibPairRcFixedKey key : keys) {
                                        if (key.isHasCode()) {
                                            keyItem = new LnkgKeyItem((short) key.getKeyId());
                                            lnkgKeyInfo.addKeyItems(keyItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                //----------------------查询增强遥控接口 (不BAT参数) 结束-------------------------//
                //----------------------查询增强定制遥控接口 (不BAT参数) 开始-------------------------//
                case 17:
                    // 获取悟空增强的自定义遥控(bat 非红外), 以供当前悟空数据填充
                    if (devInfoInterface instanceof WukongEnhInfo) {
                        ClibWukongPairRc wukongPairRc = ((WukongEnhInfo) devInfoInterface).getPairRc();
                        // Reads the set-top box item like case 15, but lists its user keys and
                        // carries their names.
                        if (wukongPairRc != null && wukongPairRc.getStbItem() != null) {
                            ClibPairRcItem pairRcItem = wukongPairRc.getStbItem();
                            if (pairRcItem.isMatched()) {
                                lnkgKeyInfo.setIrId(pairRcItem.getMatchedIrId());
                                if (!SysUtils.Arrays.isEmpty(pairRcItem.getUserKeys())) {
                                    ClibPairRcUserKey[] userKeys = pairRcItem.getUserKeys();
                                    for (ClibPairRcUserKey key : userKeys) {
                                        if (key.isHasCode()) {
                                            keyItem = new LnkgKeyItem((short) key.getKeyId(), key.getKeyName());
                                            lnkgKeyInfo.addKeyItems(keyItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                //----------------------查询增强定制遥控接口 (不BAT参数) 结束-------------------------//
            }
        }

        return lnkgKeyInfo;
    }

    @Override
    public String parseUiValue(List<Long> handles, Integer... values) {
        // Only the low 8 bits of the first value are kept and read as a signed byte; for example,
        // 268 (0x10C) becomes 12.
        byte keyId = (byte) (values[0] & 0xff);
        // Stays empty when the ui type is unknown, the device is not found, or no key matches.
        String desc = "";
        switch (mUiType) {
            //----------------------查询红外接口 (不BAT参数) 开始-------------------------//
            case 14:
                // 获取悟空红外, 以供当前悟空数据填充
                if (!SysUtils.Arrays.isEmpty(handles)) {
                    DevInfoInterface devInfoInterface = ShareData.sDataManager.cloneInfoInterface(handles.get(0));
                    if (devInfoInterface instanceof WukongInfo) {
                        ClibWukongIr wukongIr = ((WukongInfo) devInfoInterface).getIr();
                        if (wukongIr != null) {
                            if (!SysUtils.Arrays.isEmpty(wukongIr.getLearnKeys())) {
                                ClibWukongIrKey[] keys = wukongIr.getLearnKeys();
                                for (ClibWukongIrKey key : keys) {
                                    if (key.isLearntKey()) {
                                        // The first learnt key with an equal id wins, and break
                                        // leaves only the for loop.
                                        if (key.getId() == keyId) {
                                            desc = key.getName();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            //----------------------查询红外接口 (不BAT参数) 结束-------------------------//
            //----------------------查询增强机顶盒遥控接口 (不BAT参数) 开始-------------------------//
            case 15:
                // 获取悟空增强的机顶盒遥控(bat 非红外), 以供当前悟空数据填充
                desc = parseStbKeyDesc(keyId);
                break;
            //----------------------查询增强机顶盒遥控接口 (不BAT参数) 结束-------------------------//
            //----------------------查询增强电视遥控接口 (不BAT参数) 开始-------------------------//
            case 16:
                // 获取悟空增强的电视遥控(bat 非红外), 以供当前悟空数据填充
                desc = parseTvKeyDesc(keyId);
                break;
            //----------------------查询增强电视遥控接口 (不BAT参数) 结束-------------------------//
            //----------------------查询增强定制遥控接口 (不BAT参数) 开始-------------------------//
            case 17:
                // 获取悟空增强的自定义遥控(bat 非红外), 以供当前悟空数据填充
                if (!SysUtils.Arrays.isEmpty(handles)) {
                    DevInfoInterface devInfoInterface = ShareData.sDataManager.cloneInfoInterface(handles.get(0));
                    if (devInfoInterface instanceof WukongEnhInfo) {
                        ClibWukongPairRc wukongPairRc = ((WukongEnhInfo) devInfoInterface).getPairRc();
                        if (wukongPairRc != null && wukongPairRc.getStbItem() != null) {
                            ClibPairRcItem pairRcItem = wukongPairRc.getStbItem();
                            if (pairRcItem.isMatched()) {
                                if (!SysUtils.Arrays.isEmpty(pairRcItem.getUserKeys())) {
                                    ClibPairRcUserKey[] keys = pairRcItem.getUserKeys();
                                    for (ClibPairRcUserKey key : keys) {
                                        if (key.isHasCode()) {
                                            // Only user keys that have a code are matched; the
                                            // first with an equal id supplies the name.
                                            if (key.getKeyId() == keyId) {
                                                desc = key.getKeyName();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            //----------------------查询增强定制遥控接口 (不BAT参数) 结束-------------------------//
        }
        return desc;
    }

    // set-top box remote key ids
    private String parseStbKeyDesc(byte keyId) {
        String desc = "";
        switch (keyId) {
            case 12:
                desc = ThemeManager.getString(R.string.wukg_tv_onoff);
                break;
            case 33:
                desc = ThemeManager.getString(R.string.wukg_tv_mute);
                break;
            case 15:
                desc = ThemeManager.getString(R.string.wukg_tv_volup);
                break;
            case 16:
                desc = ThemeManager.getString(R.string.wukg_tv_voldown);
                break;
            case 13:
                desc = ThemeManager.getString(R.string.wukg_tv_chanup);
                break;
            case 14:
                desc = ThemeManager.getString(R.string.wukg_tv_chandown);
                break;
            default:
                break;
        }

        return desc;
    }

    // TV remote key ids
    private String parseTvKeyDesc(byte keyId) {
        String desc = "";
        switch (keyId) {
            case 0:
                desc = ThemeManager.getString(R.string.wukg_tv_onoff);
                break;
            case 31:
                desc = ThemeManager.getString(R.string.wukg_tv_avtv);
                break;
            case 37:
                desc = ThemeManager.getString(R.string.wukg_tv_mute);
                break;
            case 33:
                desc = ThemeManager.getString(R.string.wukg_tv_volup);
                break;
            case 34:
                desc = ThemeManager.getString(R.string.wukg_tv_voldown);
                break;
            default:
                break;
        }

        return desc;
    }

    /**
     * Handles no clicks itself and returns false for every ui type.
     */
    @Override
    public boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle data, int uiType) {
        return false;
    }
}
