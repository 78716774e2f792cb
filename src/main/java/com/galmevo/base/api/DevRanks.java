package com.galmevo.base.api;

/**
 * Description 设备分级, 用于UI展示统一化. 或者用于特定的业务区分(如BSV8控件在分级中).
 */
public enum DevRanks {
    /**
     * Declaration order fixes ordinal(), so inserting or reordering constants changes the ordinal
     * of every constant after that point.
     */
    NONE,

    WUNENG,
    WUNENG_S8,
    WUNENG_86, // UI面板类设备.
    PDX_BOX,
    PDX_F3_F4,  //平出线面板,f3 f4两个版本
    WUKONG,
    WUKONG_ENH,
    WUKONG_MINI,
    SMART_TEMP_LK,  // 空调面板
    SMART_TEMP_KXM, // 空调面板
    CURTAIN,
    GATEWAY,
    GATEWAY_CB,
    SMART_MAGNET,
    SMART_BOLT,
    SENSOR_GAS,
    SENSOR_BODY,    //人体传感器
    SENSOR_BODY_S6,
    SENSOR_SMOKE,   // 烟围传感器.
    SENSOR_WATER,
    SENSOR_CO,
    SENSOR_CO_WUAN,
    SENSOR_TEMP_HUM,
    SENSOR_SOS,
    SENSOR_CH2O,
    SENSOR_LIGHT,
    BODY_MAGNET,
    SENSOR_GHJ,
    LIGHT_DEV,
    LIGHT_MAGIC,
    LIGHT_WIFI,
    QSW_LAMP,
    LIGHT_REMOTE,
    LOCK_YT,
    LOCK_HTL,
    LOCK_HM,
    LOCK_BLD_L11,
    LOCK_HLS,
    LOCK_NB,//智能锁
    SWITCH_PANEL,   // 开关插座类面板
    HEAT_VALVE,     // 暖气阀.
    YB_YS,     // 智能云石燃气灶
    FLOOR_HEAT_LH, // 地暖.
    WATER_VALVE,
    CENTER_CONTROL,
    CAMERA,
    SCENE_REMOTE,   // 情景遥控器.
    SCENE_PANEL,    // 情景面板.
    SCENE_PANEL_T10,    // 情景面板.
    SOUND_LIGHT,    // 声光灯.
    MUL_3IN1,
    MUL_4IN1,
    MUL_6IN1,
    IRT_JD,         // 红外精灵.
    IRT_BLD,        // 红外精灵.
    QSW_REMOTE,     // 遥控器.
    SMART_BOX,      // 智能控制盒.
    MUL_CONTROL_BOX, // 多功能控制盒.
    MUSIC_PLAYER,   // 音乐播放装置
    YMT_CENTER_AIR, // 中央空调
    YMT_FLOOR_HEAT, // 地暖系统
    YMT_FRESH_AIR, // 新风系统
    YMT_MULTI_TEMP, // 温控器类设备
    SPEECH_PANEL,   // 语音面板
    HOME_SERVER,    // 家庭服务器
    IFANS_BOX,      // 空调宝
    /**
     * NOT_SUPPORT and MAX stay last; ProbeDev reports MAX, keeping scanned devices outside the
     * regular ranks.
     */
    NOT_SUPPORT,
    MAX;
}
