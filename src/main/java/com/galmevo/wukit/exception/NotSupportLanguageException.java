/*
 * Unchecked exception with a message, thrown when the current language is not supported.
 */
package com.galmevo.wukit.exception;

/**
 * 不支持当前语言时抛出
 */
public class NotSupportLanguageException extends RuntimeException {

    public NotSupportLanguageException(String message) {
        super(message);
    }
}
