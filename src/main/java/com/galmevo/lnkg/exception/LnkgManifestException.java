/*
 * Unchecked exception for a linkage manifest that fails to parse; it carries only a message.
 */
package com.galmevo.lnkg.exception;

/**
 * 联动清单(manifest)解析失败
 */
public class LnkgManifestException extends RuntimeException {

    public LnkgManifestException(String message) {
        super(message);
    }
}
