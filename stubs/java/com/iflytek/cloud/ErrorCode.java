package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK (no registry serves it): the engine's return codes.
 */
public class ErrorCode {
    public static final int SUCCESS = 0;
}
