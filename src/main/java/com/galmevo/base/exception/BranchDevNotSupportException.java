/*
 * Narrower DevNotSupportException, so handlers catching the parent also catch it; it carries only
 * a message.
 */
package com.galmevo.base.exception;

/**
 * 分支(折叠)设备不支持该方法时抛出的异常, 需要从分支中的具体设备获取
 */
public class BranchDevNotSupportException extends DevNotSupportException {

    public BranchDevNotSupportException(String message) {
        super(message);
    }
}
