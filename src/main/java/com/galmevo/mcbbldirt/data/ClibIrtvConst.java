/*
 * Defines the category ids and four key enums used by the infrared devices. CATEGORY_ID_CUSTOM is
 * written as (byte) 0xFF, which is -1 as a Java byte, while the other categories run from 1 to 5.
 * Each enum starts with IV_KEY_NONE at ordinal 0, so the first real key has ordinal 1. Inserting
 * or reordering constants shifts every later ordinal.
 */
package com.galmevo.mcbbldirt.data;

/**
 * 红外转发设备的常量
 *
 */
public class ClibIrtvConst {
    // 自定义设备的 ID
    public static final byte CATEGORY_ID_CUSTOM = (byte) 0xFF;
    // 空调设备的 ID
    public static final byte CATEGORY_ID_AIR = (byte) 0x01;
    // 电视的 ID
    public static final byte CATEGORY_ID_TV = (byte) 0x02;
    // 机顶盒设备的 ID
    public static final byte CATEGORY_ID_STB = (byte) 0x03;
    // 电视盒设备的 ID
    public static final byte CATEGORY_ID_BOX = (byte) 0x04;
    // IPTV 设备的 ID
    public static final byte CATEGORY_ID_IPTV = (byte) 0x05;

    /**
     * Television keys: HOME is ordinal 13 and SET is 14, so IV_KEY_NUM_0 is 15 and IV_KEY_NUM_9 is
     * 24.
     */
    public static enum TvKey {
        IV_KEY_NONE,
        IV_KEY_POWER,
        IV_KEY_MUTE,
        IV_KEY_UP,
        IV_KEY_DOWN,
        IV_KEY_LEFT,
        IV_KEY_RIGHT,
        IV_KEY_OK,
        IV_KEY_VOL_UP,
        IV_KEY_VOL_DOWN,
        IV_KEY_BACK,
        IV_KEY_INPUT,
        IV_KEY_MENU,
        IV_KEY_HOME,
        IV_KEY_SET,
        IV_KEY_NUM_0,
        IV_KEY_NUM_1,
        IV_KEY_NUM_2,
        IV_KEY_NUM_3,
        IV_KEY_NUM_4,
        IV_KEY_NUM_5,
        IV_KEY_NUM_6,
        IV_KEY_NUM_7,
        IV_KEY_NUM_8,
        IV_KEY_NUM_9
    }

    /**
     * Set-top keys match the TV layout up to MENU at 12, then put page up and page down at 13 and
     * 14, so STB_KEY_NUM_0 is also ordinal 15.
     */
    public static enum StbKey {
        IV_KEY_NONE,
        STB_KEY_POWER,
        STB_KEY_MUTE,
        STB_KEY_UP,
        STB_KEY_DOWN,
        STB_KEY_LEFT,
        STB_KEY_RIGHT,
        STB_KEY_OK,
        STB_KEY_VOL_UP,
        STB_KEY_VOL_DOWN,
        STB_KEY_BACK,
        STB_KEY_INPUT,
        STB_KEY_MENU,
        STB_KEY_UP_PAGE,
        STB_KEY_DOWN_PAGE,
        STB_KEY_NUM_0,
        STB_KEY_NUM_1,
        STB_KEY_NUM_2,
        STB_KEY_NUM_3,
        STB_KEY_NUM_4,
        STB_KEY_NUM_5,
        STB_KEY_NUM_6,
        STB_KEY_NUM_7,
        STB_KEY_NUM_8,
        STB_KEY_NUM_9
    }

    /**
     * Box keys have no mute or input key, so most keys after POWER sit lower than in the TV enum:
     * BOX_KEY_OK is 6 and BOX_KEY_NUM_0 is 12.
     */
    public static enum BoxKey {
        IV_KEY_NONE,
        BOX_KEY_POWER,
        BOX_KEY_UP,
        BOX_KEY_DOWN,
        BOX_KEY_LEFT,
        BOX_KEY_RIGHT,
        BOX_KEY_OK,
        BOX_KEY_VOL_UP,
        BOX_KEY_VOL_DOWN,
        BOX_KEY_BACK,
        BOX_KEY_MENU,
        BOX_KEY_HOME,
        BOX_KEY_NUM_0,
        BOX_KEY_NUM_1,
        BOX_KEY_NUM_2,
        BOX_KEY_NUM_3,
        BOX_KEY_NUM_4,
        BOX_KEY_NUM_5,
        BOX_KEY_NUM_6,
        BOX_KEY_NUM_7,
        BOX_KEY_NUM_8,
        BOX_KEY_NUM_9
    }

    /**
     * IPTV keys mirror StbKey position for position, so each constant has the same ordinal as its
     * set-top counterpart.
     */
    public static enum IptvKey {
        IV_KEY_NONE,
        IPTV_KEY_POWER,
        IPTV_KEY_MUTE,
        IPTV_KEY_UP,
        IPTV_KEY_DOWN,
        IPTV_KEY_LEFT,
        IPTV_KEY_RIGHT,
        IPTV_KEY_OK,
        IPTV_KEY_VOL_UP,
        IPTV_KEY_VOL_DOWN,
        IPTV_KEY_BACK,
        IPTV_KEY_INPUT,
        IPTV_KEY_MENU,
        IPTV_KEY_UP_PAGE,
        IPTV_KEY_DOWN_PAGE,
        IPTV_KEY_NUM_0,
        IPTV_KEY_NUM_1,
        IPTV_KEY_NUM_2,
        IPTV_KEY_NUM_3,
        IPTV_KEY_NUM_4,
        IPTV_KEY_NUM_5,
        IPTV_KEY_NUM_6,
        IPTV_KEY_NUM_7,
        IPTV_KEY_NUM_8,
        IPTV_KEY_NUM_9
    }
}
