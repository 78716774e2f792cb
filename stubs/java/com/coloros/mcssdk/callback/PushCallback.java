/*
 * Stand-in for the OPPO push SDK (not served by any public registry).
 */
package com.coloros.mcssdk.callback;

public interface PushCallback {
    /** code 0: registered, result is the register id; else result is the error text */
    void onRegister(int code, String result);
}
