/*
 * Abstract push channel; subclasses implement registering and unregistering with the push service.
 */
package com.galmevo.push;

public abstract class BasePush {

    private String mRegId;

    /**
     * 注册
     *
     * @return true:注册中/true:注册成功, false:注册失败
     */
    public abstract boolean registerPush();

    /**
     * 取消注册
     */
    public abstract void unRegisterPush();

}
