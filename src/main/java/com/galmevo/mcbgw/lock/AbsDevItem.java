/*
 * Base of the lock tree nodes: it holds the software version and nickname every level shares,
 * mapped to the JSON keys "ver" and "nick", and supplies the shallow clone that subclasses extend.
 */
package com.galmevo.mcbgw.lock;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 家居管家锁相关三级设备信息基类
 *<p>
 */
public abstract class AbsDevItem implements Serializable, Cloneable {
    private static final String KEY_VER = "ver";
    private static final String KEY_NICK = "nick";

    /** 软件版本 */
    @JSONField(name = KEY_VER)
    public String version;
    /** 昵称 */
    @JSONField(name = KEY_NICK)
    public String nickName;

    /**
     * The getters are marked serialize=false so fastjson writes each value once, from the
     * annotated public field.
     */
    @JSONField(serialize = false)
    public String getVersion() {
        return version;
    }

    @JSONField(serialize = false)
    public String getNickName() {
        return nickName;
    }

    @Override
    protected AbsDevItem clone() throws CloneNotSupportedException {
        return (AbsDevItem) super.clone();
    }
}
