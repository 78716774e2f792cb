/*
 * Carries only a message, which it passes to DevNotSupportException, so a catch of that type also
 * catches this one.
 */
package com.galmevo.mcbgw.exception;

import com.galmevo.base.exception.DevNotSupportException;

/**
 * 设备组不支持该方法时抛出的异常, 需要从组中的具体设备获取
 */
public class GroupDevNotSupportException extends DevNotSupportException {

    public GroupDevNotSupportException(String message) {
        super(message);
    }
}
