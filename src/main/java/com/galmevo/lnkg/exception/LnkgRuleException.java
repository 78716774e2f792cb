/*
 * Unchecked exception for a linkage rule that cannot be parsed or completed; it carries only a
 * message.
 */
package com.galmevo.lnkg.exception;

/**
 * 联动规则解析或补全失败, 如尚未加载清单、清单中找不到设备或配置项
 */
public class LnkgRuleException extends RuntimeException {

    public LnkgRuleException(String message) {
        super(message);
    }
}
