/*
 * Describes one linkage key by its id, an optional name and whether it is shown; getKeyId keeps
 * only the id's low byte.
 */
package com.galmevo.decouple.lnkg.data;

import java.io.Serializable;

/**
 * 联动按键项
 */
public class LnkgKeyItem implements Serializable {
    /**
     * 按键ID
     */
    public short keyId;
    /**
     * 按键名称, 可为空
     */
    public String name;
    /**
     * 是否有效, 无效的按键不显示
     */
    public boolean valid = true;

    public LnkgKeyItem(short keyId) {
        this(keyId, null);
    }

    public LnkgKeyItem(short keyId, String name) {
        this.keyId = keyId;
        this.name = name;
    }

    /**
     * 按键ID的低8位, 如 0x0123 得 0x23
     */
    public byte getKeyId() {
        // The result is a signed byte, so an id of 0x00FF returns -1.
        return (byte) (keyId & 0xFF);
    }
}
