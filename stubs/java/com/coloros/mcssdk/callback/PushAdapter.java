/*
 * Stand-in for the OPPO push SDK (not served by any public registry).
 */
package com.coloros.mcssdk.callback;

public class PushAdapter implements PushCallback {
    @Override
    public void onRegister(int code, String result) {
    }
}
