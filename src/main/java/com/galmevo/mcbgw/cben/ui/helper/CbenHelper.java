/*
 * Holds command, key and channel constants for the cben gateway screens, plus static helpers. The
 * helpers send a simple device command, read or write a device's display name through the shared
 * dictionary, and add or remove a device in the home-page id list kept by CbenConfigHelper. The
 * command send shows a failure toast on any nonzero native result, and the name read falls back to
 * a default label.
 */
package com.galmevo.mcbgw.cben.ui.helper;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * cben 常量配置
 */

public class CbenHelper {

    /**
     * Codes repeat across groups: ACTION_CODE and ACTION_ADD are both 0, and ACTION_EDIT and
     * ACTION_POWER_ON are both 1, so a code's meaning depends on the call it is passed to.
     */
    public static final byte ACTION_CODE = 0; // 配对
    public static final byte ACTION_ADD = 0; // 添加
    public static final byte ACTION_EDIT = 1; // 编辑
    public static final byte ACTION_POWER_ON = 1; // 上电
    public static final byte ACTION_POWER_OFF = 2; // 断电
    public static final byte ACTION_LIGHT_UP = 3; // 亮度调节
    public static final byte ACTION_LIGHT_DOWN = 4;
    public static final byte ACTION_WC_C = 5; // 色温冷
    public static final byte ACTION_WC_W = 6; // 色温暖
    public static final byte ACTION_MOON_LIGHT = 7; // 月光
    public static final byte ACTION_LIGHT = 8; // 色温
    public static final byte ACTION_RGB = 9; // 彩光
    public static final byte ACTION_RGB_END = 10;
    public static final byte ACTION_RGB_CHANG = 11;
    public static final byte ACTION_A_ON = 12; // A路开
    public static final byte ACTION_A_OFF = 13;
    public static final byte ACTION_B_ON = 14; // B路开
    public static final byte ACTION_B_OFF = 15;
    public static final byte ACTION_CODE_CLEAR = 16; // 配对清除
    public static final byte ACTION_IS_ONLINE = 17;
    public static final byte ACTION_ADD_OK = 18; // 添加成功

    public static final String KEY_EDIT_ACTION = "cbgw.k.edit_action";
    public static final String KEY_ZK_ID = "cbgw.k.zk_id";
    public static final String KEY_DEV_SN = "cbgw.k.dev_sn";
    public static final byte TAG_A = 0; // A 路
    public static final byte TAG_B = 1; // B 路
    public static final byte TAG_C = 2; // C 路
    public static final byte TAG_D = 3; // D 路
    public static final byte TAG_ALL = -1; // 全部
    public static final byte ZK_DEFUALT_ID = 1; // 默认 zid 的值
    public static final int MAX_ZK_NUM = 0; // cben 最多绑定数量

    /**
     * 发送简单控制命令，失败时提示
     * @param action 命令
     * @param gHandle 网关句柄
     * @return 0 for OK
     */
    public static int sendCb2LampSimpleCmd(byte action, int gHandle, byte gId, byte zid, byte p14, byte p15, byte p16) {
        Log.Activity.d("---com.galmevo.mcbgw.cben--DEBUG handle = " + gHandle + ", gId = " + gId + ", devId =" +
                zid + ", cmd: " + action + "p: " +  p14 + ",14: " + p15 + ", p15: " + p16);
        // Any nonzero return counts as failure: the user gets a generic failure toast, and the
        // code is still returned to the caller.
        int ret = S0CbenGwInfo.jniCtrlSimpleCbenDev(gHandle, gId, zid, action, p14, p15, p16);
        if (ret != 0) {
            AlertToast.showAlert(ShareData.sAppContext, ShareData.sAppContext.getString(R.string.bsvw_comm_fail));
        }
        return ret;
    }

    /**
     * 获取智能继电器对应的zk名称
     * @param zid zid
     * @param cbgwSn cbgwSn
     * @return 名称
     */
    public static String getZkName(long cbgwSn, int zid) {
        int dictId = zid;
        // The zid itself is used as the dictionary key under the gateway's serial number.
        String name = ShareData.sExtDataManager.getDictValue(cbgwSn, dictId);
        // When no name is stored, the default label gets the zid appended, so zid 3 reads as that
        // label followed by 3.
        if (SysUtils.Text.isEmpty(name)) {
            name =ThemeManager.getString(R.string.cbgw_dev_zk_name) + zid;
        }
        return name;
    }

    /**
     * 设置智能继电器对应的zk名称
     * @param cbgwSn cbgwSn
     * @return 0 for OK
     */
    public static int setZkName(long cbgwSn, int dictId, String name) {
        // Writes under the same (cbgwSn, dictId) key that getZkName reads, where getZkName uses
        // zid as dictId.
        return ShareData.sExtDataManager.setDictValue(cbgwSn, dictId, name);
    }


    /**
     * 设置本地是否显示在 cben_gw 首页
     * @param cbgwSn cbgwSn
     * @param localId localId
     * @param showed 是否显示
     */
    public static void setLocalShowIds(long cbgwSn, byte localId, boolean showed) {
        // This reads the stored list, changes it and writes it back; the contains checks keep ids
        // unique, and the whole list is saved even when nothing changed.
        List<Byte> ids = CbenConfigHelper.getInstance().takeDevAtHomeIds(cbgwSn);
        if (showed) {
            // 显示
            if (!ids.contains(localId)) {
                ids.add(localId);
            }
        } else {
            // 不显示
            if (ids.contains(localId)) {
                // The Byte cast selects List.remove(Object), which removes the id value; a plain
                // byte would widen to remove(int) and be treated as an index.
                ids.remove((Byte) localId);
            }
        }
        CbenConfigHelper.getInstance().saveDevAtHomeIds(cbgwSn, ids);
    }

}
