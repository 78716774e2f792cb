/*
 * Stand-in for the Huawei HMS push agent (not served by any public registry).
 */
package com.huawei.android.hms.agent.push.handler;

public interface DeleteTokenHandler {
    void onResult(int rtnCode);
}
