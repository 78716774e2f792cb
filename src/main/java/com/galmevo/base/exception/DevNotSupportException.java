/*
 * Unchecked exception with only a message; throwing it needs no throws clause.
 */
package com.galmevo.base.exception;

/**
 * 设备不支持该方法时抛出的异常
 */
public class DevNotSupportException extends RuntimeException {

    public DevNotSupportException(String message) {
        super(message);
    }
}
