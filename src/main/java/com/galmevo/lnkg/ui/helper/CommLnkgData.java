/*
 * Holds the bundle keys, action and role codes, result codes and limits that the linkage screens
 * share. buildLnkgBundle starts the bundle a linkage screen receives, with the action (add or
 * edit) and the role (trigger, executor or timer) stored as bytes. Further data is added under the
 * other keys; for example, the key-grid data classes read the device SN list from KEY_UI_TYPE_SNS
 * as a long array. The limits fix the rule count and name length at 128, allow 20 periods, and set
 * the delay range from 1 to 600 with a step of 1.
 */
package com.galmevo.lnkg.ui.helper;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * @描    述: 通用的联动参数类
 */
public final class CommLnkgData {

    /** 新建 */
    public static final byte            ACTION_ADD                  = 1;
    /** 编辑 */
    public static final byte            ACTION_EDIT                 = 2;

    /** 触发器 */
    public static final byte            TYPE_TRIGGER                = 1;
    /** 执行器 */
    public static final byte            TYPE_EXECUTER               = 2;
    /** 定时器 */
    public static final byte            TYPE_TIMER                  = 3;

    /** Bundle Key：约束联动触发器 */
    public static final String          KEY_LNKG_TYPE               = "key.linkage.type";
    /** Bundle Key：约束联动编辑的操作 */
    public static final String          KEY_LNKG_ACTION             = "key.linkage.action";
    /** Bundle Key：要编辑的联动的AID */
    public static final String          KEY_LNKG_AID                = "key.linkage.aid";
    /** Bundle Key：要编辑的联动的UID */
    public static final String          KEY_LNKG_UID                = "key.linkage.uid";
    /** Bundle Key：要编辑的联动的联动数据 */
    public static final String          KEY_LNKG_EXTRA              = "key.linkage.extra";
    /** Bundle Key：触发器配置 */
    public static final String          KEY_UI_TYPE_CONFIG          = "k.ui_type.config";
    /** Bundle Key：触发器设备SN列表 */
    public static final String          KEY_UI_TYPE_SNS             = "k.ui_type.dev_sn";
    /** Bundle Key：一些特殊界面，需要通过触发器索引进行额外的逻辑处理 */
    public static final String          KEY_UI_INDEX_CONFIG         = "k.ui_index.config";
    /** Bundle Key：联动列表 */
    public static final String          KEY_RULE_LIST               = "k.rule.list";
    /** Bundle Key：单个约束联动的数据 */
    public static final String          KEY_UI_TYPE_SINGLE          = "k.ui_type.single";
    /** Bundle Key：约束联动的数据列表 */
    public static final String          KEY_UI_TYPE_LIST            = "k.ui_type.list";

    /** ActResult：触发器配置 */
    public static final byte            EXTRA_FROM_TYPE             = 1;
    /** ActResult：触发器参数配置 */
    public static final byte            EXTRA_FROM_CONFIG           = 2;

    /** 公用联动进入到指定ActResult */
    public static final int             REQUEST_CODE_COMM_LNKG = 0x0FFE;

    /** 获取一个公用的联动数据Bundle */
    @NonNull
    public static Bundle buildLnkgBundle(byte action, byte type) {
        // A fresh bundle is built on each call, so the caller owns it and can add more keys such
        // as KEY_LNKG_AID or KEY_LNKG_EXTRA.
        Bundle bundle = new Bundle();
        // This flag uses a literal key, not one of the constants above, so a search for those
        // constants won't find it.
        bundle.putBoolean("bf.k.st", true);
        // Stored with putByte, so it must be read back with getByte; Bundle's typed getters return
        // the default when the stored type differs.
        bundle.putByte(CommLnkgData.KEY_LNKG_ACTION, action);
        // Pass one of the TYPE_* bytes here, also read back with getByte.
        bundle.putByte(CommLnkgData.KEY_LNKG_TYPE, type);
        // The bundle holds only the flag, the action and the type at this point.
        return bundle;
    }

    /** 最大联动策略数 */
    public static final int             MAX_LNKG_RULE_SIZE          = 128;
    /** 最大联动名称数 */
    public static final int             MAX_LNKG_NAME_LENGTH        = 128;
    /** 最大联动时段个数 */
    public static final int             MAX_LNKG_PERIODS            = 20;
    /** 默认最小延时 */
    public static final int             DEF_MIN_DELAY_MS            = 1;
    /** 默认最大延时 */
    public static final int             DEF_MAX_DELAY_MS            = 600;
    /** 默认延时步长 */
    public static final int             DEF_STEP_DELAY_MS           = 1;

}
