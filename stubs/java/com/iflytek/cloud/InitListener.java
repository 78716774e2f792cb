package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK (no registry serves it): told when an engine is ready.
 */
public interface InitListener {
    void onInit(int code);
}
