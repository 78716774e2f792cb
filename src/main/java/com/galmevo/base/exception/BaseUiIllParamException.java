/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.galmevo.base.exception;

/**
 * 界面参数错误异常: 页面、Tab或Activity的参数不能生成正确的界面时抛出
 */
public class BaseUiIllParamException extends RuntimeException {

    public BaseUiIllParamException(String message) {
        super(message);
    }
}
