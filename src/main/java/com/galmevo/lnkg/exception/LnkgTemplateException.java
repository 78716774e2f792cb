/*
 * Unchecked exception for a template that fails to parse or merge with the manifest; it carries
 * only a message.
 */
package com.galmevo.lnkg.exception;

/**
 * 联动模板解析或与清单合并失败
 */
public class LnkgTemplateException extends RuntimeException {

    public LnkgTemplateException(String message) {
        super(message);
    }
}
